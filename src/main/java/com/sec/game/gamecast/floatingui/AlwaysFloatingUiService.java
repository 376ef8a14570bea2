/*
 * A bound service that keeps one GameCastController, which draws a game's floating record button,
 * and passes system broadcasts on to it. onCreate builds the controller before init() registers a
 * receiver for screen, volume, wired and Bluetooth headset, and phone-state broadcasts, and before
 * it starts the booster and analytics reporting. Clients bind, reach the service through MyBinder,
 * and then call createRecordButton to build the controller's button with a game's title, package
 * and icon, and optionally a MediaProjection. Controller calls check isCreated() or isRecording()
 * first. closeRecordButton destroys a created controller and sets the field to null, after which
 * the receiver ignores broadcasts. onDestroy closes the button, unregisters the receiver and stops
 * the phone listener.
 */
package com.sec.game.gamecast.floatingui;

import android.annotation.SuppressLint;
import android.app.Service;
import android.bluetooth.BluetoothHeadset;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.projection.MediaProjection;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.sec.game.gamecast.common.analytics.Analytics;
import com.sec.game.gamecast.common.analytics.AnalyticsUtil;
import com.sec.game.gamecast.common.analytics.GoogleAnalyticsManager;
import com.sec.game.gamecast.common.analytics.TapjoyManager;
import com.sec.game.gamecast.common.logger.SLog;
import com.sec.game.gamecast.common.model.SettingData;
import com.sec.game.gamecast.common.utility.CommonUtil;

/**
 * AlwaysFloatingService는 전역적으로 떠 있는 서비스로 바탕화면에서도 떠있다.
 * 관련한 입력 이벤트가 들어오면, 다른 데이터나 서비스로 전달이 되게 한다.
 */
public class AlwaysFloatingUiService extends Service {

    private static final String LOG_TAG = "JUN";
    private static final boolean isDebug = true;

    // bluetooth headset
    private static final int BLUETOOTH_HEADSET_CONNECT_TIME = 2500;
    /**
     * These four action strings, together with screen on and off, make up the receiver's filter in
     * init(), and FloatingReceiver matches them with equals on getAction().
     */
    private static final String ACTION_PHONE_CALL = "android.intent.action.PHONE_STATE";
    private static final String ACTION_VOLUME_CHANGED = "android.media.VOLUME_CHANGED_ACTION";
    private static final String ACTION_HEADSET_PLUG = "android.intent.action.HEADSET_PLUG";
    private static final String ACTION_BLUETOOTH_HEADSET = "android.bluetooth.headset.profile.action.CONNECTION_STATE_CHANGED";

    public static int MESSAGE_FLOATING_HANDLER_START_REC;

    /**
     * Filled in by onBind from intent extras or by createRecordButton. closeRecordButton recycles
     * the bitmap and sets it to null.
     */
    public Bitmap mIconBitmap = null;
    public String mPkgName = null;
    public String mGameName = null;
    /**
     * Built in onCreate and set to null only by closeRecordButton, and only when it was created.
     * The receiver, the delayed Bluetooth runnable and finishRecord all check it for null.
     */
    private GameCastController mGCController = null;
    private FloatingReceiver mFloatingReceiver = null;
    /**
     * Created on the first phone-state broadcast, so at most one listener is registered; onDestroy
     * unregisters it.
     */
    private PhoneStateListener mCallStateListener = null;
    /**
     * The same binder instance is returned by every onBind call.
     */
    private final IBinder mBinder = new MyBinder();

    private Handler mFloatingHandler;

    public class MyBinder extends Binder {
        /**
         * Package-private, so only classes in this package can get the service instance from the
         * binder.
         */
        AlwaysFloatingUiService getService() {
            return AlwaysFloatingUiService.this;
        }
    }

    /**
     * 	Only called once the first time the service is created.
     */
    @Override
    public void onCreate() {
        SLog.e( "onCreate AlwaysFloatingUiService");
        // The controller exists before init() registers the receiver. Broadcasts that arrive right
        // away therefore find a non-null controller, which at that point is not yet created.
        mGCController = new GameCastController();
        init();
        super.onCreate();
    }
    private void init() {
        SLog.e( "init AlwaysFloatingUiService");
        mFloatingReceiver = new FloatingReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(ACTION_VOLUME_CHANGED);
        filter.addAction(ACTION_HEADSET_PLUG);
        filter.addAction(ACTION_BLUETOOTH_HEADSET);
        filter.addAction(ACTION_PHONE_CALL);
        // Registered on the base context because a receiver must be unregistered from the context
        // it was registered on, and onDestroy does exactly that.
        getBaseContext().registerReceiver(mFloatingReceiver, filter);

        boolean booster = SettingData.isGameBoosterOn(this);
        boolean inapp = SettingData.isInAppStartGame(this);
        // The English analytics name, computed from the current package and title fields. The
        // booster and the ready event below both use it.
        String gameNameEN = AnalyticsUtil.getAnalyticsGameName(this, mPkgName, mGameName);
        // The booster runs when either setting is on. startBoosting can still skip killing
        // processes if enough RAM is free.
        if(booster || inapp )//boost ON/OFF 시
            BoosterMgr.getInstance(this).startBoosting(gameNameEN);

        //Tapjoy 게임시작 
        TapjoyManager.getInstance(this).sendRecordStart(inapp);        
        //google analytics 기록시작
        GoogleAnalyticsManager.getInstance(this).sendEventGoogleTracking(null, Analytics.VALUE_ANALY_CATEGORY_RECORD, Analytics.VALUE_ANALY_EVENT_ENTER, inapp?"앱내게임실행":"앱외게임실행"); 
        
        //Tapjoy 게임부스터 유뮤
        TapjoyManager.getInstance(this).sendRecordReady(gameNameEN, booster);
        //google analytics recording ready 로깅
        GoogleAnalyticsManager.getInstance(this).sendEventGoogleTracking(null, Analytics.VALUE_ANALY_CATEGORY_RECORD, Analytics.VALUE_ANALY_EVENT_READY, gameNameEN, booster?1:0); 
    }

    @Override
    public void onLowMemory() {
        SLog.e( "onLowMemory AlwaysFloatingUiService");
        super.onLowMemory();
    }
    /**
     * onRebind()는 새로운 클라이언트에서 바인드할경우 호출된다.
     */
    @Override
    public void onRebind(Intent intent) {
        SLog.e( "onRebind AlwaysFloatingUiService intent="+intent);
        super.onRebind(intent);
    }

    /**
     * called when a task is removed from the recent tasks list.
     */
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        SLog.e( "onTaskRemoved AlwaysFloatingUiService intent="+rootIntent);
        super.onTaskRemoved(rootIntent);
    }

    /**
     * in onTrimMemory, it can tells you’re running low, and how low.
     */
    @Override
    public void onTrimMemory(int level) {
        SLog.e( "onTrimMemory AlwaysFloatingUiService level="+level);
        super.onTrimMemory(level);
    }

    /**
     * The media projection is passed on to the button; with isDirectRecording it starts recording
     * at once when a projection is given.
     * @param appTitle
     * @param packageName
     * @param bitmap
     * @param mediaProjection
     */
    @SuppressLint("NewApi")
    public void createRecordButtonOverL(String appTitle, String packageName, Bitmap bitmap, MediaProjection mediaProjection, boolean isDirectRecording) {
        // Forwards unchanged to the private overload. The NewApi suppression covers
        // MediaProjection, which exists only from API 21.
        createRecordButton(appTitle, packageName, bitmap, mediaProjection, isDirectRecording);
    }
    public void createRecordButton(String appTitle, String packageName, Bitmap bitmap) {
        // Path with no projection: only the button is built, and no recording is started.
        createRecordButton(appTitle, packageName, bitmap, null, false);
    }

    private void createRecordButton(String appTitle, String packageName, Bitmap bitmap, MediaProjection mediaProjection, boolean isDirectRecording) {
        try {
            SLog.d( "createRecordButton!!!");
            // The copy gives the service its own mutable bitmap, so closeRecordButton can recycle
            // it without touching the caller's. A null bitmap throws here, before any field is
            // set.
            mIconBitmap = bitmap.copy(bitmap.getConfig(), true);
            mPkgName = packageName;
            mGameName = appTitle;

            SLog.e( "createRecordButton #2 mIconImg = " + mIconBitmap + " pkgname = "+mPkgName+ " gn = "+mGameName);
            // The controller is built only once. A later call for another game updates the fields,
            // but the existing controller keeps the data it was created with.
            if(mGCController.isCreated() == false){//처음 진입 할때
                SLog.e( "mGCController.isCreated()");
                mGCController.createController(this, mPkgName, mGameName, mIconBitmap);
            }
            // The projection is handed over even when the controller already existed. Direct
            // recording starts only when a projection is present.
            if (mediaProjection != null) {
                mGCController.setMediaProjection(mediaProjection);
                if (isDirectRecording) {
                    mGCController.startRecordingStartAnimationImmediatelyOverL();
                }
            }
        }catch(NullPointerException e){
            e.printStackTrace();
        }
    }
    
    /**
     * 오버레이 아이콘 제거
     */
    public void closeRecordButton() {
        SLog.e("closeRecordButton AlwaysFloatingUiService ");
        if(mIconBitmap != null) {
            mIconBitmap.recycle();
            mIconBitmap = null;
        }
        // If the controller was never created, the field stays non-null, so a later
        // createRecordButton can still create it.
        if(mGCController != null && mGCController.isCreated()) {
            mGCController.destroyController();      
            mGCController = null;
        }
    }

    public void finishRecord(){
        SLog.e("finishRecord");
        if(mGCController != null && mGCController.isCreated()) {
            // Also reached from the phone listener when a call rings. The guard makes that a no-op
            // when no button exists.
            mGCController.finishRecord();
        }
    }
    /**
     * onDestroy는 더이상 사용되지 않을때 호출된다.
     */
    @Override
    public void onDestroy() {
        SLog.e( "onDestroy AlwaysFloatingUiService ");
        // The controller and bitmap are torn down before the receiver is removed.
        closeRecordButton();
		
        // receiver registered in init(), so unregister here
        if (mFloatingReceiver != null) {
            try {
                getBaseContext().unregisterReceiver(mFloatingReceiver);
            }catch(IllegalArgumentException e){}
        }
        if (mCallStateListener != null) {
            ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(mCallStateListener, PhoneStateListener.LISTEN_NONE);
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        SLog.e( "onBind AlwaysFloatingUiService intent="+intent);
        try{
            // Extras are optional. Without them the fields keep their previous values, and the
            // binder is still returned.
            if(intent.getExtras() != null) {
                mIconBitmap = (Bitmap)intent.getExtras().get("icon");
                mPkgName = (String)intent.getExtras().get("pkgName");
                mGameName = intent.getStringExtra("gameName");
                SLog.e( "onBind intent="+intent+", mIconImg = " + mIconBitmap + " pkgname = "+mPkgName+ " gn = "+mGameName);
            }
        }catch(NullPointerException e){
            e.printStackTrace();
        }
        return mBinder;
    }
    /**
     *  called to inform you of configuration changes that have occurred
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        SLog.e("onConfigurationChanged() called!");
        super.onConfigurationChanged(newConfig);
        //Logic for orientation change here
        if(mGCController != null && mGCController.isCreated() ) {
            changeRecordGuideOrientation(newConfig);
            // The display size is recalculated from the application context before
            // repositionRecButton runs.
            mGCController.calculateDisplaySize(getApplicationContext());
            mGCController.repositionRecButton();
        }
    }

    private void changeRecordGuideOrientation(Configuration newConfig) {
        SLog.e("changeRecordGuideOrientation");
        // The "record_information" preference reads false until it is set elsewhere. While it is
        // false, the first-run record guide is re-oriented on each rotation.
        boolean rInfo = CommonUtil.getSharedPreferenceBoolean(getApplicationContext(), "record_information", false);
        if(rInfo == false) {//최초에만 false
            // Only landscape and portrait are handled; any other orientation value leaves the
            // guides as they are.
            switch(newConfig.orientation){
                case Configuration.ORIENTATION_LANDSCAPE:
                case Configuration.ORIENTATION_PORTRAIT:
                    mGCController.orientationRecordGuide();
                    break;
            }
        }
        // The check-video guide is handled separately from the first-run guide and only while it
        // is showing.
        if (mGCController.isShowingCheckRecordGuide()) {
            switch(newConfig.orientation){
                case Configuration.ORIENTATION_LANDSCAPE:
                case Configuration.ORIENTATION_PORTRAIT:
                    mGCController.orientationRecordCheckVideoGuide();
                    break;
            }
        }
    }

    public void setFloatingHandler(Handler handler) {
        mFloatingHandler = handler;
    }

    // 무선 이어폰, 일반 이어폰 등 오디오 연결 상태에 따른 동작을 정의한다.
    // A. 녹화 중이고, 이어폰이 연결되거나 볼륨이 바뀌면 checkVolumeToast()를 호출한다.
    // B. 녹화 중이고, 블루투스 이어폰의 경우 인식 타이밍 이슈 때문에 딜레이를 주고, 동작한다.(A와 동일)
    private class FloatingReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A null controller means closeRecordButton has destroyed it, so every broadcast is
            // ignored from then on.
            if (mGCController == null) {
                return;
            }
            if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                if(mGCController.isCreated()) {
                    SLog.e("Intent.ACTION_SCREEN_OFF");
                    mGCController.onActionScreen(true);
                }
            } else if(intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
                if(mGCController.isCreated()) {
                    SLog.e("Intent.ACTION_SCREEN_ON");
                    mGCController.onActionScreen(false);
                }
            } else if(intent.getAction().equals(ACTION_VOLUME_CHANGED)) {// 스피커에서 볼륨키 입력되는 경우
                if(mGCController.isRecording()) {// 녹화중인 경우
                    // Both extras default to 0. A key press that does not change the volume, such
                    // as 15 to 15 at the maximum, gives equal values and shows no toast.
                    int curVolume = intent.getIntExtra("android.media.EXTRA_VOLUME_STREAM_VALUE", 0);
                    int prevVolume = intent.getIntExtra("android.media.EXTRA_PREV_VOLUME_STREAM_VALUE", 0);
                    if(curVolume != prevVolume) {
                        if (mGCController.isHeadsetPlugged() == false) { // 헤드셋 Plug 되지 않았음
                            mGCController.checkVolumeToast();
                        }
                    }
                }
            } else if(intent.getAction().equals(ACTION_HEADSET_PLUG)) {//Headset connect/disconntect
                if(mGCController.isRecording()) {// 녹화중인 경우
                    // For this broadcast, "state" is 1 when plugged and 0 when unplugged. A
                    // missing extra defaults to 0 and counts as unplugged.
                    boolean connected = intent.getIntExtra("state", 0) > 0;

                    if (connected == true) {// Headset Plugged
                        mGCController.setHeadsetPlugged(connected);
                        mGCController.checkVolumeToast();
                    } else {// Headset Un-plugged
                        mGCController.setHeadsetPlugged(connected);
                    }
                }
            } else if(intent.getAction().equals(ACTION_BLUETOOTH_HEADSET)) {
                if(mGCController.isRecording()) {// 녹화중인 경우
                    // A missing extra gives -1, which falls through to the default branch and is
                    // ignored.
                    int state = intent.getIntExtra(BluetoothHeadset.EXTRA_STATE, -1);
                    
                    switch(state) {
                        // The runnable fires 2500 ms later on the looper of the thread that
                        // received the broadcast, and does nothing once closeRecordButton has
                        // cleared the controller.
                        case BluetoothHeadset.STATE_CONNECTED :
                            // 블루투스 연결시, 연결 감지에 약간의 딜레이가 존재하여 보완하기 위해 Delay 처리 사용.
                            new Handler().postDelayed(new Runnable() {
            
                                @Override
                                public void run() {
                                    if (mGCController == null) {
                                        return;
                                    }
                                    mGCController.setHeadsetPlugged(true);
                                    mGCController.checkVolumeToast();
                                }
                            }, BLUETOOTH_HEADSET_CONNECT_TIME);
                            break;

                        case BluetoothHeadset.STATE_DISCONNECTED:
                            // A disconnect is applied at once, without the delay used for
                            // connecting.
                            mGCController.setHeadsetPlugged(false);
                            break;

                        default :
                            break;
                    }
                }
            } else if (intent.getAction().equals(ACTION_PHONE_CALL)) {//전화 수신
                // This runs whether or not recording is active. The first phone-state broadcast
                // registers the one listener, which onDestroy removes; only the ringing state ends
                // the recording.
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                // The listener is registered with LISTEN_CALL_STATE, so only call-state changes
                // reach onCallStateChanged.
                if (mCallStateListener == null) tm.listen(mCallStateListener = new PhoneStateListener() {
                    @Override
                    public void onCallStateChanged(int state, String incomingNumber) {
                        super.onCallStateChanged(state, incomingNumber);
                        switch (state) {
                            case TelephonyManager.CALL_STATE_RINGING:
                                finishRecord();
                                break;
                            default:
                                break;
                        }
                    }
                }, PhoneStateListener.LISTEN_CALL_STATE);
            }//intent.getAction()
        }//public void onReceive
    }
}
