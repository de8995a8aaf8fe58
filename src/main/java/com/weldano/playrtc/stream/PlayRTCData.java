/*
 * Declares a data channel that sends text, bytes or files and returns a message id for each send,
 * with progress reported to an observer given per send. Whole received messages, state changes and
 * errors go to the single observer set through setEventObserver. All four observer callbacks have
 * empty bodies, so a subclass overrides only the events it needs.
 */
package com.weldano.playrtc.stream;

import com.weldano.playrtc.datachannel.WebRTCDataChannel;
import com.weldano.playrtc.observer.PlayRTCSendDataObserver;

import java.io.File;

/**
 * <p>상대방과의 DataChannel. 텍스트, 바이트, 파일을 보내고 받은 데이터는 PlayRTCDataObserver 로 전달됩니다.</p>
 */
public interface PlayRTCData {

    /**
     * Receives what arrives on the channel, one whole message at a time, on the main thread.
     */
    abstract class PlayRTCDataObserver {
        public void onText(PlayRTCData obj, String peerId, long id, String text) {
        }

        public void onBinary(PlayRTCData obj, String peerId, long id, String fileName, String mimeType, byte[] data) {
        }

        public void onStateChange(PlayRTCData obj, String peerId, WebRTCDataChannel.ChannelState state) {
        }

        public void onError(PlayRTCData obj, String peerId, long id, int code, String desc) {
        }
    }

    String getPeerId();

    String getLabel();

    void setEventObserver(PlayRTCDataObserver observer);

    /** Returns the message id, or -1 when the channel is not open. */
    long sendText(String text, PlayRTCSendDataObserver observer);

    /**
     * Like sendText, returns the new message id, or -1 when the channel refuses the send.
     */
    long sendByte(byte[] data, String mimeType, PlayRTCSendDataObserver observer);

    long sendFile(File file, PlayRTCSendDataObserver observer);
}
