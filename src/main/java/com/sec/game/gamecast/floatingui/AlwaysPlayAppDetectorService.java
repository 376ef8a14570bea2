/*
 * Watches process and foreground changes from ProcessTopMonitor and, when a recordable game comes
 * to the front, binds AlwaysFloatingUiService so it shows a record button for that game. The
 * button is removed again when the game leaves, is covered or dies. Each monitor callback becomes
 * a Message on mTopProcessHandler, and checkTopProcess handles the messages one by one.
 * mExecutedProcessId names the pid that owns the button, and recordablePid and
 * coveredNotRecordablePid remember a game hidden behind another app so it can get its button back.
 * The service also keeps a foreground quick-panel notification whose toggles flip the quick
 * recorder and game booster settings. It ends recording on an incoming call or low battery.
 * onCreate registers the receivers, listeners and monitor, and onDestroy removes most of them.
 */
package com.sec.game.gamecast.floatingui;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.projection.MediaProjection;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.WindowManager;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.ixdeno.gamecastlib.GameCastMgr;
import com.sec.game.gamecast.common.controller.ActivityHandler;
import com.sec.game.gamecast.common.controller.GameCastDBManager;
import com.sec.game.gamecast.common.controller.GamePackageManager;
import com.sec.game.gamecast.common.logger.SLog;
import com.sec.game.gamecast.common.model.FloatingSettingData;
import com.sec.game.gamecast.common.model.SettingData;
import com.sec.game.gamecast.common.ui.Toaster;
import com.sec.game.gamecast.common.utility.CommonUtil;
import com.sec.game.gamecast.common.utility.DeviceUtil;
import com.sec.game.gamecast.floatingui.am.ActivityManagerProxy;
import com.sec.game.gamecast.floatingui.animation.BoostAnimation;
import com.sec.game.gamecast.floatingui.receiver.RecordFloatingReceiver;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AlwaysPlayAppDetectorService extends Service {
    private AlwaysReceiver mReceiver;
    /* Record related variable */
    IntentFilter intentFilter;
    RecordFloatingReceiver recordReceiver;

    private static final String ACTION_QUICK_RECORDER = "com.sec.game.gamecast.global.noti.quickrecoder";
    private static final String ACTION_GAME_BOOSTER = "com.sec.game.gamecast.global.noti.gamebooster";
    private static final String ACTION_THEME_APPLY = "com.samsung.android.theme.themecenter.THEME_APPLY";
    /**
     * Notification id shared by every startForeground call here, so each repost replaces the same
     * quick-panel notification instead of adding a new one.
     */
    private static final int DETECTOR_SERVICE_ID = 3001;
    /**
     * Request code for the recorder toggle; the booster toggle uses this value plus one.
     */
    private static final int INTENT_REQUEST_CODE = 3000;
    /**
     * Built by buildQuickPanelNotification, so the toggle branches of
     * notificationBroadCastReceiver need startForegroundThisPid to have run at least once before
     * they change it.
     */
    private RemoteViews mNotificationView;
    private NotificationManager mNotificationManager;
    private Notification mNotification;
    /**
     * Locale captured in onCreate; onConfigurationChanged compares it by reference to detect a
     * language change.
     */
    private Locale preLocale;

    /**
     * Inclusive threshold: recording stops at 5 percent or lower.
     */
    private static int TARGET_BATTERY_PERCENTAGE = 5;

    /**
     * Local binder returned by onBind, which gives in-process callers direct access to this
     * service instance.
     */
    public class MyBinder extends Binder {
        public AlwaysPlayAppDetectorService getService() {
            return AlwaysPlayAppDetectorService.this;
        }
    }

    /**
     * Sets up the recorded-video receiver and its one-action filter; onCreate calls it only while
     * recordReceiver is null and then registers the pair.
     */
    private void initReceiver() {
        recordReceiver = new RecordFloatingReceiver(this);
        intentFilter = new IntentFilter("com.sec.game.gamecast.broadcast.recorded");
    }


    @Override
    public void onLowMemory() {
        SLog.e("onLowMemory()");
        super.onLowMemory();
    }

    @Override
    public void onTrimMemory(int level) {
        SLog.e("onTrimMemory(" + level + ")");
        super.onTrimMemory(level);
    }

    public AlwaysPlayAppDetectorService() {

    }

    @Override
    public void onCreate() {
        super.onCreate();
        SLog.e("onCreate()");

        // Taken from the system resources, not the service's own, so it reflects the device
        // language at start.
        preLocale = Resources.getSystem().getConfiguration().locale;

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Any preference change calls startAndStopService, so the foreground state follows the
        // recorder and booster settings without a restart.
        sharedPref.registerOnSharedPreferenceChangeListener(mSPrefChangeListener);
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay();
        mReceiver = new AlwaysReceiver();
        IntentFilter inf = new IntentFilter();
        inf.addAction(Intent.ACTION_BATTERY_CHANGED);
        inf.addAction(ACTION_THEME_APPLY);
        inf.addAction(ACTION_PHONE_CALL);
        // Only senders that hold the named permission reach AlwaysReceiver through this filter.
        registerReceiver(mReceiver, inf, "permission.ALLOW_BROADCAST", null);
        IntentFilter noti_inf = new IntentFilter();
        noti_inf.addAction(ACTION_QUICK_RECORDER);
        noti_inf.addAction(ACTION_GAME_BOOSTER);
        noti_inf.addAction("com.sec.game.gamecast.broadcast.removenotification");
        noti_inf.addAction("com.sec.game.gamecast.broadcast.clicknotification");
        // only this app's own notifications send these (the permission is signature-level)
        registerReceiver(notificationBroadCastReceiver, noti_inf, Manifest.permission.INVOKE, null);
        // If the system show-touches setting is on, it is switched off when the service starts.
        if (getShowTouches()) {
            Settings.System.putInt(getApplicationContext().getContentResolver(), "show_touches", 0);
        }

        // Each callback packs its arguments into a Bundle and also puts the pid in arg1 and the
        // event code in what, then posts to mTopProcessHandler, so checkTopProcess handles every
        // event in order on the handler's looper.
        ProcessTopMonitorCallback callback = new ProcessTopMonitorCallback() {
            @Override
            public void onForegroundActivitiesChanged(int pid, int uid, boolean isShow, String name) {
                SLog.d(" onForegroundActivitiesChanged :: ");
                Message msg = new Message();

                Bundle b = new Bundle();
                b.putString("appName", name);
                b.putInt("pid", pid);
                b.putInt("uid", uid);
                b.putBoolean("show", isShow);
                msg.setData(b);
                msg.what = FOREGROUND_ACTIVITY_CHANGED;
                msg.arg1 = pid;
                mTopProcessHandler.sendMessage(msg);
            }

            @Override
            public void onImportanceChanged(int pid, int uid, int importance) {
                SLog.e("");
                final Message msg = new Message();
                Bundle b = new Bundle();
                b.putInt("pid", pid);
                b.putInt("uid", uid);
                b.putInt("importance", importance);
                msg.setData(b);
                msg.what = IMPORTANCE_CHANGED;
                msg.arg1 = pid;
                mTopProcessHandler.sendMessage(msg);

            }

            @Override
            public void onProcessDied(int pid, int uid) {
                SLog.e("");
                final Message msg = new Message();
                Bundle b = new Bundle();
                b.putInt("pid", pid);
                b.putInt("uid", uid);
                msg.setData(b);
                msg.what = PROCESS_DIED;
                msg.arg1 = pid;
                mTopProcessHandler.sendMessage(msg);
            }

            @Override
            public void onForegroundActivitiesChangedOverL(int pid, int uid, boolean isShow, String name) {
                SLog.e(" onForegroundActivitiesChangedOverL :: ");
                Message msg = new Message();

                Bundle b = new Bundle();
                b.putString("appName", name);
                b.putInt("pid", pid);
                b.putInt("uid", uid);
                b.putBoolean("show", isShow);
                msg.setData(b);
                msg.what = FOREGROUND_ACTIVITY_CHANGED_OVERL;
                msg.arg1 = pid;
                mTopProcessHandler.sendMessage(msg);
            }

            @Override
            public void onImportanceChangedOverL(int pid, int uid, int importance) {
                final Message msg = new Message();
                final Bundle b = new Bundle();
                b.putInt("pid", pid);
                b.putInt("uid", uid);
                b.putInt("importance", importance);
                msg.setData(b);
                msg.what = IMPORTANCE_CHANGED_OVERL;
                msg.arg1 = pid;
                mTopProcessHandler.sendMessage(msg);
            }

            @Override
            public void onProcessDiedOverL(int pid, int uid) {
                final Message msg = new Message();
                final Bundle b = new Bundle();
                b.putInt("pid", pid);
                b.putInt("uid", uid);
                msg.setData(b);
                msg.what = PROCESS_DIED_OVERL;
                msg.arg1 = pid;
                mTopProcessHandler.sendMessage(msg);
            }
        };
        // Registered only after the callback object is complete; onDestroy unregisters it.
        ProcessTopMonitor.getInstance().registerProcessMonitor(this, callback);

        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // The RINGING state ends any recording in progress through the bound floating service.
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);

        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Paired with GameCastMgr.release in onDestroy.
        GameCastMgr.initialize(getApplicationContext(), R.drawable.gc_record_watermark);

        if (recordReceiver == null) {
            initReceiver();
        }
        // Registered on every create; onDestroy unregisters it and clears the field.
        registerReceiver(recordReceiver, intentFilter);

        // Creates the shared BoostAnimation instance early; onDestroy releases it.
        BoostAnimation.getInstance(this);

    }

    private static final String TAG = "PROCESS_TOP_MONITOR";

    /**
     * Codes 1 to 3 drive the older path of checkTopProcess and 4 to 6 drive the OverL path.
     * IMPORTANCE_CHANGED_OVERL has no case there, so those messages reach default and change
     * nothing.
     */
    private static final int INVALID_PROCESS_ID = -1;
    private static final int FOREGROUND_ACTIVITY_CHANGED = 1;
    private static final int IMPORTANCE_CHANGED = 2;
    private static final int PROCESS_DIED = 3;
    private static final int FOREGROUND_ACTIVITY_CHANGED_OVERL = 4;
    private static final int IMPORTANCE_CHANGED_OVERL = 5;
    private static final int PROCESS_DIED_OVERL = 6;

    private static final String ACTION_PHONE_CALL = "android.intent.action.PHONE_STATE";

    private String LOG_TAG = "DEV";

    /**
     * Static, so every instance of the service shares this one lock around the start and stop
     * calls in checkTopProcess.
     */
    private static final Object mLock = new Object();

    private static final boolean USE_DELAYED_BIND_SERVICE = false;

    /**
     * Passed by the no-argument stopRecordService; the pid there is only logged.
     */
    private static int NO_PID = -1;

    /**
     * Filled by loadApplicationInfo before binding, then read in onServiceConnected and
     * setMediaProjection to build the record button.
     */
    private Drawable mAppIcon = null;
    private String mAppTitle = null;
    private String mAppPackageName = null;

    private PhoneStateListener phoneStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {

            if (state == TelephonyManager.CALL_STATE_RINGING) {
                if(mFloatingService != null) {
                    mFloatingService.finishRecord();
                }
            }
        }
    };
    /**
     * Pid of a recordable game waiting to get its button back after another app covered it; -1
     * means none.
     */
    private int recordablePid = -1;
    /**
     * Pid of the non-recordable app that covered recordablePid; when that pid later hides, the
     * waiting game is restarted. -1 means none.
     */
    private int coveredNotRecordablePid = -1;
    /**
     * Show flag and pid of the previous OverL foreground event, written at the end of that case
     * and read by the next one.
     */
    private boolean isPreviousActionShow = false;
    private int previousPid = -1;

    private static class GameCastRunningInfo {
        public int pid;
        public boolean isShow;

        public GameCastRunningInfo(int _pid, boolean _isShow) {
            pid = _pid;
            isShow = _isShow;
        }
    }

    /**
     * Pid that currently owns the record button, or INVALID_PROCESS_ID when there is none;
     * startRecordService acts only while it is invalid.
     */
    int mExecutedProcessId = INVALID_PROCESS_ID;
    /**
     * Holds the result of bindService; when true, stopRecordService must call unbindService.
     */
    boolean isFloatingServiceConnected = false;
    private Runnable mFloatingServiceStartCallback = null;
    private Handler mFloatingServiceStartHandler = new Handler();
    private ArrayList<GameCastRunningInfo> mRunningList = new ArrayList<>();

    /**
     * Set on connection and cleared on disconnection, so every use is guarded by a null check.
     */
    private AlwaysFloatingUiService mFloatingService = null;

    /**
     * Still null on the first connect; setMediaProjection passes a real projection directly and
     * does not store it here.
     */
    private MediaProjection mMediaProjection = null;

    /**
     * Runs after startRecordServiceWithBind. By then loadApplicationInfo has set the title,
     * package and icon, and it has converted the icon to a BitmapDrawable, so the casts below
     * hold.
     */
    private ServiceConnection mFloatingServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            SLog.d("onServiceConnected name=" + name + ", GameTitle=" + mAppTitle);
            AlwaysFloatingUiService.MyBinder binder = (AlwaysFloatingUiService.MyBinder) service;
            mFloatingService = binder.getService();

            // From Lollipop on, the button is built with a media projection; older devices use the
            // plain variant.
            if(DeviceUtil.hasLollipop()) {
                mFloatingService.createRecordButtonOverL(mAppTitle, mAppPackageName, ((BitmapDrawable)mAppIcon).getBitmap(), mMediaProjection, true);
            } else {
                mFloatingService.createRecordButton(mAppTitle, mAppPackageName, ((BitmapDrawable)mAppIcon).getBitmap());
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            SLog.d("onServiceDisconnected name=" + name + ", mRecordService=" + mFloatingService);

            if (mFloatingService != null) {
                mFloatingService.closeRecordButton();
                mFloatingService = null;
            }
            isFloatingServiceConnected = false;
        }
    };

    /**
     * Kept in a field because SharedPreferences holds its listeners weakly; a listener kept only
     * in a local could be collected and stop firing.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener mSPrefChangeListener =
            new SharedPreferences.OnSharedPreferenceChangeListener() {
                @Override
                public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                    SLog.e("SKEY_RECORD_ENABLE = " + SettingData.isQuickRecorderOn(getApplicationContext()));

                    startAndStopService();
                }
            };

    /**
     * Handles taps and dismissals of the saved-video notification and the two quick-panel toggles;
     * only the toggle path falls through to startAndStopService.
     */
    private BroadcastReceiver notificationBroadCastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();

            if (action.equals("com.sec.game.gamecast.broadcast.clicknotification")) {
                try {
                    // Restarts the game recorder before opening the recorded-video screen for the
                    // package and title carried by the tap.
                    CommonUtil.restartGameRecorder(context.getApplicationContext());
                    Intent clickintent = ActivityHandler.getActionRecordedIntent(intent.getStringExtra("package"), intent.getStringExtra("title"));
                    // The activity starts through a PendingIntent send; a CanceledException is
                    // only logged.
                    PendingIntent pendingIntent = PendingIntent.getActivity(context.getApplicationContext(), 0, clickintent, 0);
                    pendingIntent.send();

                    // Clearing this flag stops onConfigurationChanged from posting the saved-video
                    // notification again after the user has opened it.
                    CommonUtil.putSharedPreferenceBoolean(context.getApplicationContext(), "notification_count_toastable", false);

                } catch (PendingIntent.CanceledException e) {
                    SLog.e(e.toString());
                }

            } else if (action.equals("com.sec.game.gamecast.broadcast.removenotification")) {
                // A swipe-away clears the same flag, for the same reason.
                CommonUtil.putSharedPreferenceBoolean(context.getApplicationContext(), "notification_count_toastable", false);
            } else {
                if (action.equals(ACTION_QUICK_RECORDER)) {
                    // checkState is the value before the flip, so true means the setting is now
                    // off and the off image and text are shown.
                    boolean checkState = SettingData.isQuickRecorderOn(context);
                    SettingData.setQuickRecorderOn(context, !checkState);
                    if (checkState) {
                        mNotificationView.setImageViewResource(R.id.noti_quick_recoder_check, R.drawable.tw_gallery_btn_check_off);
                        mNotificationView.setTextViewText(R.id.noti_quick_recoder_text, getString(R.string.MIDS_GC_BUTTON_OFF_ABB));
                    } else {
                        mNotificationView.setImageViewResource(R.id.noti_quick_recoder_check, R.drawable.tw_gallery_btn_check_on);
                        mNotificationView.setTextViewText(R.id.noti_quick_recoder_text, getString(R.string.MIDS_GC_BUTTON_ON_ABB));
                    }
                    // Reposting under the same id makes the shade redraw mNotificationView with
                    // the new state.
                    startForeground(DETECTOR_SERVICE_ID, mNotification);


                } else if (action.equals(ACTION_GAME_BOOSTER)) {
                    boolean checkState = SettingData.isGameBoosterOn(context);
                    SettingData.setGameBoosterOn(context, !checkState);
                    if (checkState) {
                        mNotificationView.setImageViewResource(R.id.noti_game_booster_check, R.drawable.tw_gallery_btn_check_off);
                        mNotificationView.setTextViewText(R.id.noti_game_booster_text, getString(R.string.MIDS_GC_BUTTON_OFF_ABB));
                    } else {
                        mNotificationView.setImageViewResource(R.id.noti_game_booster_check, R.drawable.tw_gallery_btn_check_on);
                        mNotificationView.setTextViewText(R.id.noti_game_booster_text, getString(R.string.MIDS_GC_BUTTON_ON_ABB));
                    }
                    startForeground(DETECTOR_SERVICE_ID, mNotification);

                }
                // Runs for any action that reaches this branch; with both features now off the
                // process loses its foreground mark.
                startAndStopService();
            }

        }
    };

    /**
     * Static and holding the service only weakly, so queued messages do not keep a destroyed
     * service alive; a message that arrives after collection is dropped.
     */
    private static class ProcessHandler extends Handler {
        private final WeakReference<AlwaysPlayAppDetectorService> mService;

        private ProcessHandler(AlwaysPlayAppDetectorService service) {
            mService = new WeakReference<AlwaysPlayAppDetectorService>(service);
        }

        @Override
        public void handleMessage(Message message) {
            SLog.d(" handleMessage    :: ");
            AlwaysPlayAppDetectorService service = mService.get();
            if (service != null) {
                service.checkTopProcess(message.arg1, message.what, message);
            }
        }
    }

    private final ProcessHandler mTopProcessHandler = new ProcessHandler(this);
    private final IBinder mBinder = new MyBinder();

    /**
     * Central decision point: for each monitor event it starts or stops the record button and
     * updates the bookkeeping for a game that another app has covered. The pid argument comes from
     * arg1 and the event code from what.
     */
    private void checkTopProcess(int id, int type, Message msg) {

        SLog.d(" checkTopProcess    :: pid=" + id + ", reason=" + type + ", msg=" + msg);


        boolean show, show_over;
        boolean recordable;
        boolean hasRecordButton;


        switch (type) {
            // This path only removes buttons. A different pid coming to the front, or the owner
            // leaving, ends the button; creating one is left to IMPORTANCE_CHANGED.
            case FOREGROUND_ACTIVITY_CHANGED:
                show = msg.getData().getBoolean("show");
                SLog.d("[FOREGROUND_ACTIVITY_CHANGED] pid=" + id + ", show=" + show);
                if (show == true) {
                    if(mExecutedProcessId == INVALID_PROCESS_ID) {
                        SLog.d("mExecuteProcessId == INVALID_PROCESS_ID");
                        return;
                    } else if(id != mExecutedProcessId) {
                        SLog.d("pid!=mExecuteProcessId");
                        stopRecordService(id);
                    }

                } else {
                    if (id == mExecutedProcessId) {
                        SLog.d("pid===mExecuteProcessId");
                        stopRecordService(id);
                    } else {
                    }

                }
                break;
            case IMPORTANCE_CHANGED:
                int importance = msg.getData().getInt("importance");
                // Only FOREGROUND and BACKGROUND importance are acted on; any other level returns
                // without a change.
                switch (importance) {
                    case ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND:
                        show = true;
                        break;
                    case ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND:
                        show = false;
                        break;
                    default:
                        return;
                }
                SLog.e("[IMPORTANCE_CHANGED] pid=" + id + ",  importance=" + importance);

                if (show == true) {
                    synchronized (mLock) {
                        // startRecordService does nothing while a button already exists, so
                        // repeated foreground reports for the same game are harmless.
                        startRecordService(id, type);
                    }
                } else {
                    if (mExecutedProcessId == id) {
                        synchronized (mLock) {
                            stopRecordService(id);
                        }
                    }
                }
                break;
            case PROCESS_DIED:
                SLog.d("[PROCESS_DIED] pid=" + id);
                if (mExecutedProcessId == id) {
                    synchronized (mLock) {
                        stopRecordService(id);
                    }
                }
                break;
            // Example: game A (pid 100) owns the button and non-game B (pid 200) shows. A is saved
            // in recordablePid and B in coveredNotRecordablePid, and the button is removed. When B
            // later hides, the REC OFF branch sees B as the cover and restarts A, then clears both
            // fields.
            case FOREGROUND_ACTIVITY_CHANGED_OVERL:
                hasRecordButton = isRecordButtonCreated();
                show_over = msg.getData().getBoolean("show");
                recordable = isRecordableProcess(id);
                SLog.e("[IMPORTANCE_CHANGED_OVERL] hasRecordButton=" + hasRecordButton + ", pid=" + id + ",  toShow=" + show_over + ", recordable=" + recordable);
                if (hasRecordButton == true) {
                    // Application show is true
                    if (show_over == true) {
                        // A second recordable app showing over the current one leaves the button
                        // as it is.
                        if (recordable == true) {

                            SLog.e("another game started.");
                        } else {
                            // a non-recordable app covers the recorded game; remember both to restart later
                            recordablePid = mExecutedProcessId;
                            coveredNotRecordablePid = id;
                            SLog.e("Save pid for restart: recordable(" + ServiceUtil.getAppPackageNameByPID(this, recordablePid) + ") notRecordable (" + getAppPackageNameByPID(coveredNotRecordablePid) + ")");

                            //stop record current activity
                            stopRecordService(id);
                        }
                    } else {
                        // A recordable app hiding while a button exists removes it, whichever game
                        // owns it.
                        if (recordable == true) {
                            stopRecordService(id);
                        }
                        else{
                            SLog.e("REC ON");

                            SLog.e("Fail through");
                        }
                    }
                } else {
                    SLog.e("REC OFF");
                    SLog.e("isPreviousActionShow(" + isPreviousActionShow + ") && previousPid(" + previousPid + ") != pid(" + id + ")");
                    SLog.e("recordablePId=" + recordablePid);
                    SLog.e("coveredNotRecordablePid=" + coveredNotRecordablePid);
                    // No button exists here, so a showing recordable app may get one, depending on
                    // the cover bookkeeping.
                    if (show_over == true) {
                        if (recordable == true) {
                            if(coveredNotRecordablePid != -1) {
                                // The previous event was a hide from another pid, so this is a
                                // fresh return to a game: start it and forget the old cover.
                                if (isPreviousActionShow == false && previousPid != id) {
                                    synchronized (mLock) {
                                        startRecordService(id, type);
                                    }
                                    recordablePid = -1;
                                    coveredNotRecordablePid = -1;
                                } else {
                                    // Otherwise, if the previous event was a show, that app is
                                    // taken as the new cover, and this game is remembered as the
                                    // one to restore.
                                    if(isPreviousActionShow){
                                        coveredNotRecordablePid = previousPid;
                                    }
                                    recordablePid = id;
                                    synchronized (mLock) {
                                        SLog.e("Fix: startRecordService1");
                                        startRecordService(id, type);
                                    }

                                }
                            }
                            else if (isPreviousActionShow == true){
                                recordablePid = id;
                                coveredNotRecordablePid = previousPid;

                                synchronized (mLock) {
                                    SLog.e("Fix: startRecordService2");
                                    startRecordService(id, type);
                                }
                            }
                            else{
                                synchronized (mLock) {
                                    startRecordService(id, type);
                                }
                                recordablePid = -1;
                                coveredNotRecordablePid = -1;
                            }

                        }
                    } else {
                        if (recordable == true) {
                            // The waiting game itself went to the background, so it is no longer
                            // restored.
                            if (id == recordablePid) {
                                recordablePid = -1;
                            }
                        } else {
                            // A non-recordable app hid. If a game is waiting, it is restarted when
                            // no cover is known or when the hidden app is that cover; a different
                            // non-game hiding changes nothing.
                            if (recordablePid != -1) {
                                if (coveredNotRecordablePid == -1) {
                                    synchronized (mLock) {
                                        startRecordService(recordablePid, type);
                                    }
                                    recordablePid = -1;
                                }
                                else if (id == coveredNotRecordablePid) {
                                    synchronized (mLock) {
                                        startRecordService(recordablePid, type);
                                    }
                                    recordablePid = -1;
                                    coveredNotRecordablePid = -1;
                                }
                            }
                        }
                    }
                }
                // Written for every OverL foreground event, including those that changed nothing,
                // so the next event compares against the latest one.
                isPreviousActionShow = show_over;
                previousPid = id;

                break;
            case PROCESS_DIED_OVERL:
                SLog.d("[PROCESS_DIED_OVERL] pid=" + id);
                // Either the button owner or the game waiting behind a cover died, so the button
                // is removed and all cover state is reset.
                if(id == mExecutedProcessId || id == recordablePid) {
                    synchronized (mLock) {
                        stopRecordService(id);
                    }
                    recordablePid = -1;
                    coveredNotRecordablePid = -1;
                }
            default:
                break;
        }
    }

    /**
     * Maps the pid to its package through ServiceUtil and asks GamePackageManager whether that
     * package is a recordable game.
     */
    private boolean isRecordableProcess(int id) {
        String appName = ServiceUtil.getAppPackageNameByPID(this, id);
        return isRecordableGame(appName);
    }

    /**
     * The button is considered present exactly while a pid is reserved, even before the bind has
     * connected.
     */
    private boolean isRecordButtonCreated() {
        return mExecutedProcessId != INVALID_PROCESS_ID;
    }

    /**
     * Reserves pid as the button owner and binds the floating service; it does nothing if another
     * pid already owns the button. The log labels any code other than FOREGROUND_ACTIVITY_CHANGED
     * as [IMPORTANCE].
     */
    private void startRecordService(int pid, int type) {

        SLog.d("startRecordService " + getAppPackageNameByPID(pid) + " pid=" + pid + ", calledBy=" + (type == FOREGROUND_ACTIVITY_CHANGED ? "[FOREGROUND]" : "[IMPORTANCE]") + ", mExecutedProcessId=" + mExecutedProcessId);

        if (mExecutedProcessId == INVALID_PROCESS_ID) {
            String applicationPackageName = ServiceUtil.getAppPackageNameByPID(this, pid);

            boolean isRecordable = isRecordableGame(applicationPackageName);
            if (isRecordable == false)
            {
                SLog.e("  startRecordService return!! #1 pid=" + pid + ", isRecordable=" + isRecordable + ", apk=" + applicationPackageName);
                return;
            }

            boolean isRecordEnable = SettingData.isQuickRecorderOn(getApplicationContext());

            // Milliseconds since force_execute_time was stored. Example: stored 1500 ms ago gives
            // limit 1500, under 2000, so the start goes ahead even with the quick recorder off.
            // With no stored value the default 0 makes limit the full current time, so this grace
            // never applies.
            long limit = System.currentTimeMillis() - CommonUtil.getSharedPreferenceLong(getApplicationContext(), "force_execute_time", 0);
            // Start is refused only when all three hold: the recorder is off, the force window has
            // passed, and the game was not started from inside the app.
            if ( (isRecordEnable == false && limit >= 2000)
                    && false == SettingData.isInAppStartGame(this)) {
                SLog.e("  startRecordService return!! #2 pid=" + pid + ", isRecordEnable=" + isRecordEnable
                        + ", limit=" + limit);
                return;
            }


            // Reserved before binding, so events that arrive while the bind is pending see a
            // button and do not start a second one.
            mExecutedProcessId = pid;

            loadApplicationInfo(applicationPackageName);

            SLog.i("  startRecordService \uc11c\ube44\uc2a4 START Command! mExecutedProcessId=" + mExecutedProcessId);

            // True only means the bind request was accepted; the button itself appears later in
            // onServiceConnected.
            isFloatingServiceConnected = startRecordServiceWithBind();
            SLog.d("isFloatingServiceConnected  ::  " + isFloatingServiceConnected);
        }
    }


    /**
     * Used by the screen-off path, where no triggering pid exists.
     */
    private void stopRecordService() {
        stopRecordService(NO_PID);
    }

    /**
     * Ends any recording, unbinds, and frees the owner slot; the pid argument is only logged. It
     * returns at once when no button is reserved.
     */
    private void stopRecordService(int pid) {

        SLog.d("stopRecordService app=" + getAppPackageNameByPID(pid) + " pid=" + pid + " mExecutedProcessId=" + mExecutedProcessId);

        if (mExecutedProcessId == INVALID_PROCESS_ID) {
            SLog.i("stopRecordService  mExecutedProcessId is INVALID_PROCESS_ID");
            return;
        }
        Context appContext = getApplicationContext();

        if (mFloatingService != null) {
            mFloatingService.finishRecord();
        }
        SLog.d("isFloatingServiceConnected  ::  " + isFloatingServiceConnected);

        if (isFloatingServiceConnected) {
            // Unbinds on the application context because the bind was made on it; the two calls
            // must use the same context.
            appContext.unbindService(mFloatingServiceConnection);
            isFloatingServiceConnected = false;
        }


        SLog.i("  stopRecordService \uc11c\ube44\uc2a4 \uc885\ub8cc!! mExecutedProcessId=" + mExecutedProcessId);

        mExecutedProcessId = INVALID_PROCESS_ID;
    }

    /**
     * Posts the saved-video notification under id 1 when package and title are non-null, the
     * active flag is set and at least one video is saved. It stores the package and title so
     * onConfigurationChanged can rebuild the notification, then clears the flag so it is posted
     * only once until something sets it again.
     */
    public void setNotifySavedNotification(final String _pkg, final String _title) {
        if (_pkg != null && _title != null) {
            if (SettingData.getNotificationActive(getApplicationContext())) {
                int savedVideoCnt = FloatingSettingData.savedVideoCount(getApplicationContext());
                if (savedVideoCnt >= 1) {
                    mNotificationManager.notify(1, buildNotificationVideoInfo(getApplicationContext(), _pkg, _title, savedVideoCnt));
                    CommonUtil.putSharedPreferenceString(getApplicationContext(), "notification_recorded_pkgname", _pkg);
                    CommonUtil.putSharedPreferenceString(getApplicationContext(), "notification_recorded_pkgtitle", _title);
                    SettingData.setNotificationActive(getApplicationContext(), false);
                }
            }
        }
    }


    private String getAppPackageNameByPID(int pid) {
        return ServiceUtil.getAppPackageNameByPID(this, pid);
    }

    private boolean isRecordableGame(String packageName) {
        GamePackageManager pkgManager = GamePackageManager.getInstance(getApplicationContext());
        boolean isRecordableGame = pkgManager.isRecordableGame(packageName);
        SLog.e("isRecordableGame :" + isRecordableGame + ":" + packageName);
        return isRecordableGame;
    }

    /**
     * Loads the title from the game database and the icon from the package manager; an unknown
     * package falls back to the default activity icon.
     */
    private void loadApplicationInfo(String applicationPackageName) {
        mAppTitle = GameCastDBManager.getGamenameByPackagename(getApplicationContext(),applicationPackageName);
        mAppPackageName = applicationPackageName;
        try {
            mAppIcon = getPackageManager().getApplicationIcon(applicationPackageName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            mAppIcon = getPackageManager().getDefaultActivityIcon();
        }
        // The button takes a bitmap; an adaptive or vector icon is drawn into one.
        if (!(mAppIcon instanceof BitmapDrawable)) {
            // The icon is drawn at its own intrinsic size into an ARGB_8888 bitmap, then wrapped
            // so later code can always take getBitmap().
            Bitmap bitmap = Bitmap.createBitmap(mAppIcon.getIntrinsicWidth(), mAppIcon.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            mAppIcon.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            mAppIcon.draw(canvas);
            mAppIcon = new BitmapDrawable(getResources(), bitmap);
        }

    }

    private boolean startRecordServiceWithBind() {
        // BIND_AUTO_CREATE creates AlwaysFloatingUiService if it is not running and keeps it alive
        // while bound.
        int bindType = Context.BIND_AUTO_CREATE;
        SLog.d("startRecordService bindType=" + bindType);
        return getApplicationContext().bindService(new Intent(getApplicationContext(), AlwaysFloatingUiService.class), mFloatingServiceConnection, bindType);
    }

    /**
     * The process stays in the foreground while either the quick recorder or the game booster is
     * on, and leaves it only when both are off.
     */
    private void startAndStopService() {
        SLog.e("startAndStopService");
        boolean isRecordEnable = SettingData.isQuickRecorderOn(getApplicationContext());
        boolean isBoostEnable = SettingData.isGameBoosterOn(getApplicationContext());
        if ((isRecordEnable == false) && isBoostEnable == false) {
            stopForegroundThisPid();
        } else {
            startForegroundThisPid();

        }
    }

    private void stopForegroundThisPid() {
        Context context = getApplicationContext();
        // Looks up this app's own pid by package name and marks the process as background through
        // the proxy.
        int pid = ActivityManagerProxy.getInstance().getPidFromPackageName(context, getPackageName());
        ActivityManagerProxy.getInstance().setProcessForeground(context, pid, false);
    }

    private void startForegroundThisPid() {
        Context context = getApplicationContext();
        // Marks the process as foreground and then posts a freshly built quick-panel notification
        // under the shared id.
        int pid = ActivityManagerProxy.getInstance().getPidFromPackageName(context, getPackageName());
        ActivityManagerProxy.getInstance().setProcessForeground(context, pid, true);
        startForeground(DETECTOR_SERVICE_ID, buildQuickPanelNotification());
    }

    /**
     * The quick-panel notification: its check images send ACTION_QUICK_RECORDER and
     * ACTION_GAME_BOOSTER to notificationBroadCastReceiver, which flips the setting and updates
     * mNotificationView.
     */
    private Notification buildQuickPanelNotification() {
        boolean isRecordEnable = SettingData.isQuickRecorderOn(getApplicationContext());
        boolean isBoostEnable = SettingData.isGameBoosterOn(getApplicationContext());
        // The view is rebuilt on every call from the current settings, and mNotification is kept
        // so the toggle receiver can repost it after editing the view.
        mNotificationView = new RemoteViews(getPackageName(), R.layout.noti_quick_panel);
        mNotificationView.setImageViewResource(R.id.noti_quick_recoder_check, isRecordEnable ? R.drawable.tw_gallery_btn_check_on : R.drawable.tw_gallery_btn_check_off);
        mNotificationView.setTextViewText(R.id.noti_quick_recoder_text, getString(isRecordEnable ? R.string.MIDS_GC_BUTTON_ON_ABB : R.string.MIDS_GC_BUTTON_OFF_ABB));
        mNotificationView.setImageViewResource(R.id.noti_game_booster_check, isBoostEnable ? R.drawable.tw_gallery_btn_check_on : R.drawable.tw_gallery_btn_check_off);
        mNotificationView.setTextViewText(R.id.noti_game_booster_text, getString(isBoostEnable ? R.string.MIDS_GC_BUTTON_ON_ABB : R.string.MIDS_GC_BUTTON_OFF_ABB));
        mNotificationView.setOnClickPendingIntent(R.id.noti_quick_recoder_check,
                PendingIntent.getBroadcast(getApplicationContext(), INTENT_REQUEST_CODE, new Intent(ACTION_QUICK_RECORDER), 0));
        mNotificationView.setOnClickPendingIntent(R.id.noti_game_booster_check,
                PendingIntent.getBroadcast(getApplicationContext(), INTENT_REQUEST_CODE + 1, new Intent(ACTION_GAME_BOOSTER), 0));

        NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext());
        builder.setSmallIcon(R.drawable.gc_quick_ic);
        builder.setContent(mNotificationView);
        builder.setOngoing(true);
        mNotification = builder.build();
        return mNotification;
    }

    /**
     * Hands the screen-capture consent, given after a tap on the record button, on to the button,
     * which then starts recording at once.
     */
    public void setMediaProjection(MediaProjection mediaProjection) {
        // Ignored until the floating service is connected or when no projection is given; the
        // button is rebuilt with the current app info.
        if (mFloatingService != null && mediaProjection != null) {
            mFloatingService.createRecordButtonOverL(mAppTitle, mAppPackageName, ((BitmapDrawable)mAppIcon).getBitmap(), mediaProjection, true);
        }
    }

    /**
     * Builds the notification that reports saved videos. Example: a count of 1 uses the singular
     * title and text; a count of 3 formats 3 into the plural title. Both PendingIntents use
     * request code 0 but different actions, so they stay separate, and FLAG_UPDATE_CURRENT gives
     * an existing click intent the newest package and title extras.
     */
    private Notification buildNotificationVideoInfo(Context context, String _pkg, String _title, int savedVideoCnt) {
        Intent clickIntent = new Intent("com.sec.game.gamecast.broadcast.clicknotification");
        clickIntent.putExtra("package", _pkg);
        clickIntent.putExtra("title", _title);
        PendingIntent pendingClickIntent = PendingIntent.getBroadcast(context, 0, clickIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        PendingIntent pendingRemoveIntent = PendingIntent.getBroadcast(context, 0, new Intent("com.sec.game.gamecast.broadcast.removenotification"), PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setColor(getResources().getColor(R.color.c_f44545));
        builder.setSmallIcon(R.drawable.gc_quick_ic);
        if (savedVideoCnt == 1) {
            builder.setContentTitle(getResources().getString(R.string.MIDS_GC_TMBODY_VIDEO_SAVED));
            builder.setContentText(getResources().getString(R.string.MIDS_GC_SBODY_CHECK_IT_OUT_IN_GAME_RECORDERPLUS));
        } else {
            builder.setContentTitle(String.format(getResources().getString(R.string.MIDS_GC_TMBODY_PD_VIDEOS_SAVED), savedVideoCnt));
            builder.setContentText(getResources().getString(R.string.MIDS_GC_SBODY_CHECK_THEM_OUT_IN_GAME_RECORDERPLUS));
        }
        builder.setContentIntent(pendingClickIntent);
        builder.setDeleteIntent(pendingRemoveIntent);
        builder.setAutoCancel(true);

        return builder.build();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        SLog.e("onStartCommand(intent=" + intent);
        // Every start, including a system restart with no intent, refreshes the foreground state
        // from the settings.
        startAndStopService();
        if (intent != null && intent.getAction() != null) {
            return super.onStartCommand(intent, flags, startId);
        } else {
            // A null intent or action returns START_STICKY so the system restarts the service
            // after it is killed; otherwise the Service default result is used.
            String intentString = intent == null ? "intent" : "action";
            SLog.e(TAG, intentString + "was null, flags=" + flags + " bits=" + Integer.toBinaryString(flags));
            SLog.e("START_STICKY");
            return Service.START_STICKY;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mReceiver != null) {
            // The call-state listener that AlwaysReceiver creates lazily is removed with
            // LISTEN_NONE before the receiver is dropped.
            if (mReceiver.mCallStateListener != null) {
                ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(mReceiver.mCallStateListener, PhoneStateListener.LISTEN_NONE);
            }
            unregisterReceiver(mReceiver);
            mReceiver = null;
        }
        if (recordReceiver != null) {
            unregisterReceiver(recordReceiver);
            recordReceiver = null;
        }

        // Unregistered with the base context, while registration passed the service itself.
        ProcessTopMonitor.getInstance().unregisterProcessMonitor(getBaseContext());

        GameCastMgr.release();

        BoostAnimation.getInstance(this).release();

    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }


    /**
     * Reads the system show-touches value; a missing setting leaves show at 0 and reports false.
     */
    private boolean getShowTouches() {

        int show = 0;
        try {
            show = android.provider.Settings.System.getInt(getBaseContext().getContentResolver(), "show_touches");

        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        return show != 0;

    }

    /**
     * Handles call, theme, screen and battery broadcasts. mBackupProcessId keeps the button owner
     * across a screen-off so screen-on can restore it.
     */
    private class AlwaysReceiver extends BroadcastReceiver {
        int mBackupProcessId = -1;
        PhoneStateListener mCallStateListener;

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(ACTION_PHONE_CALL)) {

                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

                // one listener for the receiver's life, removed in onDestroy
                if (mCallStateListener == null) tm.listen(mCallStateListener = new PhoneStateListener() {
                    @Override
                    public void onCallStateChanged(int state, String incomingNumber) {
                        super.onCallStateChanged(state, incomingNumber);

                        switch (state) {
                            case TelephonyManager.CALL_STATE_RINGING:
                                SLog.i("Phone Ringing...");
                                if (mFloatingService != null) {
                                    mFloatingService.finishRecord();
                                }
                                break;

                            case TelephonyManager.CALL_STATE_OFFHOOK:
                                break;

                            case TelephonyManager.CALL_STATE_IDLE:
                                break;

                            default:
                                break;
                        }
                    }
                }, PhoneStateListener.LISTEN_CALL_STATE);
            }


            // A theme change closes all tracked activities and reloads the game lists.
            if (action.equals(ACTION_THEME_APPLY)) {
                SLog.e("THEME CHANGE Received");
                ActivityHandler.getInstance().finishAllActivity();
                GamePackageManager.getInstance(getApplicationContext()).refreshGameLists();
            }
            if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                SLog.e("SCREEN OFF");
                // The owner is saved before stopRecordService resets mExecutedProcessId to
                // invalid.
                mBackupProcessId = mExecutedProcessId;
                stopRecordService();
            } else if (Intent.ACTION_SCREEN_ON.equals(action)) {
                SLog.e("SCREEN ON - mBackupProcessId=" + mBackupProcessId);
                // Restores the saved owner through the normal checks; it starts only if no button
                // exists and the game is still recordable.
                startRecordService(mBackupProcessId, FOREGROUND_ACTIVITY_CHANGED);
            }
            if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
                // Battery levels are checked only while a recording is running.
                if (GameCastMgr.isRecording()) {
                    int level = intent.getIntExtra("level", 0);
                    int batteryScale = intent.getIntExtra("scale", 100);
                    // Example: level 4 with scale 100 gives 4, at or under 5, so recording stops
                    // with a toast; level 12 with scale 200 gives 6 and recording continues. A
                    // missing level reads as 0 and counts as low.
                    int percentage = (level * 100) / batteryScale;

                    if (percentage <= TARGET_BATTERY_PERCENTAGE) {
                        Toaster.makeText(context, getString(R.string.MIDS_GC_TPOP_RECORDING_STOPPED_DUE_TO_LOW_BATTERY_RECORDING_SAVED_AUTOMATICALLY), Toast.LENGTH_SHORT).show();
                        if(mFloatingService != null){
                            mFloatingService.finishRecord();
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        SLog.e("onConfigurationChanged" + newConfig);
        // Locales are compared by reference. On a change the foreground notification is dropped
        // and rebuilt so its text uses the new language. The saved-video notification is reposted
        // only while the toastable flag is set, and preLocale is updated only in that branch.
        if (preLocale == null || newConfig.locale != preLocale) {
            //Foreground service release
            stopForeground(true);
            startAndStopService();
            if (CommonUtil.getSharedPreferenceBoolean(getApplicationContext(), "notification_count_toastable", false) == true) {
                CommonUtil.putSharedPreferenceBoolean(getApplicationContext(), "notification_count_active", true);
                setNotifySavedNotification(CommonUtil.getSharedPreferenceString(getApplicationContext(), "notification_recorded_pkgname", null),
                        CommonUtil.getSharedPreferenceString(getApplicationContext(), "notification_recorded_pkgtitle", null));
                preLocale = newConfig.locale;
            }
        }

    }

    public static final boolean isDebug = false;
}
