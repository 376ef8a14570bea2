/*
 * Reads the profile size straight from SettingData; this class keeps no copy, so each call sees
 * the current setting.
 */
package com.sec.game.gamecast.floatingui;

import android.content.Context;

import com.sec.game.gamecast.common.model.SettingData;

/**
 * The user's profile (camera or image circle) shown while recording.
 */
public class UserProfile {

    /**
     * Size of the profile circle as set by the user, in percent of the default size.
     */
    public static int getSize(Context context) {
        return SettingData.getUserProfileSize(context);
    }
}
