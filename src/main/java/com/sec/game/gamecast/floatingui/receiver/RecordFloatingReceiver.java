/*
 * Receives a broadcast carrying a package name and a title, counts one more saved video, and asks
 * the owning service to show a saved-video notification for them. Only an instance built with a
 * context acts; the no-argument instance ignores every broadcast.
 */
package com.sec.game.gamecast.floatingui.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.sec.game.gamecast.common.model.FloatingSettingData;
import com.sec.game.gamecast.floatingui.AlwaysPlayAppDetectorService;

public class RecordFloatingReceiver extends BroadcastReceiver {
    Context mContext;

    public RecordFloatingReceiver(Context applicationContext) {
        mContext = applicationContext;
    }

    @SuppressWarnings("unused")
    public RecordFloatingReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            // Either extra is null when the sender did not include it, and it is passed on as
            // null.
            String pkgName = intent.getStringExtra("package");
            String title = intent.getStringExtra("title");
            if (mContext != null) {
                // The count is raised before the cast below. A context that is not the service
                // therefore still increments it, and then the ClassCastException is printed.
                FloatingSettingData.incrementSavedVideoCount(context);
                ((AlwaysPlayAppDetectorService) mContext).setNotifySavedNotification(pkgName, title);
            }
        } catch (ClassCastException ce) {
            ce.printStackTrace();
        }
    }
}
