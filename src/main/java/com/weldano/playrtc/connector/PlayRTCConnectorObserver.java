package com.weldano.playrtc.connector;

import com.weldano.playrtc.stream.PlayRTCData;
import com.weldano.playrtc.stream.PlayRTCMedia;

/**
 * <p>
 *     PlayRTCConnector 관련 Method 수행의 결과와 상태 및 통신관련 데이터에 대한 응답을 수신할 Observer 입니다.
 * </p>
 */
public interface PlayRTCConnectorObserver {
    /**
     * <p>채널 연결 결과에 대한 응답을 수신합니다.</p>
     *
     */
    void onReadyLocalStream();

    /**
     * <p>채널에 다른 피어가 접속한 경우에 대한 응답을 수신합니다.</p>
     *
     * @param peerId 다른 피어의 아이디
     */
    void onRing(String peerId);

    /**
     * <p>Peer-to-peer negotiation 처리 과정의 상태를 수신합니다.</p>
     *
     * @param peerId 다른 피어의 아이디
     * @param peerState negotiation 상태
     */
    void onStatusChange(String peerId, int peerState);

    /**
     * <p>처리 과정의 오류를 수신합니다.</p>
     *
     * @param peerId 다른 피어의 아이디
     * @param stat 오류가 난 처리 단계
     * @param error 오류 코드
     */
    void onError(String peerId, int stat, int error);

    /**
     * <p>다른 피어로 부터 data 통신에 대한 응답을 수신합니다.</p>
     *
     * @param peerId 다른 피어의 아이디
     * @param data 수신한 data
     */
    void onData(String peerId, PlayRTCData data);

    /**
     * <p>다른 피어로 부터 송신한 media 통신에 대한 응답을 수신합니다.</p>
     *
     * @param peerId 다른 피어의 아이디
     * @param media 수신한 media
     */
    void onStream(String peerId, PlayRTCMedia media);

    /**
     * <p>다른 피어로 부터 발생한 메시지를 수신합니다.</p>
     *
     * @param peerId 다른 피어의 아이디
     * @param msg 메시지
     */
    void onUserData(String peerId, String msg);

    /**
     * <p>채널 연결 종료를 수신합니다.</p>
     */
    void onClose();

    /**
     * <p>채널에 접속한 다른 피어가 연결을 종료한 경우에 대한 응답을 수신합니다.</p>
     *
     * @param peerId 다른 피어의 아이디
     */
    void onOtherCloseChannel(String peerId);

    /**
     * <p>서버에 의한 채널 연결 종료를 수신합니다.</p>
     */
    void onCloseChannel();


    /**
     * <p>다른 피어의 준비 상태를 수신합니다.</p>
     */
    void onAccept(String peerId);


    /**
     * <p>다른 피어의 거절을 수신합니다.</p>
     */
    void onReject(String peerId);
}
