/*
 * Mutable value holder that describes one block of a data-channel transfer: an id, the sender, the
 * total size, the header and data kinds, the file name, the MIME type, and the block count, index
 * and payload size. Callers fill it through setters and read it back through getters. No setter
 * checks its value or ties it to another field, so keeping blockIndex, blockCount and the sizes
 * consistent is up to the caller. toString renders every field on one line for logging.
 */
package com.weldano.playrtc.datachannel;

public final class BlockHeader {
    
    /**
     * Header kinds stored in headerType; because headerType starts at 0, a freshly built header
     * counts as a master header.
     */
    static public final int MASTER_HEADER = 0;
    
    static public final int FRAGMENTS_HEADER = 1;
    
    /**
     * Data kinds stored in dataType; dataType also starts at 0, so a new header reads as text
     * until setDataType is called.
     */
    static public final int TEXT_TYPE = 0;
    
    static public final int BINARY_TYPE = 1;

    private long id = 0;
    private String senderId = null;
    /**
     * The total size is a long while blockDataSize is an int, so a whole transfer can exceed the
     * int range even though each block's size cannot.
     */
    private long totalSize = 0;
    private int headerType = 0;
    private int dataType = 0;
    private String fileName = null;
    private String mimeType = null;
    private int blockCount = 0;
    private int blockIndex = 0;
    private int blockDataSize = 0;
    
    public final long getId() {
        return id;
    }
    
    public final void setHeaderType(int headerType) {
        this.headerType = headerType;
    }
    
    public final void setId(long id) {
        this.id = id;
    }
    
    public final void setSenderId(String senderId) {
        this.senderId = senderId;
    }
    
    public final String getSenderId() {
        return senderId;
    }
    
    public final void setFileName(String fileName) {
        this.fileName = fileName;
    }
    
    public final void setDataType(int dataType) {
        this.dataType = dataType;
    }
    
    public final void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }
    
    public final long getTotalSize() {
        return totalSize;
    }
    
    public final void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }
    
    public final void setBlockCount(int blockCount) {
        this.blockCount = blockCount;
    }
    
    public final int getHeaderType() {
        return headerType;
    }
    
    public final void setBlockIndex(int blockIndex) {
        this.blockIndex = blockIndex;
    }
    
    public final int getDataType() {
        return dataType;
    }
    
    public final void setBlockDataSize(int blockDataSize) {
        this.blockDataSize = blockDataSize;
    }
    
    public final String getFileName() {
        return fileName;
    }
    
    public final String getMimeType() {
        return mimeType;
    }
    
    public final int getBlockCount() {
        return blockCount;
    }
    
    public final int getBlockIndex() {
        return blockIndex;
    }
    
    public final int getBlockDataSize() {
        return blockDataSize;
    }
    
    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("id" + "[" + id + "]");
        sb.append(" sender" + "[" + senderId + "]");
        sb.append(" totSize" + "[" + totalSize + "]");
        // Any value other than MASTER_HEADER prints as "frag", so an unexpected header type such
        // as 5 still shows as "frag".
        sb.append(" headerType" + "[" +  (headerType==BlockHeader.MASTER_HEADER ?"master":"frag") + "]");
        // Likewise, any dataType other than TEXT_TYPE prints as "binary".
        sb.append(" dataType" + "[" + (dataType==BlockHeader.TEXT_TYPE ?"text":"binary") + "]");
        sb.append(" fileName" + "[" + fileName + "]");
        sb.append(" mimeType" + "[" + mimeType + "]");
        sb.append(" blockCount" + "[" + blockCount + "]");
        sb.append(" blockIndex" + "[" + blockIndex + "]");
        sb.append(" blockDataSize" + "[" + blockDataSize + "]");
        return  sb.toString();
    }
}
