/*
 * Static helpers that ask the platform ConnectivityManager whether the device has a usable
 * connection, and of which kind. hasInternet reads the active network and can refuse a roaming
 * one. The other three fetch the network info for one type and compare its state to CONNECTED, and
 * a null info there becomes false through the caught NullPointerException. No state is kept, so
 * the calls can be made in any order.
 */
package com.sec.game.gamecast.common.controller.utility;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public class NetworkConfig {
	// ----------------------------------------------------
	// Network Connection
	// ----------------------------------------------------
	public static boolean hasInternet(Context context, boolean permissionRoaming) {
		boolean isNetworkAvailable = false;
		ConnectivityManager connectMgr = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo info = connectMgr.getActiveNetworkInfo();

		if (info != null) {
			if (info.isConnected()) {
				// Roaming counts only when the caller allows it, and a non-roaming connection
				// counts either way; for example permissionRoaming false with isRoaming true
				// leaves the result false.
				if (permissionRoaming && info.isRoaming()) {
					isNetworkAvailable = true;
				} else if (!info.isRoaming()) {
					isNetworkAvailable = true;
				}
			}
		}

		return isNetworkAvailable;
	}

	public static boolean isMobileConnection(Context context) {
		boolean enabled = false;
		ConnectivityManager connectMgr = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		try {
			NetworkInfo mMobile = connectMgr
					.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

			// getNetworkInfo returns null on a device without this network type; the dereference
			// then throws and the catch turns it into false.
			if (mMobile.getState() == NetworkInfo.State.CONNECTED) {
				enabled = true;
			}
		} catch (NullPointerException npe) {
			enabled = false;
		}

		return enabled;
	}

	public static boolean isWifiConnection(Context context) {
		boolean enabled = false;
		ConnectivityManager connectMgr = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		try {
			NetworkInfo mWifi = connectMgr
					.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

			if (mWifi.getState() == NetworkInfo.State.CONNECTED) {
				enabled = true;
			}
		} catch (NullPointerException npe) {
			enabled = false;
		}

		return enabled;
	}

    public static boolean isLTEConnection(Context context) {
        boolean enabled = false;
        ConnectivityManager connectMgr = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        try {
            NetworkInfo mLTE = connectMgr
                    .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

            // Both conditions must hold, so a connected mobile network on any subtype other than
            // LTE still returns false.
            if (mLTE.getState() == NetworkInfo.State.CONNECTED
                    && mLTE.getSubtype() == TelephonyManager.NETWORK_TYPE_LTE) {
                enabled = true;
            }
        } catch (NullPointerException npe) {
            enabled = false;
        }

        return enabled;
    }}
