/*
 * Tracks headset connections through a broadcast receiver and sets the recorder's system-audio
 * flag to match. initialize() registers for wired-headset plug events and Bluetooth headset
 * connection changes, and release() unregisters. Both use the context passed to the constructor
 * and do nothing when it is null.
 */
package com.ixdeno.gamecastlib.v2.audio;

import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.ixdeno.gamecastlib.v2.GameCastRecorder;

public class AudioUtil {

    private static final String ACTION_HEADSET_PLUG = "android.intent.action.HEADSET_PLUG";
    private static final String ACTION_BLUETOOTH_HEADSET = "android.bluetooth.headset.profile.action.CONNECTION_STATE_CHANGED";

    private FloatingReceiver mFloatingReceiver = null;
    private final GameCastRecorder mRecorder;
    private Context mContext;


    public AudioUtil(Context context, GameCastRecorder recorder) {
        mContext = context;
        mRecorder = recorder;
    }

    /**
     * The filter is built even without a context, but the receiver is only created and registered
     * when mContext is set.
     */
    private void registerReceiver() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_HEADSET_PLUG);
        intentFilter.addAction(ACTION_BLUETOOTH_HEADSET);
        if (mContext != null) {
            mFloatingReceiver = new FloatingReceiver();
            mContext.registerReceiver(mFloatingReceiver, intentFilter);
        }
    }

    private void unregisterReceiver() {
        if (mContext != null && mFloatingReceiver != null) {
            mContext.unregisterReceiver(mFloatingReceiver);
        }
    }

    public void initialize() {
        registerReceiver();
    }

    public void release() {
        unregisterReceiver();
    }

    private class FloatingReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            if (intent.getAction().equals(ACTION_HEADSET_PLUG)) {
                // The plug broadcast carries state 1 when plugged and 0 when unplugged; a missing
                // extra counts as unplugged.
                boolean isEarPhoneOn = intent.getIntExtra("state", 0) > 0;
                if(isEarPhoneOn)
                    mRecorder.activeSystemAudioRecording();
                else
                    mRecorder.deactiveSystemAudioRecording();
            }
            else if(intent.getAction().equals(ACTION_BLUETOOTH_HEADSET)) {
                // Only connected and disconnected change the flag; intermediate states and a
                // missing extra (-1) leave it unchanged.
                int bluetoothState = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, -1);
                switch (bluetoothState) {
                    case BluetoothProfile.STATE_CONNECTED:
                        mRecorder.activeSystemAudioRecording();
                        break;
                    case BluetoothProfile.STATE_DISCONNECTED:
                        mRecorder.deactiveSystemAudioRecording();
                        break;
                }
            }
        }
    }
}
