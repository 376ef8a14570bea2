/*
 * Obtains the user's screen-capture consent for AlwaysPlayAppDetectorService and then closes. On
 * start it binds to the service and opens the system consent screen. When the result comes back,
 * it is passed to MediaProjectionGetter. If the binding is already live and the user agreed, a
 * projection built from that consent is given to the service. Stopping unbinds and finishes, so
 * the activity lasts for a single consent round, and a process id from the launch intent is kept
 * across recreation through the saved instance state.
 */
package com.sec.game.gamecast.floatingui.view.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.WindowManager;

import com.ixdeno.gamecastlib.mediaprojection.MediaProjectionGetter;
import com.sec.game.gamecast.common.logger.SLog;
import com.sec.game.gamecast.floatingui.AlwaysPlayAppDetectorService;

@SuppressLint("NewApi")
public class Permission extends Activity {
    private static final String TAG = "GameCastLib_Lollipop";
    public static final String SAVE_EXECUTEED_PID = "SAVE_EXECUTEED_PID";

    /**
     * Looked up once in onCreate; onStart needs it already set to build the consent intent.
     */
    private MediaProjectionManager projectionManager;
    private MediaProjection mMediaProjection;
    AlwaysPlayAppDetectorService mService;
    /**
     * Set true only in onServiceConnected and cleared on disconnect or unbind; it guards both the
     * use of mService and the unbindService call.
     */
    boolean mBound = false;
    /**
     * -1 means no id was supplied, and both the intent read and the restore treat -1 as absent.
     */
    private int mSaveExecutedProcessId = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.i(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        // Clearing the dim flag keeps whatever is behind this activity undarkened while consent is
        // pending.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        Intent intent = getIntent();
        if (null != intent) {
            mSaveExecutedProcessId = intent.getIntExtra(SAVE_EXECUTEED_PID, -1);
            SLog.d("mSaveExecutedProcessId : " + mSaveExecutedProcessId);
        }
        // The string is the value of Context.MEDIA_PROJECTION_SERVICE.
        projectionManager = (MediaProjectionManager) getSystemService("media_projection");
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        int savedPid = savedInstanceState.getInt(SAVE_EXECUTEED_PID, -1);
        // A missing key yields -1, which leaves the id read from the intent in onCreate in place;
        // for example, an intent id of 1234 with no saved key stays 1234.
        if (savedPid != -1) {
            mSaveExecutedProcessId = savedPid;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(SAVE_EXECUTEED_PID, mSaveExecutedProcessId);
    }

    public Permission() {
        super();
    }

    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            Log.i(TAG, "onServiceConnected, className :" + className);
            AlwaysPlayAppDetectorService.MyBinder binder = (AlwaysPlayAppDetectorService.MyBinder) service;
            mService = binder.getService();
            mBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            Log.i(TAG, "onServiceDisconnected, arg0 :" + arg0);
            mBound = false;
        }
    };

    @Override
    protected void onStart() {
        Intent intent = new Intent(this, AlwaysPlayAppDetectorService.class);
        // BIND_AUTO_CREATE creates the service if needed, but the connection arrives
        // asynchronously, so mService may still be unset when the consent result comes back.
        bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
        // Request code 100 is the only code onActivityResult acts on.
        startActivityForResult(projectionManager.createScreenCaptureIntent(), 100);

        super.onStart();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i(TAG, "onActivityResult, requestCode :" + requestCode + ", resultCode :" + resultCode);
        if (requestCode == 100) {
            // The consent is handed on; MediaProjectionGetter makes the projections from it.
            MediaProjectionGetter.setScreenCaptureResult(resultCode, data);
            // The button whose tap asked for the consent starts recording with it.
            if (mBound && resultCode == RESULT_OK) {
                // When the connection has not completed yet, only MediaProjectionGetter keeps the
                // consent and the service receives no projection.
                mMediaProjection = MediaProjectionGetter.getMediaProjection(this, true);
                mService.setMediaProjection(mMediaProjection);
            }
            // Runs for every result with code 100, including a refusal, so the activity always
            // closes after one answer.
            finish();
        }
    }

    @Override
    protected void onResume() {
        Log.i(TAG, "onResume");
        super.onResume();
    }

    @Override
    protected void onPause() {
        Log.i(TAG, "onPause");
        super.onPause();
    }

    @Override
    protected void onStop() {
        // The mBound check skips unbinding when no connection was made and stops a second unbind
        // after a disconnect.
        if (mBound) {
            unbindService(mConnection);
            mBound = false;
        }
        // Finishing here keeps the activity from surviving once it is no longer visible.
        finish();
        super.onStop();
    }
}
