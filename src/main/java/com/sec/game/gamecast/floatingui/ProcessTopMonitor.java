/*
 * Polls the running app processes once a second on the main thread and turns each snapshot into
 * callback reports by comparing it with the previous one. registerProcessMonitor stores the
 * ActivityManager and the callback, clears the saved state and posts mPollRunnable at once. The
 * runnable calls poll and reposts itself only while a callback is set, so unregisterProcessMonitor
 * ends the chain both by removing the pending post and by clearing mCallback. poll reports
 * vanished processes first, then new or changed importance, then a change of the process in front,
 * and keeps mLastProcesses and mTopPid for the next round.
 */
package com.sec.game.gamecast.floatingui;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

import java.util.List;

/**
 * Watches which app process is in front. It polls the running app processes and their importance
 * from ActivityManager on the main thread and reports to the registered callback: processes gone
 * since the last poll, changed importance, and the process in front (the old one hidden, then the
 * new one shown).
 */
public class ProcessTopMonitor {
    /**
     * Interval between polls; each poll fetches the whole process list again.
     */
    private static final int POLL_PERIOD_MS = 1000;
    private static final int NO_PID = -1;

    private static ProcessTopMonitor mInstance;

    /**
     * Bound to the main looper, so poll and every callback run on the main thread whatever thread
     * registers.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private ActivityManager mActivityManager;
    private ProcessTopMonitorCallback mCallback;
    /**
     * Last snapshot keyed by pid. It is empty after registering, so the first poll reports every
     * process as an importance change and none as died.
     */
    private SparseArray<RunningAppProcessInfo> mLastProcesses = new SparseArray<>();
    /**
     * pid found in front by the last poll, or NO_PID when there was none.
     */
    private int mTopPid = NO_PID;

    public static synchronized ProcessTopMonitor getInstance() {
        if (mInstance == null) {
            mInstance = new ProcessTopMonitor();
        }
        return mInstance;
    }

    private ProcessTopMonitor() {
    }

    public void registerProcessMonitor(Context context, ProcessTopMonitorCallback callback) {
        // Drops a pending poll so that a second registration does not start a second chain of
        // polls.
        mHandler.removeCallbacks(mPollRunnable);
        mActivityManager = (ActivityManager) context.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        mCallback = callback;
        mLastProcesses = new SparseArray<>();
        mTopPid = NO_PID;
        // The first poll runs as soon as the main thread is free, not a period later.
        mHandler.post(mPollRunnable);
    }

    public void unregisterProcessMonitor(Context context) {
        mHandler.removeCallbacks(mPollRunnable);
        mCallback = null;
        mLastProcesses = new SparseArray<>();
        mTopPid = NO_PID;
    }

    private final Runnable mPollRunnable = new Runnable() {
        @Override
        public void run() {
            poll();
            // After unregistering, mCallback is null and the chain ends here instead of being
            // posted again.
            if (mCallback != null) {
                mHandler.postDelayed(this, POLL_PERIOD_MS);
            }
        }
    };

    private void poll() {
        ProcessTopMonitorCallback callback = mCallback;
        if (callback == null) {
            return;
        }
        // Decides between the plain and the *OverL callback methods for every report of this poll.
        boolean overL = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;

        SparseArray<RunningAppProcessInfo> current = new SparseArray<>();
        int topPid = NO_PID;
        List<RunningAppProcessInfo> processes = mActivityManager.getRunningAppProcesses();
        if (processes != null) {
            for (RunningAppProcessInfo info : processes) {
                current.put(info.pid, info);
                // Only the first foreground process in list order counts as the one in front;
                // other foreground processes are still reported through their importance.
                if (topPid == NO_PID && info.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    topPid = info.pid;
                }
            }
        }

        for (int i = 0; i < mLastProcesses.size(); i++) {
            RunningAppProcessInfo last = mLastProcesses.valueAt(i);
            // A pid missing from the new list counts as died; its uid comes from the old snapshot.
            if (current.get(last.pid) == null) {
                if (overL) {
                    callback.onProcessDiedOverL(last.pid, last.uid);
                } else {
                    callback.onProcessDied(last.pid, last.uid);
                }
            }
        }

        for (int i = 0; i < current.size(); i++) {
            RunningAppProcessInfo info = current.valueAt(i);
            RunningAppProcessInfo last = mLastProcesses.get(info.pid);
            // A pid not in the old snapshot counts as changed, so a new process is always reported
            // with its importance.
            if (last == null || last.importance != info.importance) {
                if (overL) {
                    callback.onImportanceChangedOverL(info.pid, info.uid, info.importance);
                } else {
                    callback.onImportanceChanged(info.pid, info.uid, info.importance);
                }
            }
        }

        if (topPid != mTopPid) {
            // The old top is reported hidden only while it still runs; if it died it gets only the
            // died report. Example: top moves from pid 100 to 200, giving hide 100 and then show
            // 200; from 100 to none gives only hide 100.
            RunningAppProcessInfo hidden = current.get(mTopPid);
            if (hidden != null) {
                reportForeground(callback, overL, hidden, false);
            }
            // current.get(topPid) is non-null here because topPid was taken from current.
            if (topPid != NO_PID) {
                reportForeground(callback, overL, current.get(topPid), true);
            }
            mTopPid = topPid;
        }
        mLastProcesses = current;
    }

    private void reportForeground(ProcessTopMonitorCallback callback, boolean overL, RunningAppProcessInfo info, boolean isShow) {
        if (overL) {
            callback.onForegroundActivitiesChangedOverL(info.pid, info.uid, isShow, info.processName);
        } else {
            callback.onForegroundActivitiesChanged(info.pid, info.uid, isShow, info.processName);
        }
    }
}
