/*
 * Empty-bodied callbacks for one send, keyed by peer and id: progress with the total and sent
 * sizes, success with the size, or an error with a code and description.
 */
package com.weldano.playrtc.observer;

import com.weldano.playrtc.stream.PlayRTCData;

/**
 * <p>PlayRTCData 로 보낸 데이터의 전송 경과와 결과를 수신합니다.</p>
 */
public abstract class PlayRTCSendDataObserver {

    public void onSending(PlayRTCData obj, String peerId, long id, long totalSize, long sentSize) {
    }

    public void onSuccess(PlayRTCData obj, String peerId, long id, long size) {
    }

    public void onError(PlayRTCData obj, String peerId, long id, int code, String desc) {
    }
}
