/*
 * Converts raw device data into the values used in analytics reports. It resolves an installed
 * app's label in English, converts a byte count to whole megabytes, and formats the current
 * recording resolution and bitrate as a single string.
 */
package com.sec.game.gamecast.common.analytics;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.sec.game.gamecast.common.model.SettingData;

import java.util.Locale;

public class AnalyticsUtil {

    /************************************************************************
     / Google Analytics 게임명 얻기 (for English)
     ************************************************************************/
    public static String getAnalyticsGameName(Context context, String pkgName, String origin) {
        // If the package or its label cannot be resolved, the caller's original title is returned
        // unchanged.
        String gameName = origin;

        PackageManager pm = context.getPackageManager();

        try {
            ApplicationInfo application = pm.getApplicationInfo(pkgName, 0);
            Configuration conf = new Configuration();
            // The other app's Resources are updated to an English locale, so labelRes resolves to
            // its English string whatever the device language.
            conf.locale = new Locale("en");
            Resources res = pm.getResourcesForApplication(pkgName);
            res.updateConfiguration(conf, context.getResources().getDisplayMetrics());
            gameName = res.getString(application.labelRes);
        } catch (Exception e) {
            // falls back to the given title
        }

        return gameName;
    }

    /************************************************************************
     / Google Analytics SIZE 변환
     ************************************************************************/
    private static final long SIZE_PER_KB = 1024;

    public static int getAnalyticsSizeWithMB(long originSize) {
        // Both divisions truncate. For example, 5,000,000 bytes gives 4882 KB, which gives 4 MB,
        // and any size under 1 MB gives 0.
        long kb = (originSize / SIZE_PER_KB);
        long mb = kb/SIZE_PER_KB;
        return (int)mb;
    }

    /************************************************************************
     / Google Analytics 녹화설정 정보
     ************************************************************************/
    public static String getAnalyticsRecordingOption(Context ctx) {
        String resolution = SettingData.getResolution(ctx);
        String bitrate = SettingData.getBitrateString(ctx);

        // The result is the resolution and bitrate joined by "-", with "(Auto)" appended when the
        // bitrate is set to automatic.
        if( SettingData.isBitrateAuto(ctx) ) {
            return resolution+"-"+bitrate+"(Auto)";
        }else{
            return resolution+"-"+bitrate;
        }
    }
}
