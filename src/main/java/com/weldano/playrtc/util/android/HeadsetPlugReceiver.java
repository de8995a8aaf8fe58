/*
 * Reacts to headset plug broadcasts for a PlayRTCAudioManager. It sets the manager's wired-headset
 * flag, then asks the manager to rebuild its device list and route audio to a chosen device.
 */
package com.weldano.playrtc.util.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.weldano.playrtc.util.log.Logger;

final class HeadsetPlugReceiver extends BroadcastReceiver {

    final PlayRTCAudioManager manager;

    HeadsetPlugReceiver(PlayRTCAudioManager manager) {
        super();
        this.manager = manager;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        int state = intent.getIntExtra("state", 0);
        int microphone = intent.getIntExtra("microphone", 0);
        String name = intent.getStringExtra("name");

        // The flag is set before the switch so updateAvailableDevices sees the new state. A
        // missing extra reads as 0, and any value other than 1 clears the flag.
        this.manager.wiredHeadsetConnected = state == 1;
        switch (state) {
            case 0:
                // On unplug the route falls back to Bluetooth if it is connected, then to the
                // earpiece if the sensor reports near, and otherwise to the speaker.
                if (this.manager.bluetoothConnected) {
                    this.manager.updateAvailableDevices(PlayRTCAudioManager.AudioDevice.BLUETOOTH);
                }
                else if (this.manager.proximitySensor.isNear()) {
                    this.manager.updateAvailableDevices(PlayRTCAudioManager.AudioDevice.EARPIECE);
                }
                else {
                    this.manager.updateAvailableDevices(PlayRTCAudioManager.AudioDevice.SPEAKER_PHONE);
                }

                break;
            case 1:
                // Skips the rebuild when the headset is already selected, so a repeated plug
                // broadcast does not run routing and the callback again.
                if (this.manager.selectedDevice == PlayRTCAudioManager.AudioDevice.WIRED_HEADSET) {
                    return;
                }

                this.manager.updateAvailableDevices(PlayRTCAudioManager.AudioDevice.WIRED_HEADSET);
                break;
            default:
                Logger.logInfo("PlayRTCAudioManager", "Invalid state");
                break;
        }
    }
}
// end of HeadsetPlugReceiver.java
