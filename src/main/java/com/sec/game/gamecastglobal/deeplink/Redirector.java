/*
 * Static helpers that each start one of the app's screens from the given Activity, some with
 * extras. sendRecordedPage reads the stored "gamelist_current" preference to choose between the
 * home game list and the per-game video list, and then clears the saved video count.
 */
package com.sec.game.gamecastglobal.deeplink;

import android.app.Activity;
import android.content.Intent;

import com.sec.game.gamecast.common.logger.SLog;
import com.sec.game.gamecast.common.model.FloatingSettingData;
import com.sec.game.gamecast.common.utility.CommonUtil;
import com.sec.game.gamecastglobal.activity.GamelistActivity;
import com.sec.game.gamecastglobal.activity.SettingActivity;
import com.sec.game.gamecastglobal.activity.VideolistActivity;
import com.sec.game.gamecastglobal.activity.YoutubeUploadActivity;

public class Redirector {
    public static void sendHomePage(Activity activity) {
        Intent intent = new Intent(activity, GamelistActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        // setFlags replaces any earlier flags with NO_ANIMATION, and addFlags then adds to it.
        // With CLEAR_TOP plus SINGLE_TOP, if a GamelistActivity is already in the task, the
        // activities above it are finished and that instance gets the intent instead of a new one
        // being created.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        activity.startActivity(intent);
    }

    public static void sendSettingPage(Activity activity) {
        Intent intent = new Intent(activity, SettingActivity.class);
        activity.startActivity(intent);
    }

    public static void sendRecordedPage(Activity activity, String packageName, String gameName) {
        // If nothing is stored, the default "gamelist_by_time" applies, so the home page opens.
        // Only some other stored value leads to the video list.
        if (CommonUtil.getSharedPreferenceString(activity,
                "gamelist_current", "gamelist_by_time")
                .equals("gamelist_by_time")) {
            sendHomePage(activity);
        } else {
            Intent playIntent = new Intent(activity, VideolistActivity.class);
            playIntent.putExtra("packagename", packageName);
            playIntent.putExtra("gametitle", gameName);
            // isdeeplink set to true marks this launch as coming from this redirect rather than
            // from the list screens.
            playIntent.putExtra("isdeeplink", true);

            playIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activity.startActivity(playIntent);
            SLog.e("DEEPLINK packageName:" + packageName + " , gameName :" + gameName);
        }

        // Runs after either branch, so the count is cleared whichever screen was opened.
        FloatingSettingData.clearSavedVideoCount(activity.getApplicationContext());
    }

    public static void sendYouTubeUploadPage(Activity activity, String fileName) {
        Intent intent = new Intent(activity, YoutubeUploadActivity.class);
        intent.putExtra("filename", fileName);
        activity.startActivity(intent);
    }
}
