/*
 * Keeps one lazily created shared instance that loads the gamecastcommon native library on API 19
 * and later, then asks native code whether the current build is STR, passing the SDK level, and
 * returns false on older releases.
 */
package com.sec.gamecast.gamecastcommon;

import android.os.Build;

public class GameCastCommon {
    private static final String TAG = "GameCastCommon";
    private static GameCastCommon mInstance = null;

    public static GameCastCommon getInstance() {
        if (mInstance == null) {
            mInstance = new GameCastCommon();
        }
        return mInstance;
    }

    private GameCastCommon() {
        // native API should be called after 4.4 version
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            System.loadLibrary("gamecastcommon");
        }
    }

    public boolean isCurrentBinarySTR() {
        // native API should be called after 4.4 version
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Same version check as the constructor, because below API 19 the library is never
            // loaded and the native call could not link.
            return isBinarySTR(Build.VERSION.SDK_INT);
        }
        else {
            return false;
        }
    }

    private native boolean isBinarySTR(int sdk);
}
