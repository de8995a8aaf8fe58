/*
 * Lets a Bluetooth headset's microphone serve as the audio input over SCO. startReceiver asks the
 * adapter for the HEADSET profile proxy. When the proxy arrives, the manager keeps it, registers a
 * receiver for connection and audio state broadcasts, and starts a retry timer if a headset is
 * already connected. The timer calls startVoiceRecognition once a second until an audio-connected
 * broadcast cancels it or ten seconds pass. Audio state changes reach the ScoAudioListener.
 * stopReceiver cancels the timer, unregisters the receiver and closes the proxy, and it also runs
 * when the headset service disconnects.
 */
package com.weldano.playrtc.util.android;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Build;
import android.os.CountDownTimer;
import android.util.Log;

import java.util.List;

/**
 * Bluetooth 이어셋의 마이크를 MediaRecord 시스템에서 이용하기 위한 유틸리티
 * <p/>
 * {@link BluetoothHeadset} 클래스를 이용하여 마이크 사용을 설정한다.
 *
 */
public final class BluetoothHeadsetManager {
    private final static String LOG_TAG = "PlayRTCBluetoothListener";
    /**
     * A 10 s timeout with a 1 s interval gives about ten startVoiceRecognition attempts per
     * connection.
     */
    private final static int SCO_TIMEOUT_MILLIS = 10000;
    private final static int SCO_RETRY_INTERVAL = 1000;


    private BluetoothAdapter bluetoothAdapter = null;
    private BluetoothHeadset headset = null;
    private AudioManager audioManager = null;
    private ProfileServiceListener profileListener = null;
    private BluetoothDevice connectedDevice = null;
    private HeadsetBroadcastReceiver headsetReceiver = null;

    private ScoConnectTimer scoTimer = null;
    private ScoAudioListener listener = null;
    private Context context = null;
    /**
     * Records whether scoTimer was started, so cancel is called only while it may still be
     * ticking.
     */
    private boolean scoTimerRunning = false;
    private boolean audioConnected = false;
    /**
     * Guards startReceiver and stopReceiver, so repeated calls neither request the proxy twice nor
     * tear down twice.
     */
    private boolean receiverStarted = false;

    /**
     * SCO 레벨에서 Bluetooth 마이크가 동작 중인지 여부를 알려주는 콜백 객체
     * <p/>
     * Bluetooth 마이크를 사용하는 클래스는 이 인터페이스를 구현해야 한다.
     */
    public interface ScoAudioListener {
        /** Bluetooth 마이크 사용이 가능해졌을 때 호출된다. */
        void onScoAudioConnected();

        /** Bluetooth 마이크 사용이 종료되었을 때 호출된다. */
        void onScoAudioDisconnected();
    }

    /**
     * 타이머를 이용해서 Bluetooth 마이크 사용이 가능해질 때까지 재시도하는 클래스
     */
    private final class ScoConnectTimer extends CountDownTimer {
        public ScoConnectTimer() {
            super(SCO_TIMEOUT_MILLIS, SCO_RETRY_INTERVAL);
        }

        /**
         * Each tick asks the headset to open its voice-recognition audio link; an exception is
         * printed and the next tick tries again.
         */
        public final void onTick(long millisUntilFinished) {
            Log.d(LOG_TAG, "ScoAudioConnect onTick BluetoothHeadset.isAudioConnected = " + headset.isAudioConnected(connectedDevice));
            try {
                headset.startVoiceRecognition(connectedDevice);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Reached only when no audio-connected broadcast cancelled the timer within the timeout;
         * it just clears the flag, so a later connection can restart it.
         */
        public final void onFinish() {
            scoTimerRunning = false;
            Log.d(LOG_TAG, "\nScoAudioConnect onFinish fail to connect to headset audio");
        }
    }

    /**
     * Bluetooth feature 에 접근하기 위한 BluetoothProfile.ServiceListener 구현
     * <p/>
     * 해당 Service proxy 객체를 반환한다
     */
    private final class ProfileServiceListener implements BluetoothProfile.ServiceListener {
        public final void onServiceConnected(int profile, BluetoothProfile proxy) {
            Log.d(LOG_TAG, "Profile listener onServiceConnected");
            // 프록시 객체를 Headset 으로 사용한다
            headset = (BluetoothHeadset) proxy;
            List<BluetoothDevice> list = headset.getConnectedDevices();
            // Only the first device in the list is used.
            if (list.size() > 0) {
                connectedDevice = list.get(0);
                Log.e(LOG_TAG, "onHeadsetConnected......");
                scoTimerRunning = true;
                scoTimer.start();
            }
            // If the service connects again, the old receiver is unregistered first so only one
            // instance stays registered.
            if (headsetReceiver != null) {
                context.unregisterReceiver(headsetReceiver);
            }
            headsetReceiver = new HeadsetBroadcastReceiver();
            // The same receiver gets both actions; onReceive treats any action other than
            // connection-state as an audio-state change.
            context.registerReceiver(headsetReceiver, new IntentFilter(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED));
            context.registerReceiver(headsetReceiver, new IntentFilter(BluetoothHeadset.ACTION_AUDIO_STATE_CHANGED));
        }

        public final void onServiceDisconnected(int profile) {
            Log.d(LOG_TAG, "BluetoothProfile listener onServiceDisconnected");
            // Only the HEADSET profile triggers teardown, which unregisters the receiver and
            // releases the proxy.
            if (profile == BluetoothProfile.HEADSET) {
                stopReceiver();
            }
        }
    }

    /**
     * Headset 의 ACTION을 감지하고 종류별로 처리한다.
     */
    private final class HeadsetBroadcastReceiver extends BroadcastReceiver {
        public final void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (action.equals(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED)) {
                // A missing extra counts as disconnected. Intermediate states such as connecting
                // are only logged, because the branches below act only on exactly CONNECTED or
                // DISCONNECTED.
                int state = intent.getIntExtra(BluetoothHeadset.EXTRA_STATE, BluetoothHeadset.STATE_DISCONNECTED);
                String stateName;
                if (state == BluetoothProfile.STATE_CONNECTED) {
                    stateName = "STATE_CONNECTED";
                } else {
                    stateName = "STATE_DISCONNECTED";
                }
                Log.d(LOG_TAG, "\nHeadsetBroadcastReceiver Action = " + action + "\nState = " + stateName);

                if (state == BluetoothProfile.STATE_CONNECTED) {
                    connectedDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    Log.d(LOG_TAG, "\nHeadsetBroadcastReceiver Headset connected... ConnectedHeadset=" + connectedDevice);
                    scoTimerRunning = true;
                    scoTimer.start();

                    Log.e(LOG_TAG, "onHeadsetConnected......");
                    Log.d(LOG_TAG, "Start count down ConnectedHeadset:" + connectedDevice);
                } else if (state == BluetoothProfile.STATE_DISCONNECTED) {
                    if (scoTimerRunning) {
                        scoTimerRunning = false;
                        scoTimer.cancel();
                    }
                    connectedDevice = null;

                    Log.e(LOG_TAG, "onHeadsetDisconnected......");
                    // When the headset goes away, audio is routed back to the speakerphone.
                    audioManager.setSpeakerphoneOn(true);
                    Log.d(LOG_TAG, "HeadsetBroadcastReceiver disconnected");
                }
            } else {
                // A missing extra counts as audio disconnected.
                int state = intent.getIntExtra(BluetoothHeadset.EXTRA_STATE, BluetoothHeadset.STATE_AUDIO_DISCONNECTED);

                if (state == BluetoothHeadset.STATE_AUDIO_CONNECTED) {
                    Log.d(LOG_TAG, "\nAction = " + action + "\nState = " + "BluetoothHeadset.STATE_AUDIO_CONNECTED");
                    audioConnected = true;
                    // The SCO link is up, so further retries are stopped.
                    if (scoTimerRunning) {
                        scoTimerRunning = false;
                        scoTimer.cancel();
                    }

                    Log.e(LOG_TAG, "onScoAudioConnected......");
                    if (listener != null) {
                        listener.onScoAudioConnected();
                    }

                } else if (state == BluetoothHeadset.STATE_AUDIO_DISCONNECTED) {
                    Log.d(LOG_TAG, "\nAction = " + action + "\nState = " + "BluetoothHeadset.STATE_AUDIO_DISCONNECTED");
                    audioConnected = false;
                    headset.stopVoiceRecognition(connectedDevice);

                    Log.e(LOG_TAG, "onScoAudioDisconnected......");
                    if (listener != null) {
                        listener.onScoAudioDisconnected();
                    }
                }
            }
        }
    }

    /**
     * Private; instances come from create. getDefaultAdapter returns null on devices without
     * Bluetooth, which startReceiver checks.
     */
    private BluetoothHeadsetManager(Context context, AudioManager audioManager, ScoAudioListener listener) {
        this.listener = listener;
        this.context = context;
        this.audioManager = audioManager;
        this.bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        this.profileListener = new ProfileServiceListener();
        this.scoTimer = new ScoConnectTimer();
    }

    /**
     * Bluetooth 마이크를 연결한다.
     * @return Bluetooth 마이크 연결 실행 여부
     */
    public final boolean startReceiver() {
        Log.w(LOG_TAG, "startReceiver");
        // 리시버 연결 시작
        if (!receiverStarted) {
            // Set before the checks. If the adapter is null or SCO is unavailable off call, it
            // stays true without a proxy request, so true is returned. Otherwise it takes the
            // result of getProfileProxy.
            receiverStarted = true;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                if (bluetoothAdapter != null && audioManager.isBluetoothScoAvailableOffCall()) {
                    receiverStarted = bluetoothAdapter.getProfileProxy(context, profileListener, BluetoothProfile.HEADSET);
                }
            } else {
                // Below Honeycomb the profile proxy API is not used, so the call returns false.
                receiverStarted = false;
            }
        }
        return receiverStarted;
    }

    /** Bluetooth 마이크 연결을 중지한다. */
    public final void stopReceiver() {
        Log.w(LOG_TAG, "stopReceiver");
        // 리시버 연결 되지 않은 상태
        if (!receiverStarted) {
            return;
        }
        // Cleared before teardown, so a second call, including one from onServiceDisconnected,
        // returns at once.
        receiverStarted = false;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // 타이머 작동 중인 경우, 타이머 중지
            if (scoTimerRunning) {
                scoTimerRunning = false;
                scoTimer.cancel();
            }
            // A null headset means the service never connected, so there is no receiver or proxy
            // to release.
            if (null != headset) {
                // 음성 인식 중지
                headset.stopVoiceRecognition(connectedDevice);
                // BroadCastReceiver 종료
                context.unregisterReceiver(headsetReceiver);
                headsetReceiver = null;

                // 헤드셋 프로파일 프록시 해제
                bluetoothAdapter.closeProfileProxy(BluetoothProfile.HEADSET, headset);
                headset = null;
            }
        }
    }

    /**
     * Package-private factory; callers outside this package cannot create a manager.
     */
    static BluetoothHeadsetManager create(Context context, AudioManager audioManager, ScoAudioListener listener) {
        return new BluetoothHeadsetManager(context, audioManager, listener);
    }
}
