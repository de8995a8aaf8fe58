/*
 * Interface of one PlayRTC session: channel creation and connection, accepting or rejecting peers,
 * local and remote media and data per peer, camera and audio control, channel and peer queries,
 * and periodic statistics. Instances come from PlayRTCFactory, and the three enums describe
 * channel progress, error codes and audio output.
 */
package com.weldano.playrtc;

import com.weldano.playrtc.config.PlayRTCConfig;
import com.weldano.playrtc.connector.servicehelper.PlayRTCServiceHelperListener;
import com.weldano.playrtc.exception.RequiredConfigMissingException;
import com.weldano.playrtc.observer.PlayRTCStatsReportObserver;
import com.weldano.playrtc.stream.PlayRTCData;
import com.weldano.playrtc.stream.PlayRTCMedia;

import org.json.JSONObject;

/**
 * <p>PlayRTC 서비스의 기능을 제공하는 인터페이스입니다. PlayRTCFactory 로 생성합니다.</p>
 */
public interface PlayRTC {

    /**
     * 채널 진행 단계. 각 값은 서로 다른 비트 하나이며 None 은 0 입니다.
     */
    enum PlayRTCStatus {
        /**
         * Each status is a distinct power of two, so states combine with OR: ChannelStart |
         * ChannelConnect gives 2 | 4 = 6.
         */
        None(0), Initialize(1), ChannelStart(1 << 1), ChannelConnect(1 << 2), LocalMedia(1 << 3),
        Channeling(1 << 4), Ring(1 << 5), PeerCreation(1 << 6), Signaling(1 << 7),
        PeerConnecting(1 << 8), PeerDataChannel(1 << 9), PeerMedia(1 << 10), PeerSuccess(1 << 11),
        PeerConnected(1 << 12), PeerDisconnected(1 << 13), PeerClosed(1 << 14), UserCommand(1 << 15),
        /**
         * The largest value is 1 << 19 = 524288, well inside an int, so a mask of all states still
         * fits.
         */
        ChannelDisconnected(1 << 16), Closed(1 << 17), NetworkConnected(1 << 18), NetworkDisconnected(1 << 19);

        public final int value;

        PlayRTCStatus(int value) {
            this.value = value;
        }
    }

    /**
     * onError 로 전달되는 오류 코드.
     */
    enum PlayRTCCode {
        /**
         * No explicit numbers, so each code's ordinal follows declaration order and shifts if an
         * entry is inserted.
         */
        None, InitializeFail, MediaUnsupported, MediaResolution, MediaCreationFail, AllocationIceServerFail,
        ConnectionFail, SendRequestFail, MessageSyntax, ProjectIdInvalid, TokenInavlid, TokenExpired,
        ChannelIdInvalid, ServiceError, PeerMaxCount, PeerIdInvalid, PeerIdAlready, PeerConnectionFail,
        SdpCreationFail, SdpRegistrationFail, DataChannelCreationFail, NotConnect, ConnectAlready
    }

    /**
     * 오디오 출력 장치 종류.
     */
    enum PlayRTCAudioType {
        AudioReceiver, AudioSpeaker, AudioEarphone, AudioBluetooth
    }

    void accept(String peerId);

    void close();

    /**
     * Both channel calls declare a checked exception for missing required configuration, so
     * callers must handle it.
     */
    void connectChannel(String channelId, JSONObject options) throws RequiredConfigMissingException;

    void createChannel(JSONObject options) throws RequiredConfigMissingException;

    void deleteChannel();

    void disconnectChannel(String peerId);

    int getCameraRotation();

    /**
     * The query calls return a boolean and deliver their answer through the given responder rather
     * than as a return value.
     */
    boolean getChannel(String channelId, PlayRTCServiceHelperListener responder);

    String getChannelId();

    boolean getChannelList(PlayRTCServiceHelperListener responder);

    /**
     * Data and remote media are looked up per peer id, while local media is one per session.
     */
    PlayRTCData getData(String peerId);

    PlayRTCMedia getLocalMedia();

    boolean getPeer(String channelId, String peerId, PlayRTCServiceHelperListener responder);

    String getPeerId();

    boolean getPeerList(String channelId, PlayRTCServiceHelperListener responder);

    String getPeerUid();

    PlayRTCMedia getRemoteMedia(String peerId);

    PlayRTCConfig getSettings();

    String getVersion();

    boolean isBackCameraFlashOn();

    boolean isUsedBackCamera();

    void notificationAudioType(PlayRTCAudioType audioType);

    /**
     * Paired with resume.
     */
    void pause();

    void reject(String peerId);

    void resume();

    boolean searchChannelById(String query, PlayRTCServiceHelperListener responder);

    boolean searchChannelByName(String keyword, PlayRTCServiceHelperListener responder);

    boolean setBackCameraFlash(boolean flash);

    /**
     * Paired with getCameraRotation; the value is in degrees.
     */
    void setCameraRotation(int degree);

    /**
     * Paired with stopAudioManager.
     */
    void startAudioManager();

    /**
     * Reports repeat every interval to the observer until stopStatsReport is called.
     */
    void startStatsReport(long interval, PlayRTCStatsReportObserver observer);

    void stopAudioManager();

    void stopStatsReport();

    boolean switchVideoCamera();

    /**
     * Sends a free-form text command to the given peer.
     */
    void userCommand(String peerId, String message);
}
