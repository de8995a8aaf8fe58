/*
 * Immutable record of what one received message announced, built by DataChannelObserver from the
 * first block's header and sent to the listener before any chunk. Every field is set once in the
 * constructor and only read afterwards.
 */
package com.weldano.playrtc.datachannel;

/**
 * What the master header of a received message announces: its total size (characters for text,
 * bytes for binary), block count, data type (BlockHeader.TEXT_TYPE or BINARY_TYPE), and for
 * binary data the file name and MIME type.
 */
public final class DataMessage {
    private final long totalSize;
    private final int blockCount;
    private final int dataType;
    private final String fileName;
    private final String mimeType;

    public DataMessage(long totalSize, int blockCount, int dataType, String fileName, String mimeType) {
        this.totalSize = totalSize;
        this.blockCount = blockCount;
        this.dataType = dataType;
        this.fileName = fileName;
        this.mimeType = mimeType;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public int getBlockCount() {
        return blockCount;
    }

    public int getDataType() {
        return dataType;
    }

    public String getFileName() {
        return fileName;
    }

    public String getMimeType() {
        return mimeType;
    }
}
