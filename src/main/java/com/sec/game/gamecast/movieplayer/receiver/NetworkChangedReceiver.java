/*
 * BroadcastReceiver that, on a connectivity or Wi-Fi state broadcast, sorts the active network
 * into a NetworkType and passes that type with the broadcast action to an optional listener.
 * onReceive stores the ConnectivityManager that getConnectivityStatus reads, and it keeps a Wi-Fi
 * flag that callers can query through isWifiConnected. The flag is set on a Wi-Fi result and
 * cleared on a mobile or none result.
 */
package com.sec.game.gamecast.movieplayer.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import com.sec.game.gamecast.common.logger.SLog;

public class NetworkChangedReceiver extends BroadcastReceiver {
    /** 네트워크 타입 */
    public enum NetworkType {
        TYPE_MOBILE,
        TYPE_WIFI,
        TYPE_NONE,
        TYPE_NULL
    }

    /** 네트워크 상태를 알려주는 리스너 */
    public interface OnNetworkChangedListener {
        public void onNetworkChanged(NetworkType type, String action);
    }

    /**
     * Assigned only in onReceive; getConnectivityStatus reads it, so that method relies on
     * onReceive having run first.
     */
    private ConnectivityManager connMgr = null;
    private OnNetworkChangedListener mNetChangedListener = null;
    /**
     * Starts false and is changed only in onReceive, so it reflects the last broadcast handled.
     */
    private boolean isWifiConnected = false;

    public boolean isWifiConnected() {
        return isWifiConnected;
    }

    public void setOnNetworkChangedListener(OnNetworkChangedListener listener) {
        mNetChangedListener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        connMgr = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        String action = intent.getAction();

        if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)
                || action.equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
            NetworkType type = getConnectivityStatus(context);

            switch (type) {
                case TYPE_MOBILE: {
                    // The flag is cleared only if it was set, so the disconnect log appears once
                    // per switch from Wi-Fi to mobile.
                    if(isWifiConnected == true) {
                        isWifiConnected = false;
                        SLog.e("Wifi is Disconnected!");
                    }
                }
                break;

                case TYPE_WIFI: {
                    isWifiConnected = true;
                }
                break;

                // This case falls through into default, which only breaks.
                case TYPE_NONE: {
                    isWifiConnected = false;
                }

                default:
                    break;
            }

            // The listener is called on every matching broadcast, even when the type has not
            // changed since the last one.
            if(mNetChangedListener != null) {
                mNetChangedListener.onNetworkChanged(type, action);
            }
        }
    }

    public NetworkType getConnectivityStatus(Context context) {
        NetworkInfo activeNetwork = connMgr.getActiveNetworkInfo();
        if(activeNetwork != null)
        {
            // An active Wi-Fi network returns TYPE_WIFI in every state, and states other than
            // CONNECTED are only logged; for example Wi-Fi in CONNECTING still gives TYPE_WIFI,
            // which sets isWifiConnected to true.
            if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
                if(activeNetwork.getState() == NetworkInfo.State.CONNECTED) {
                    return NetworkType.TYPE_WIFI;
                } else if(activeNetwork.getState() == NetworkInfo.State.CONNECTING) {
                    SLog.d("Wifi CONNECTING");
                } else if(activeNetwork.getState() == NetworkInfo.State.DISCONNECTED) {
                    SLog.d("Wifi DISCONNECTED");
                } else if(activeNetwork.getState() == NetworkInfo.State.DISCONNECTING) {
                    SLog.d("Wifi DISCONNECTING");
                } else if(activeNetwork.getState() == NetworkInfo.State.SUSPENDED) {
                    SLog.d("Wifi SUSPENDED");
                } else if(activeNetwork.getState() == NetworkInfo.State.UNKNOWN) {
                    SLog.d("Wifi UNKNOWN");
                }

                return NetworkType.TYPE_WIFI;
            }

            // An active mobile network returns TYPE_MOBILE in every state; the state is only
            // logged.
            if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
                if(activeNetwork.getState() == NetworkInfo.State.CONNECTED) {
                    SLog.d("Mobile CONNECTED");
                } else if(activeNetwork.getState() == NetworkInfo.State.CONNECTING) {
                    SLog.d("Mobile CONNECTING");
                } else if(activeNetwork.getState() == NetworkInfo.State.DISCONNECTED) {
                    SLog.d("Mobile DISCONNECTED");
                } else if(activeNetwork.getState() == NetworkInfo.State.DISCONNECTING) {
                    SLog.d("Mobile DISCONNECTING");
                } else if(activeNetwork.getState() == NetworkInfo.State.SUSPENDED) {
                    SLog.d("Mobile SUSPENDED");
                } else if(activeNetwork.getState() == NetworkInfo.State.UNKNOWN) {
                    SLog.d("Mobile UNKNOWN");
                }

                return NetworkType.TYPE_MOBILE;
            }

            // Any active network type other than Wi-Fi or mobile is reported as TYPE_NONE.
            return NetworkType.TYPE_NONE;
        } else {
            // With no active network the result is also TYPE_NONE, so the caller cannot tell this
            // case from an unknown network type.
            SLog.d("activeNetwork is null");

            return NetworkType.TYPE_NONE;
        }
    }
}
