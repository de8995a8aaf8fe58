/*
 * Callback contract between a data channel and the layer that reports its traffic. The sending
 * callbacks carry the observer passed with that send, so start, progress, completion and errors
 * reach whoever started it. The receiving callbacks deliver the message announcement, the text or
 * binary fragments with their index and count, errors, state changes and channel events. Every
 * call names the peer's user ID and the channel label, and all but onStateChanged name the message
 * id.
 */
package com.weldano.playrtc.datachannel;

import com.weldano.playrtc.observer.PlayRTCSendDataObserver;

/**
 * Receives a WebRTCDataChannel's receive and send events. Each call is addressed by the peer's user
 * ID, the channel label and the message id.
 */
public interface DataChannelListener {
    
    void onErrorReceived(final String senderID, final String label, long id, int errorCode, String errorMessage);
    void onSendError(final String senderID, final String label, long id, int errorCode, String errorMessage, final PlayRTCSendDataObserver observer);
    void onSendProgress(final String senderID, final String label, long id, long totalBytes, long bytesSent, long fragmentIndex, long fragmentCount, final PlayRTCSendDataObserver observer);
    void onSendComplete(final String senderID, final String label, long id, long bytesSent, final PlayRTCSendDataObserver observer);
    
    void onMessageReceived(final String senderID, final String label, long id, DataMessage message);
    void onBinaryReceived(final String senderID, final String label, long id, int fragmentIndex, int fragmentCount, byte[] binary);
    void onTextReceived(final String senderID, final String label, long id, int fragmentIndex, int fragmentCount, final String text);
    void onStateChanged(final String senderID, final String label, WebRTCDataChannel.ChannelState state);
    void onChannelEvent(final String senderID, final String label, long id);
    void onSendStart(final String senderID, final String label, long id);
}
