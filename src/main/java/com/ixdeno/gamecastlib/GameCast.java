/*
 * Loads one native capture library matched to the running API level and exposes the record calls
 * as native methods. getInstance creates the single object lazily, and the constructor does the
 * loading, so the native methods are bound only after that first call. Levels 16 to 19, 21 and 22
 * load a library, with level 19 split further by GameCastCommon's isCurrentBinarySTR. Any other
 * level only logs.
 */
package com.ixdeno.gamecastlib;

import android.os.Build;
import android.util.Log;

import com.sec.gamecast.gamecastcommon.GameCastCommon;

class GameCast {

	// /////////////////////////////////Singleton
	// ////////////////////////////////////////////////

	private static GameCast mInstance = null;

	private static String TAG = "GameCast";

	/**
	 * Gets the instance.
	 * 
	 * @return GameCast reference
	 */
	public static synchronized GameCast getInstance() {
		// Only an Exception from construction is caught, leaving mInstance null so null is
		// returned. Errors, such as the UnsatisfiedLinkError that loadLibrary throws when a
		// library is missing, propagate to the caller.
		try {
			if (mInstance == null) {
				mInstance = new GameCast();
			}
		} catch (Exception e) {
		}
		return mInstance;
	}

	private GameCast() {

		Log.i(TAG, "load GameCast PDK Library");

		int sdkVer = Build.VERSION.SDK_INT;
		switch (sdkVer) {
		case 16:
			System.loadLibrary("gamecast16");
			Log.i(TAG, "JB1 Library");
			break;
		case 17:
			System.loadLibrary("gamecast17");
			Log.i(TAG, "JB2 Library");
			break;
		case 18:
			System.loadLibrary("gamecast18");
			Log.i(TAG, "JB3 Library");
			break;
		case 19:
			if (GameCastCommon.getInstance().isCurrentBinarySTR()) {
				Log.i(TAG, "Kitkat(STR) Library");
				System.loadLibrary("gamecast19_str");
			} else {
				Log.i(TAG, "Kitkat(COM) Library");
				System.loadLibrary("gamecast19_com");
			}
			Log.i(TAG, "Kitkat Library");
			break;
		case 21:
			System.loadLibrary("gamecast21");
			Log.i(TAG, "Lollipop Library");
			break;
		case 22:
			System.loadLibrary("gamecast22");
			Log.i(TAG, "LollipopMR Library");
			break;
		// There is no case for 20 or for anything above 22, so those levels load nothing.
		default:
			Log.i(TAG, sdkVer + "sdk version is not supported.");
		}
	}

	// /////////////////////////////////////////////////////////////////////////////
	// /////////////////////////////////JNI Methods
	// ////////////////////////////////////////

	public native int startRecord(String[] cmdLine);

	public native boolean stopRecord();

	public native boolean setIntegrateAudio(boolean isIntegrate);
}
