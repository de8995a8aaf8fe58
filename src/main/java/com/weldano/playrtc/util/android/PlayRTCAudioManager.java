/*
 * Routes call audio between the speaker, earpiece, wired headset and Bluetooth headset, and tracks
 * which of them are available. Call create, then init, which saves the current audio settings and
 * switches to communication mode; close restores those settings. Headset plug broadcasts,
 * Bluetooth SCO events and proximity changes all lead to updateAvailableDevices or setAudioDevice.
 * These share the availableDevices set, the connection flags and selectedDevice, and each
 * selection ends by running the state callback.
 */
package com.weldano.playrtc.util.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.media.AudioManager;

import com.weldano.playrtc.PlayRTC;
import com.weldano.playrtc.util.log.Logger;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class PlayRTCAudioManager {
    private static final String TAG = "PlayRTCAudioManager";

    public enum AudioDevice {
        WIRED_HEADSET, SPEAKER_PHONE, EARPIECE, BLUETOOTH
    }

    public interface IAudioStateChangeListener {
        void onAudioStateChange(AudioDevice audioDevice);
    }

    private Context context = null;
    private PlayRTC playRtc = null;

    /**
     * Runs after every selection and gets no argument, so the receiver reads the new choice
     * through getSelectedAudioDevice.
     */
    private Runnable stateCallback = null;

    /**
     * These three fields are package-private so HeadsetPlugReceiver can read and write them
     * directly.
     */
    boolean       bluetoothConnected     = false;
    boolean       wiredHeadsetConnected  = false;
    AudioDevice   selectedDevice         = null;

    private AudioManager      audioManager        = null;
    private BroadcastReceiver headsetReceiver     = null;
    private boolean           started             = false;
    private final AudioDevice defaultDevice       = AudioDevice.SPEAKER_PHONE;
    ProximitySensor           proximitySensor     = null;

    private BluetoothHeadsetManager bluetoothObserver = null;

    /**
     * Holds AudioDevice values and is rebuilt from scratch by each updateAvailableDevices call.
     */
    private final Set availableDevices = new HashSet();


    /**
     * A snapshot taken in init and written back in close. Until init runs, these fields hold the
     * defaults shown.
     */
    private int     savedAudioMode          = AudioManager.MODE_INVALID;
    private boolean savedSpeakerphoneOn     = false;
    private boolean savedMicMute            = false;
    private boolean savedBluetoothScoOn     = false;

    /**
     * 생성자
     */
    private PlayRTCAudioManager(Context context, Runnable deviceStateCallback) {
        this.context = context;
        this.playRtc = null;

        stateCallback = deviceStateCallback;
        audioManager = ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE));

        proximitySensor = ProximitySensor.create(context, new Runnable() {
            @Override
            public void run() {
                // Acts only when the list is exactly earpiece plus speaker: near selects the
                // earpiece and far selects the speaker. While any headset is connected, proximity
                // changes are ignored.
                if ((availableDevices.size() == 2) && (availableDevices.contains(AudioDevice.EARPIECE))
                        && (availableDevices.contains(AudioDevice.SPEAKER_PHONE))) {
                    if (proximitySensor.isNear()) {
                        setAudioDevice(AudioDevice.EARPIECE);
                    } else {
                        setAudioDevice(AudioDevice.SPEAKER_PHONE);
                    }
                }
            }
        });

        // The Bluetooth observer is created only when SCO audio can be used outside a call.
        // Otherwise Bluetooth is seen only through the isBluetoothScoOn read in init.
        if (audioManager.isBluetoothScoAvailableOffCall()) {
            bluetoothObserver = BluetoothHeadsetManager.create(context, audioManager, new BluetoothHeadsetManager.ScoAudioListener() {
                @Override
                public void onScoAudioConnected() {
                    bluetoothConnected = true;
                    Logger.logVerbose(TAG, "BluetoothHeadsetObserver.onHeadsetConnected");
                    // The flag was just set to true, so this chain always picks BLUETOOTH.
                    updateAvailableDevices(bluetoothConnected ? AudioDevice.BLUETOOTH : wiredHeadsetConnected ? AudioDevice.WIRED_HEADSET : proximitySensor.isNear() ? AudioDevice.EARPIECE : AudioDevice.SPEAKER_PHONE);
                }

                @Override
                public void onScoAudioDisconnected() {
                    bluetoothConnected = false;
                    Logger.logVerbose(TAG, "BluetoothHeadsetObserver.onHeadsetDisconnected");
                    // After a disconnect the chain falls back to the wired headset, then to the
                    // earpiece if the sensor reports near, and then to the speaker.
                    updateAvailableDevices(bluetoothConnected ? AudioDevice.BLUETOOTH : wiredHeadsetConnected ? AudioDevice.WIRED_HEADSET : proximitySensor.isNear() ? AudioDevice.EARPIECE : AudioDevice.SPEAKER_PHONE);
                }
            });
        }
    }

    /**
     * The speaker is always listed, and the earpiece only on devices with telephony hardware. A
     * device without telephony and with no headset therefore gets a one-element list. The
     * requested device is then selected, so it has to be in the rebuilt list.
     */
    void updateAvailableDevices(AudioDevice activeDevice) {
        availableDevices.clear();
        if ((this.wiredHeadsetConnected) || (this.bluetoothConnected)) {
            if (this.wiredHeadsetConnected) {
                this.availableDevices.add(AudioDevice.WIRED_HEADSET);
            }
            if (this.bluetoothConnected) {
                this.availableDevices.add(AudioDevice.BLUETOOTH);
            }
        }
        this.availableDevices.add(AudioDevice.SPEAKER_PHONE);
        if (this.context.getPackageManager().hasSystemFeature("android.hardware.telephony")) {
            this.availableDevices.add(AudioDevice.EARPIECE);
        }
        setAudioDevice(activeDevice);
    }

    private void setSpeakerphone(boolean on) {
        // Calls AudioManager only when the state actually changes; setMicMute works the same way.
        boolean wasOn = audioManager.isSpeakerphoneOn();
        if (wasOn == on) {
            return;
        }

        audioManager.setSpeakerphoneOn(on);
    }

    private void setMicMute(boolean on) {
        boolean wasMuted = audioManager.isMicrophoneMute();
        if (wasMuted == on) {
            return;
        }

        audioManager.setMicrophoneMute(on);
    }

    /**
     * @param context   어플리케이션 또는 액티비티의 컨텍스트
     * @param deviceStateCallback   오디오 디바이스 연결 상태 변경 리스너
     *
     * @return  생성된 PlayRTCAudioManager 객체
     */
    public static PlayRTCAudioManager create(Context context, Runnable deviceStateCallback) {
        return new PlayRTCAudioManager(context, deviceStateCallback);
    }

    /**
     * @brief 오디오 매니저 종료
     */
    public void close() {
        // Does nothing unless init has run, and unregisters the receiver that init registered.
        if (!started) {
            return ;
        }

        this.context.unregisterReceiver(this.headsetReceiver);
        this.headsetReceiver = null;

        this.setSpeakerphone(savedSpeakerphoneOn);
        this.setMicMute(savedMicMute);
        this.audioManager.setMode(savedAudioMode);
        this.audioManager.abandonAudioFocus(null);

        // The sensor and observer are dropped, not just stopped, so a later init on the same
        // instance starts neither of them.
        if (this.proximitySensor != null) {
            this.proximitySensor.stop();
            this.proximitySensor = null;
        }

        if (this.bluetoothObserver != null) {
            this.bluetoothObserver.stopReceiver();
            this.bluetoothObserver = null;
        }

        started = false;
    }

    /**
     * @brief 오디오 디바이스 목록을 반환한다.
     *
     * @return 오디오 디바이스 목록
     */
    public Set getAudioDevices() {
        // Returns an unmodifiable copy. Callers cannot change the internal set, and later updates
        // do not show in the copy.
        return Collections.unmodifiableSet(new HashSet(availableDevices));
    }

    /**
     * @brief 현재 선택된 오디오 디바이스를 반환한다.
     *
     * @return 현재 선택된 오디오 디바이스
     */
    public AudioDevice getSelectedAudioDevice() {
        return selectedDevice;
    }


    public void init() {
        // A second init while started is ignored, so the first saved settings are not overwritten.
        if (started) {
            return ;
        }

        this.savedAudioMode = audioManager.getMode();
        this.savedSpeakerphoneOn = audioManager.isSpeakerphoneOn();
        this.savedMicMute = audioManager.isMicrophoneMute();
        this.savedBluetoothScoOn = audioManager.isBluetoothScoOn();

        // Audio focus is requested on the voice-call stream as a transient gain, and close
        // abandons it.
        audioManager.requestAudioFocus(null, AudioManager.STREAM_VOICE_CALL, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);

        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        setMicMute(false);

        bluetoothConnected = audioManager.isBluetoothScoOn();
        wiredHeadsetConnected = audioManager.isWiredHeadsetOn();
        // The first route is the wired headset if one is plugged in, otherwise defaultDevice (the
        // speaker), even when Bluetooth SCO is already on.
        updateAvailableDevices(wiredHeadsetConnected ? AudioDevice.WIRED_HEADSET : defaultDevice);

        IntentFilter filter = new IntentFilter("android.intent.action.HEADSET_PLUG");
        headsetReceiver = new HeadsetPlugReceiver(this);
        this.context.registerReceiver(headsetReceiver, filter);
        started = true;

        if (proximitySensor != null) {
            proximitySensor.start();
        }

        if (bluetoothObserver != null) {
            bluetoothObserver.startReceiver();
        }
    }

    public void setAudioDevice(AudioDevice device) {
        Logger.logVerbose(TAG, "setAudioDevice device-list[" + availableDevices + "] device[" + device + "]");
        // The requested device must already be in availableDevices, so outside callers should pick
        // from getAudioDevices.
        ThreadUtils.checkTrue(availableDevices.contains(device));
        // Only the speaker choice turns the speakerphone on. Earpiece, wired headset and Bluetooth
        // all turn it off and then record the choice.
        if (device == AudioDevice.SPEAKER_PHONE) {
            setSpeakerphone(true);
            this.selectedDevice = AudioDevice.SPEAKER_PHONE;
        } else if (device == AudioDevice.EARPIECE) {
            setSpeakerphone(false);
            this.selectedDevice = AudioDevice.EARPIECE;
        } else if (device == AudioDevice.WIRED_HEADSET) {
            setSpeakerphone(false);
            this.selectedDevice = AudioDevice.WIRED_HEADSET;
        } else if (device == AudioDevice.BLUETOOTH) {
            setSpeakerphone(false);
            this.selectedDevice = AudioDevice.BLUETOOTH;
        } else {
            // A value matching none of the four leaves selectedDevice unchanged and skips the
            // sensor logic and the callback.
            Logger.logInfo(TAG, "Invalid audio device selection");
            return ;
        }

        // The proximity sensor only switches between earpiece and speaker when those are the only devices
        if ((this.availableDevices.size() == 2) && (this.availableDevices.contains(AudioDevice.EARPIECE)) && (this.availableDevices.contains(AudioDevice.SPEAKER_PHONE))) {
            if (this.proximitySensor != null) {
                this.proximitySensor.start();
            }
        } else if (this.availableDevices.size() >= 2) {
            if (this.proximitySensor != null) {
                this.proximitySensor.stop();
            }
        } else {
            Logger.logInfo(TAG, "Invalid device list");
        }

        // Logs the choice, then runs the callback directly on the calling thread.
        if (this.stateCallback != null) {
            if (this.selectedDevice == AudioDevice.WIRED_HEADSET) {
                Logger.logDebug(TAG, "AudioDevice -> AudioReceiver");
            }
            else if (this.selectedDevice == AudioDevice.SPEAKER_PHONE) {
                Logger.logDebug(TAG, "AudioDevice -> AudioSpeaker");
            }
            else if (this.selectedDevice == AudioDevice.EARPIECE) {
                Logger.logDebug(TAG, "AudioDevice -> AudioEarphone");
            }
            else if (this.selectedDevice == AudioDevice.BLUETOOTH) {
                Logger.logDebug(TAG, "AudioDevice -> AudioBluetooth");
            }

            this.stateCallback.run();
        }
    }
}
// end of PlayRTCAudioManager.java
