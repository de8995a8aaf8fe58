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
    void onOpen();

    /**
     * <p>채널에 다른 피어가 접속한 경우에 대한 응답을 수신합니다.</p>
     *
     * @param peerId 다른 피어의 아이디
     */
    void onPeerJoined(String peerId);

    /**
     * <p>Peer-to-peer negotiation 처리 과정의 상태를 수신합니다.</p>
     *
     * @param peerId 다른 피어의 아이디
     * @param peerState negotiation 상태
     */
    void onPeerState(String peerId, int peerState);

    /**
     * <p>Peer-to-peer negotiation 처리 과정의 진행 상태를 퍼센테이지로 수신합니다.</p>
     *
     * @param peerId 다른 피어의 아이디
     * @param locPercent 로컬 처리 과정의 진행 정도
     * @param rmtPercent 원격 처리 과정의 진행 정도
     */
    void onPeerProgress(String peerId, int locPercent, int rmtPercent);

    /**
     * <p>다른 피어로 부터 data 통신에 대한 응답을 수신합니다.</p>
     *
     * @param peerId 다른 피어의 아이디
     * @param data 수신한 data
     */
    void onDataReceived(String peerId, PlayRTCData data);

    /**
     * <p>다른 피어로 부터 송신한 media 통신에 대한 응답을 수신합니다.</p>
     *
     * @param peerId 다른 피어의 아이디
     * @param media 수신한 media
     */
    void onMediaReceived(String peerId, PlayRTCMedia media);

    /**
     * <p>다른 피어로 부터 발생한 메시지를 수신합니다.</p>
     *
     * @param peerId 다른 피어의 아이디
     * @param msg 메시지
     */
    void onMessageReceived(String peerId, String msg);

    /**
     * <p>채널 연결 종료를 수신합니다.</p>
     */
    void onClose();

    /**
     * <p>채널에 접속한 다른 피어가 연결을 종료한 경우에 대한 응답을 수신합니다.</p>
     *
     * @param peerId 다른 피어의 아이디
     */
    void onPeerLeft(String peerId);

    /**
     * <p>채널 재연결을 수신합니다.</p>
     */
    void onReconnect();


    /**
     * <p>다른 피어의 준비 상태를 수신합니다.</p>
     */
    void onPeerReady(String peerId);


    /**
     * <p>다른 피어의 거절을 수신합니다.</p>
     */
    void onPeerReject(String peerId);
}
