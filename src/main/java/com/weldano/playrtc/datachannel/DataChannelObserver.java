/*
 * Parses the framed blocks that arrive on one WebRTC data channel and turns them into listener
 * events. onMessage reads a binary header from each buffer. A master header announces a message,
 * and a fragment header carries only an index and a size. The first block seen while idle produces
 * an info event, every block produces a text or binary chunk event, and the block whose index is
 * one less than the announced count produces a completion event. These events go through a
 * Handler, in order, while state changes are passed to the listener directly.
 */
package com.weldano.playrtc.datachannel;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.nio.ByteBuffer;

import org.webrtc.DataChannel;

/**
 * <pre>
 * 1. 개요 : DataChannel의 이벤트를 수신한다.
 * 2. 처리내용 : DataChannel의 이벤트를 수신하고, 수신된 데이터를 Handler 쓰레드에서 처리할 수 있도록 Handler 메시지를 전달하여 이벤트를 전달한다.
 * </pre>
 */
public final class DataChannelObserver implements DataChannel.Observer {
    
    /**
     * When true, master headers carry a 34-byte sender ID field right after the header type, which
     * shifts every later field.
     */
    private boolean useNewHeader = false;
    /**
     * 0 while idle. 1 after a first block has been announced, until the block whose index is
     * blockCount - 1 arrives.
     */
    private int inProgress = 0;
    /**
     * Set only by the constructor. When null, onMessage drops every buffer and onStateChange calls
     * nothing.
     */
    private DataChannelEvents listener = null;
    /**
     * Used only by onStateChange to read the channel's current state. Received data comes in
     * through onMessage's argument instead.
     */
    private DataChannel dataChannel = null;
    /**
     * Copied into every event so that the listener can tell which channel it came from.
     */
    private String label = "datachannel";
    /**
     * Starts as CLOSED and changes only in onStateChange, so it holds the last reported state, not
     * a live query.
     */
    private DataChannel.State state = DataChannel.State.CLOSED;
    /**
     * Expected number of blocks for the message in progress, used to spot its last block.
     */
    private int blockCount = 0;
    private long bufferedAmount = 0;
    private Handler handler = null;
    
    /**
     * Returns the state cached by the last onStateChange, or CLOSED if there has been none.
     */
    public final DataChannel.State getState() {
        return state;
    }
    
    /**
     * Every callback except onStateChanged arrives through the handler, on the thread whose Looper
     * it was created on.
     */
    public interface DataChannelEvents {
        void onStateChanged(String label, DataChannel.State state);
        void onMessageReceived(String label, long id, DataMessage chunkInfo);
        void onBinaryReceived(String label, long id, int blockIndex, int blockSize, byte[] binary);
        void onTextReceived(String label, long id, int blockIndex, int blockSize, String str);
        /**
         * Called with errcode 3030 and the description NO_PACKETIZED_DATA for every block whose
         * header cannot be parsed.
         */
        void onErrorReceived(String label, long id, int errcode, String description);
        /**
         * Signals that the block completing the announced count has been queued, after all of its
         * chunk events.
         */
        void onChannelEvent(String label, long id);
    }
    
    /**
     * <pre>
     * 1. 개요 : Looper Handler 메시지의 객체.
     * 2. 처리내용 : 수신한 메시지를 측정할 정보만을 보유하고, 실제 메시지 처리와 관련된 작업은 하지 않는다.
     * </pre>
     */
    private final class MessagePayload{
        /**
         * Copied from the receiver when the message is built. A null listener makes the handler
         * drop the message.
         */
        public DataChannelEvents listener = null;
        // 수신한 블럭이 바이너리인지 문자열 인지 확인.
        public boolean binary = false;
        // 실제 메시지 전달시 전달할 페이로드.
        public Object payload = null;
        // 수신한 메시지에서 설정된 ID
        public long id = 0;
        /**
         * Index of this chunk within its message, copied from the block header.
         */
        public int blockIndex = 0;
        public int blockSize = 0;
        public String label = "";
        // 오류 메시지 전달 시 오류 코드
        public int blockCount = -1;
        /**
         * Filled only for code 99 messages and passed on as the error description.
         */
        public String errorMessage = null;
    }
    
    /**
     * <pre>
     * 1. 개요 : Looper Handler로 부터 전달받은 메시지를 처리하기 위한 클래스.
     * 2. 처리내용 : Looper Handler에서 전달받은 메시지를 처리.
     * </pre>
     */
    static final class MessageHandler extends Handler {
        /**
         * Dispatches by message code: 1 chunk info, 2 text chunk, 3 binary chunk, 4 complete, 99
         * error. Other codes are ignored. The payload cast for each code must match what onMessage
         * stores.
         */
        @Override
        public final void handleMessage(Message msg) {
            // Every message sent to this handler is built by onMessage with a MessagePayload as
            // obj. Any other obj type would throw ClassCastException.
            MessagePayload obj = (MessagePayload)msg.obj;
            if( msg.what == 1 ){
                if( obj.listener != null) {
                    // A new DataMessage is built for each announced message, so the listener may
                    // keep this reference.
                    DataMessage copy = (DataMessage)obj.payload;
                    obj.listener.onMessageReceived(obj.label, obj.id, copy);
                }
            } else if( msg.what == 2 ) {
                if( obj.listener != null ) {
                    obj.listener.onTextReceived(obj.label, obj.id, obj.blockIndex, obj.blockSize, (String)obj.payload);
                }
            } else if( msg.what == 3) {
                if( obj.listener != null) {
                    obj.listener.onBinaryReceived(obj.label, obj.id, obj.blockIndex, obj.blockSize, (byte[])obj.payload);
                }
            } else if( msg.what == 4 ) {
                if( obj.listener != null) {
                    obj.listener.onChannelEvent(obj.label, obj.id);
                }
            } else if( msg.what == 99 ) {
                if( obj.listener != null) {
                    // For errors the code travels in blockCount, and the id is left at 0.
                    obj.listener.onErrorReceived(obj.label, obj.id, obj.blockCount, obj.errorMessage);
                }
            }
        }
    }
    
    /**
     * <pre>
     * [public] DataChannelObserver(DataChannel, String, DataChannelEvents, boolean)
     * </pre>
     * <p> 수신 메시지 전달용 Handler 를 생성하고 DataChannel 정보를 설정 </p>
     * @param dc 수신할 DataChannel
     * @param label DataChannel 라벨
     * @param listener 수신 이벤트 리스너
     * @param useNewHeader 헤더에 senderId 필드 포함 여부
     */
    public DataChannelObserver(DataChannel dc, String label, DataChannelEvents listener, boolean useNewHeader) {
        // new Handler() binds to the Looper of the thread running this constructor, so that thread
        // must have one. All chunk events are delivered there.
        this.handler = new MessageHandler();
        // Only read in onStateChange. Incoming data does not come through this reference.
        this.dataChannel = dc;
        this.label = label;
        this.listener = listener;
        this.useNewHeader = useNewHeader;
    }
    
    @Override
    public final void onBufferedAmountChange(long amount) {
        bufferedAmount = amount;
    }

    @Override
    public final void onStateChange() {
        // The listener is called directly on the callback thread, not through the handler. A state
        // change can therefore reach it before chunk events still queued.
        state = dataChannel.state();
        
        if( listener != null ) {
            listener.onStateChanged(label, state);
        }
    }
    
    // UTF-16 문자열을 len 바이트만큼 읽는다.
    private static String readString(int len, ByteBuffer data) {
        // Each character takes two bytes, read as an unsigned 16-bit unit in the buffer's byte
        // order. A len of 10 gives 5 characters, and an odd last byte is left unread.
        int len16 = len / 2;
        
        int[] str = new int[len16];
        for( int j = 0; j < len16; j++) {
            // getShort advances the buffer by two bytes, so on return the position is just past
            // the characters read.
            str[j] = data.getShort() & 0xFFFF;
        }
        
        // Each value is at most 0xFFFF, so every entry becomes exactly one char, and a surrogate
        // pair is rebuilt as the same two chars.
        return new String(str, 0, len16);
    }
    
    // UTF-16 문자열을 headerSize 바이트만큼 읽고 뒤쪽의 0 문자를 제거한다.
    private static String readTrimmedString(int headerSize, ByteBuffer data) {
        // Always consumes the full field width, however much is trimmed, so the next field starts
        // at its fixed offset.
        int len16 = headerSize / 2;
        
        int[] onesByteStr = new int[len16];
        for( int j = 0; j < len16; j++) {
            onesByteStr[j] = data.getShort() & 0xFFFF;
        }
        
        // Only trailing zero units are dropped. Zeros inside the field stay, and an all-zero field
        // yields an empty string.
        int len = 0;
        // For a 34-byte field that holds "ab" followed by zeros, there are 17 units. The backward
        // scan stops at index 1, which gives length 2.
        for( int j = len16-1; j >= 0; j--) {
            if( onesByteStr[j] != 0 ) {
                len = j+1;
                break;
            }
        }
        
        return new String(onesByteStr, 0, len);
    }
    
    /**
     * Header layout in bytes: id 8, header type 4. Master only: sender ID 34 (new header), total
     * size 8, data type 4, for binary also file name 256 and MIME type 256, then block count 4.
     * Always last: block index 4 and data size 4. A master text header without sender ID is 36
     * bytes, a fragment header 20.
     */
    private BlockHeader getReceiveBlockHeader(ByteBuffer buffer) {
        Log.w("DATA-CHANNEL", "getReceiveBlockHeader useNewHeader = " + useNewHeader );
        buffer.limit();
        
        // A buffer shorter than the fixed fields throws BufferUnderflowException instead of
        // returning null.
        BlockHeader blockHeader = new BlockHeader();
        
        // 8-byte
        long ref_id = (long)buffer.getDouble();
        // The id is sent as a double and truncated to long, so any fractional part is lost.
        blockHeader.setId(ref_id);
        Log.w("DATA-CHANNEL", " - id = " + ref_id);
        
        // 4-byte
        int headerType = buffer.getInt() & 0xFFFFFFFF;
        blockHeader.setHeaderType(headerType);
        Log.w("DATA-CHANNEL", " - headerType = " + (headerType == BlockHeader.MASTER_HEADER ? "MASTER" : "FRAG" ));
        
        // Only the master header carries message metadata. Its fields must be read in exactly this
        // order, because each read advances the buffer.
        if( headerType == BlockHeader.MASTER_HEADER ) {
            if( useNewHeader ) {
                // 34-byte
                String senderId = readTrimmedString(34, buffer);
                Log.w("DATA-CHANNEL", " - senderId = " + senderId);
                
                // An all-zero sender ID field leaves the sender ID unset rather than setting it to
                // an empty string.
                if( senderId.length() > 0 ) {
                    // Every space is removed, not only padding.
                    blockHeader.setSenderId(senderId.replaceAll(" ", ""));
                }
            }
            
            // totSize - 8-byte
            long totsize = (long)buffer.getDouble();
            // Like the id, the total size arrives as a double and is truncated to long.
            blockHeader.setTotalSize(totsize);
            Log.w("DATA-CHANNEL", " - totsize = " + totsize);
            
            // dataType - 4-byte
            int dataType = buffer.getInt() & 0xFFFFFFFF;
            // Any value other than BINARY_TYPE is logged as text, and only BINARY_TYPE also reads
            // the file name and MIME type fields.
            blockHeader.setDataType(dataType);
            Log.w("DATA-CHANNEL", " - dataType = " + (dataType == BlockHeader.BINARY_TYPE ? "Binary" : "Text"));
            
            if( dataType == BlockHeader.BINARY_TYPE ) {
                // fileName - 256-byte
                String fileName = readTrimmedString(128 * 2, buffer);
                Log.w("DATA-CHANNEL", " - fileName = " + fileName);
                
                if( fileName.length() > 0 ) {
                    blockHeader.setFileName(fileName.replaceAll(" ", ""));
                }
                
                // mimeType - 256-byte
                String mimeType = readTrimmedString(128 * 2, buffer);
                Log.w("DATA-CHANNEL", " - mimeType = " + mimeType);
                
                if( mimeType.length() > 0 ) {
                    blockHeader.setMimeType(mimeType.replaceAll(" ", ""));
                }
            }
            
            // blockCount - 4-byte
            int blockCount = buffer.getInt() & 0xFFFFFFFF;
            blockHeader.setBlockCount(blockCount);
            Log.w("DATA-CHANNEL", " - BlockCount = " + blockHeader.getBlockCount());
        } else if( headerType == BlockHeader.MASTER_HEADER || headerType == BlockHeader.FRAGMENTS_HEADER ) {
            // fragment header: no extra fields
        } else {
            // Unknown header types yield null, which onMessage reports as an error.
            return null;
        }
        
        // blockIndex - 4-byte
        int blockIndex = buffer.getInt() & 0xFFFFFFFF;
        blockHeader.setBlockIndex(blockIndex);
        Log.w("DATA-CHANNEL", " - BlockIndex = " + blockHeader.getBlockIndex());
        
        // blockDataSize - 4-byte
        int blockDataSize = buffer.getInt() & 0xFFFFFFFF;
        // The payload must fit in what is left after the header, because it is read later without
        // further checks.
        if( blockDataSize < 0 || blockDataSize > buffer.remaining() ) {
            Log.w("DATA-CHANNEL", " - invalid BlockDataSize = " + blockDataSize + ", remaining = " + buffer.remaining());
            // A null here makes onMessage report error 3030 without reading any of the payload.
            return null;
        }
        blockHeader.setBlockDataSize(blockDataSize);
        Log.w("DATA-CHANNEL", " - BlockDataSize = " + blockHeader.getBlockDataSize());
        
        return blockHeader;
    }
    
    /**
     * When it returns a header, the buffer position is at the first payload byte, which the chunk
     * reads in onMessage depend on.
     */
    private BlockHeader parseReceiveData(ByteBuffer buffer) {
        
        
        BlockHeader blockHeader = getReceiveBlockHeader(buffer);
        Log.w("DATA-CHANNEL", "parseReceiveData blockHeader = " + blockHeader);
        return blockHeader;
    }
    
    @Override
    public final void onMessage(DataChannel.Buffer buffer) {
        
        // With no listener, nothing is parsed, so neither the buffer position nor the in-progress
        // state changes.
        if( listener == null ) {
            return;
        }
        
        // The channel's own binary flag is kept apart from the header's data type, because it
        // decides the chunk type for fragment blocks.
        boolean dataBinary = buffer.binary;
        ByteBuffer data = buffer.data;
        
        BlockHeader blockHeader = parseReceiveData(data);
        
        if( blockHeader == null) {
            // An unparsable block is reported with code 99 and no id, and it leaves the
            // in-progress state unchanged.
            Message msg = handler.obtainMessage(99);
            
            MessagePayload obj = new MessagePayload();
            
            obj.label = label;
            obj.listener = listener;
            obj.blockCount = 3030;
            obj.errorMessage = "NO_PACKETIZED_DATA";

            msg.obj = obj;
            handler.sendMessage(msg);
            return;
        } else {
            // The first block seen while idle starts a message, whatever its header type. A
            // fragment header leaves total size, block count, file name and MIME type at their
            // defaults.
            if( inProgress == 0 ) {
                int ptype = blockHeader.getDataType();
                long tsize = blockHeader.getTotalSize();
                
                // Text totals are sent in bytes and converted to characters, so 200 bytes gives
                // 100.
                if( ptype == BlockHeader.TEXT_TYPE ) {
                    tsize /= 2/*sizeof(int16_t)*/;
                }
                
                DataMessage stat = new DataMessage(tsize, blockHeader.getBlockCount(), ptype, blockHeader.getFileName(), blockHeader.getMimeType());
                
                // Cleared here and set to the new count at the end of this branch, after the info
                // event has been queued.
                blockCount = 0;
                
                if( listener != null) {
                    // Info, chunk and completion are posted to the same handler, so the listener
                    // receives them in that order.
                    Message msg = handler.obtainMessage(1);
                    
                    MessagePayload obj = new MessagePayload();
                    
                    obj.label = label;
                    obj.id = blockHeader.getId();
                    obj.payload = stat;
                    obj.binary = dataBinary;
                    obj.listener = listener;

                    msg.obj = obj;
                    handler.sendMessage(msg);
                } else {
                    return;
                }
                
                // Marks a message as started, so later blocks skip this branch until the
                // completion check below returns to idle.
                inProgress = 1;
                
                // With a count of 1, the block that opened the message also closes it below, so
                // info, chunk and completion are queued in one call.
                blockCount = blockHeader.getBlockCount();
            }
            
            // Fragment headers never set a data type, so it stays 0 (text) unless the channel
            // frame is binary.
            int dataType = blockHeader.getDataType();
            
            if( listener != null) {
                // Only fragment blocks sent as binary frames switch to the binary path. Master
                // blocks keep the data type given in their header.
                if( blockHeader.getHeaderType() == BlockHeader.FRAGMENTS_HEADER && dataBinary ) {
                    dataType = dataBinary == true ? BlockHeader.BINARY_TYPE : BlockHeader.TEXT_TYPE;
                }
                // Already checked against the bytes left after the header, so either read below
                // stays within the buffer.
                int dataLen = blockHeader.getBlockDataSize();
                
                if(  dataType == BlockHeader.TEXT_TYPE ) {
                    Message msg = handler.obtainMessage(2);
                    
                    MessagePayload obj = new MessagePayload();
                    
                    // The text is built here, so the handler thread receives an immutable String
                    // rather than a view of the channel buffer.
                    String str = readString(dataLen, data);
                    
                    obj.label = label;
                    obj.id = blockHeader.getId();
                    obj.blockIndex = blockHeader.getBlockIndex();
                    obj.payload = str;
                    // Text block size counts characters, binary block size counts bytes: 64
                    // payload bytes give 32 for text and 64 for binary.
                    obj.blockSize = dataLen/2;
                    obj.binary = dataBinary;
                    obj.listener = listener;

                    msg.obj = obj;
                    handler.sendMessage(msg);
                } else {
                    Message msg = handler.obtainMessage(3);
                    
                    MessagePayload obj = new MessagePayload();

                    // The bytes are copied into a new array, so the handler thread never reads the
                    // channel buffer after this method returns.
                    byte[] dst = new byte[dataLen];
                    
                    data.get(dst, 0, blockHeader.getBlockDataSize());
                    
                    obj.label = label;
                    obj.id = blockHeader.getId();
                    obj.blockIndex = blockHeader.getBlockIndex();
                    obj.payload = dst;
                    obj.blockSize = dataLen;
                    obj.binary = dataBinary;
                    obj.listener = listener;

                    msg.obj = obj;
                    handler.sendMessage(msg);
                }
                
                
                if( inProgress == 1 ) {
                    // With blockCount 4 the message completes after block index 3. The receiver
                    // then goes back to idle for the next message.
                    if( blockHeader.getBlockIndex() + 1 == blockCount) {
                        if( listener != null) {
                            Message msg = handler.obtainMessage(4);
                            
                            MessagePayload obj = new MessagePayload();

                            obj.label = label;
                            obj.listener = listener;
                            obj.id = blockHeader.getId();

                            msg.obj = obj;
                            handler.sendMessage(msg);
                        }
                        
                        inProgress = 0;
                    }
                }
            }

        }
    }
    
    
}
