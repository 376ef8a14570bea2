/*
 * getRamInfo fills a new ActivityManager.MemoryInfo and returns its availMem. killProcess walks
 * the running app processes and asks ActivityManager to kill the background processes of every
 * package they host, except this app's own package.
 */
package com.sec.game.gamecast.floatingui;

import android.app.ActivityManager;
import android.content.Context;
import android.util.Log;

import java.util.List;

/**
 * Frees memory for a game: reads the available RAM and kills the running background processes of
 * other apps through ActivityManager.killBackgroundProcesses.
 */
public class TaskKiller {
    private static final String TAG = "BoosterLibrary";
    private final Context mContext;
    private final ActivityManager mActivityManager;

    public TaskKiller(Context context) {
        mContext = context;
        mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    }

    /**
     * Available memory in bytes.
     */
    public long getRamInfo() {
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        mActivityManager.getMemoryInfo(memoryInfo);
        return memoryInfo.availMem;
    }

    public void killProcess() {
        List<ActivityManager.RunningAppProcessInfo> processes = mActivityManager.getRunningAppProcesses();
        if (processes == null) {
            return;
        }
        String ownPackage = mContext.getPackageName();
        for (ActivityManager.RunningAppProcessInfo info : processes) {
            // Importance numbers grow as a process matters less, so this skips everything more
            // important than IMPORTANCE_BACKGROUND, such as foreground or visible processes. It
            // also skips entries without a package list.
            if (info.importance < ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND || info.pkgList == null) {
                continue;
            }
            for (String pkg : info.pkgList) {
                // A process can host several packages and each is killed by name. The same package
                // may therefore be requested more than once, while this app's package is never
                // requested.
                if (!pkg.equals(ownPackage)) {
                    Log.d(TAG, "killBackgroundProcesses " + pkg);
                    mActivityManager.killBackgroundProcesses(pkg);
                }
            }
        }
    }
}
