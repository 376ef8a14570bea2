/*
 * Forwards any received broadcast to GamelistActivity.checkAfterRecord, but only when the receiver
 * was built with a context. A context that is not a GamelistActivity raises a ClassCastException,
 * which is caught and its stack trace printed.
 */
package com.sec.game.gamecastglobal.activity.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.sec.game.gamecastglobal.activity.GamelistActivity;

public class RecordReceiver extends BroadcastReceiver {

    Context mContext = null;
    public RecordReceiver(Context applicationContext){
        this.mContext = applicationContext;
    }

    public RecordReceiver()
    {

    }

    @Override
    public void onReceive(Context context, Intent intent) {

        try {
            if(mContext != null)
                ((GamelistActivity) mContext).checkAfterRecord();
        } catch (ClassCastException e){
            e.printStackTrace();
        }

    }
}
