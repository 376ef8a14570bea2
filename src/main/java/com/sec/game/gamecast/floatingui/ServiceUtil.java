/*
 * Finds a process name by a linear search of ActivityManager's running app processes, returning
 * the first entry whose pid matches. A missing ActivityManager, a null list and no match all give
 * the same empty string, so callers cannot tell these cases apart.
 */
package com.sec.game.gamecast.floatingui;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public class ServiceUtil {

    /**
     * Process name of the running app process with this pid (an app's main process is named after
     * its package), or "" when none is found.
     */
    public static String getAppPackageNameByPID(Context context, int pid) {
        ActivityManager am = (ActivityManager) context.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return "";
        }
        List<ActivityManager.RunningAppProcessInfo> processInfo = am.getRunningAppProcesses();


        if (processInfo != null) {
            for (ActivityManager.RunningAppProcessInfo appProcess : processInfo) {
                if (appProcess.pid == pid) {
                    return appProcess.processName;
                }
            }
        }
        return "";
    }
}
