package com.weldano.playrtc.datachannel;

import com.weldano.playrtc.observer.PlayRTCSendDataObserver;

/**
 * Sending counterpart of the receiver's events. Each call is addressed by sender ID, channel label
 * and message id.
 */
public interface DataSender {
    
    void sendHeader(final String senderID, final String label, long id, int blockCount, String errorMessage);
    void sendHeaderWithObserver(final String senderID, final String label, long id, int blockCount, String errorMessage, final PlayRTCSendDataObserver observer);
    void sendFile(final String senderID, final String label, long id, long offset, long filesize, long totalFileSize, long blockCount, final PlayRTCSendDataObserver observer);
    void sendRange(final String senderID, final String label, long id, long offset, final PlayRTCSendDataObserver observer);
    
    void sendChunkInfo(final String senderID, final String label, long id, ChunkInfo chunkInfo);
    /**
     * blockSize comes before blockIndex here, the reverse of the listener callbacks.
     */
    void sendBinaryChunk(final String senderID, final String label, long id, int blockSize, int blockIndex, byte[] binary);
    void sendTextChunk(final String senderID, final String label, long id, int blockSize, int blockIndex, final String text);
    void sendOptions(final String senderID, final String label, WebRTCDataChannel.ChannelState state);
    void sendClose(final String senderID, final String label, long id);
    void cancelSend(final String senderID, final String label, long id);
}
