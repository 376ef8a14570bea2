/*
 * Groups the reports as three events in two sets. An implementation serving both API ranges must
 * handle both methods of each event, since one poll calls only one set.
 */
package com.sec.game.gamecast.floatingui;

/**
 * Receives the reports of ProcessTopMonitor. Below Lollipop the plain methods are called, on
 * Lollipop and later the *OverL ones. importance is a RunningAppProcessInfo.IMPORTANCE_* value.
 */
public interface ProcessTopMonitorCallback {
    void onForegroundActivitiesChanged(int pid, int uid, boolean isShow, String name);

    void onImportanceChanged(int pid, int uid, int importance);

    void onProcessDied(int pid, int uid);

    void onForegroundActivitiesChangedOverL(int pid, int uid, boolean isShow, String name);

    void onImportanceChangedOverL(int pid, int uid, int importance);

    void onProcessDiedOverL(int pid, int uid);
}
