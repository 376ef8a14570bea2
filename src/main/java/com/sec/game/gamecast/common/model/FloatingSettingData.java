/*
 * Keeps a saved-video counter in shared preferences under the key "notification_video_count"; it
 * is read, reset to 0 and incremented through CommonUtil.
 */
package com.sec.game.gamecast.common.model;

import android.content.Context;

import com.sec.game.gamecast.common.utility.CommonUtil;

public class FloatingSettingData {
    
    public static int savedVideoCount(Context context){
        return CommonUtil.getSharedPreferenceInt(context, "notification_video_count", 0);
    }

    public static void clearSavedVideoCount(Context context){
        CommonUtil.putSharedPreferenceInt(context, "notification_video_count", 0);
    }
    
    /**
     * Adds one through a separate read and then a write of the preference value.
     */
    public static void incrementSavedVideoCount(Context context){
        int count = savedVideoCount(context);
        count++;
        CommonUtil.putSharedPreferenceInt(context, "notification_video_count", count);       
    }
}
