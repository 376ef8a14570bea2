/*
 * Full-screen activity that hosts a GameCastVideoPlayerFragment and plays one video from the file
 * name, URI, title and start position it was given. onCreate fills those fields from intent extras
 * or saved state, builds the fragment from them, binds itself as the fragment's listener and
 * commits the fragment into the layout; onAttachedToWindow then prepares it. A registered
 * broadcast receiver pauses playback on a ringing call, screen off or headset unplug, and onResume
 * pauses it when a call is already in progress. The playback position is saved on instance-state
 * save and used as the start point after recreation.
 */
package com.sec.game.gamecast.movieplayer;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.sec.game.gamecast.common.controller.ActivityHandler;
import com.sec.game.gamecast.common.ui.Toaster;
import com.sec.game.gamecast.common.utility.CommonUtil;
import com.sec.game.gamecast.movieplayer.fragment.GameCastVideoPlayerFragment;
import com.sec.game.gamecast.view.activity.TrimVideoActivity;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * 게임캐스트의 동영상 플레이어
 */
public class GameVideoPlayerActivity extends Activity implements GameCastVideoPlayerFragment.OnGameCastVideoPlayControllerListener {
    /**
     * 전화가 때문에 멈출 때 일시정지 전화 등의 이유로
     */
    VideoPlayerBroadcastReceiver mPcr = null;
    /**
     * 파일의 이름, 예) 동영상 짤2.mp4
     */
    private String filename;
    /**
     * 재생되는 동영상의 경로
     */
    private String uriPath;
    /**
     * 시작 재생 위치
     */
    private int seektime;
    /**
     * 컨트롤러가 표시되어 있는지 유무
     */
    private boolean isShownController;
    /**
     * 현재 재생위치
     */
    private int mCurrentPositionOnPause;
    /**
     * 재생되는 비디오의 레이아웃
     */
    private GameCastVideoPlayerFragment videoPlayer;
    /**
     * 화면 회전
     */
    private int mCurrentOrientation = 0;
    /**
     * 파일의 이름. wildfire.mp4 => wildfire
     */
    private String gameTitle;
    /**
     * Watches the call state. Registered on the first phone state broadcast, removed in onDestroy.
     */
    private PhoneStateListener mPhoneStateListener = null;


    /**
     * Fields must be filled before the fragment is created, because its constructor takes
     * isShownController and its start position comes from seektime or mCurrentPositionOnPause.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Registered with ActivityHandler here and removed at the end of onDestroy, so the two
        // calls stay paired over the activity's life.
        ActivityHandler.getInstance().addActivity(this);

        // Sets the default font for Calligraphy, which takes effect through the context wrapped in
        // attachBaseContext.
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/Roboto-Regular.ttf")
                .setFontAttrId(R.attr.fontPath)
                .build()
        );
        // The platform requires window features to be requested before setContentView adds
        // content, so this order must stay.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_gamevideo_player);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Intent extras are read only on a fresh start. On recreation the fields come from
        // onRestoreInstanceState instead, called here already because the fragment below is built
        // from them (the framework calls it again only after onStart).
        if( savedInstanceState == null ) {
            _initialize();
        } else {
            onRestoreInstanceState(savedInstanceState);
        }


        // The receiver listens for phone state, screen off and headset plug; it is unregistered in
        // onDestroy.
        IntentFilter iF = new IntentFilter();
        iF.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        iF.addAction(Intent.ACTION_SCREEN_OFF);
        iF.addAction(Intent.ACTION_HEADSET_PLUG);

        mPcr = new VideoPlayerBroadcastReceiver();
        registerReceiver(mPcr, iF);

        // Kept so onConfigurationChanged can tell an orientation change from other configuration
        // changes.
        mCurrentOrientation = getResources().getConfiguration().orientation;

        // videoPlayer is assigned only here, so on a new activity instance this branch builds the
        // fragment.
        if( videoPlayer == null ) {
            videoPlayer = new GameCastVideoPlayerFragment( isShownController );
            // A fresh start begins at the intent's start position, a recreation at the position
            // saved at pause.
            videoPlayer.seekTo(savedInstanceState == null ? seektime : mCurrentPositionOnPause);
        }

        // The listener is set before _updateViews commits the fragment, so callbacks reach this
        // activity from the start.
        _bindingListeners();

        _updateViews();
    }

    @Override
    protected void onDestroy() {
        if( mPcr != null ) {
            unregisterReceiver(mPcr);
        }
        // Stops call-state callbacks, which use videoPlayer, once the activity is gone.
        if( mPhoneStateListener != null ) {
            ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
        }
        super.onDestroy();

        ActivityHandler.getInstance().removeActivity(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }


    @Override
    protected void onResume() {
        super.onResume();

        // A call already in progress on return asks the fragment to pause and shows a toast
        // instead of playing.
        if (CommonUtil.isPhoneCalling(this)) {
            videoPlayer.setRequestPause();
            Toaster.makeText(this, R.string.MIDS_GC_TPOP_UNABLE_TO_PLAY_VIDEO_DURING_CALLS, Toast.LENGTH_LONG).show();
            return;
        }

    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // A real rotation only records the new orientation and the activity keeps running; a
        // handled change that keeps the same orientation closes it and calls
        // CommonUtil.restartGameRecorder.
        if( mCurrentOrientation != newConfig.orientation ) {
            mCurrentOrientation = newConfig.orientation;

        } else {
            // 방향이 그대로인 구성 변경이면 종료 후 재 시작 해줍니다.
            finish();
            CommonUtil.restartGameRecorder(getBaseContext());

        }
    }

    /**
     * Keys must match onRestoreInstanceState; "time" stores the fragment's position on pause and
     * becomes the start point after recreation.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putString("filename", filename);
        outState.putString("uriPath", uriPath);
        outState.putString("gameTitle", gameTitle);
        outState.putInt("seektime", seektime);
        outState.putBoolean("isShownController", isShownController);
        outState.putInt("time", videoPlayer.getCurrentPositionOnPause());
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        filename = savedInstanceState.getString("filename");
        uriPath = savedInstanceState.getString("uriPath");
        gameTitle = savedInstanceState.getString("gameTitle");
        seektime = savedInstanceState.getInt("seektime", 0);
        // The controller defaults to shown, which matches the intent default used in _initialize.
        isShownController = savedInstanceState.getBoolean("isShownController", true);
        mCurrentPositionOnPause = savedInstanceState.getInt("time", 0);
    }


    /**
     * Missing extras fall back to a start position of 0 and a shown controller.
     */
    private void _initialize() {
        filename = getIntent().getStringExtra("filename");
        /** 예) 팩토리지온라인_20140128085425_동영상 편집.mp4 => 동영상 편집 */
        gameTitle = getIntent().getStringExtra("filename_trim");
        uriPath = getIntent().getStringExtra("video_uri");
        seektime = getIntent().getIntExtra("current_position", 0);
        isShownController = getIntent().getBooleanExtra("is_shown_controller", true);
    }

    private void _bindingListeners() {
        videoPlayer.setOnGameCastVideoPlayControllerListener(this);
    }

    /**
     * URL and title are set before the commit, so the fragment has them when it is attached to the
     * game_cast_video_player container.
     */
    private void _updateViews() {
        videoPlayer.setUrl(uriPath);
        videoPlayer.setGameTitle(gameTitle);
        getFragmentManager().beginTransaction().replace(R.id.game_cast_video_player, videoPlayer).commit();

    }

    @Override
    public void onAttachedToWindow() {
        // The null check covers a window attach that comes before the fragment exists.
        if( videoPlayer != null ) {
            videoPlayer.prepare();
            videoPlayer.updateLayout();
        }

        super.onAttachedToWindow();
    }


    @Override
    public void onVisibilityController(int visible) {

    }

    /**
     * The isFullScreen flag is ignored; each call toggles or releases the orientation in
     * changeVideoRotation.
     */
    @Override
    public void onChangeScreenMode(boolean isFullScreen) {
        changeVideoRotation();
    }

    @Override
    public void onChangePlayState(int state) {

    }

    /**
     * With auto-rotate off (setting 0) the requested orientation toggles: landscape becomes
     * portrait, and anything else, such as portrait, becomes landscape. With auto-rotate on, the
     * orientation is handed back to the user's sensor setting through SCREEN_ORIENTATION_USER.
     */
    private void changeVideoRotation( ) {
        int rot = Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
        if( rot == 0 ) {
            if( getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE ) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

            }
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only TrimVideoActivity.RESULT_TRIMMED closes the player; any other result leaves it
        // open.
        if( resultCode == TrimVideoActivity.RESULT_TRIMMED ) {
            finish();

        }
    }

    /**
     * Inner class so it can reach videoPlayer and mPhoneStateListener of the enclosing activity.
     */
    private class VideoPlayerBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // Only a ringing call pauses playback. Off-hook and idle change nothing, so playback
            // is never resumed here. One listener is registered, on the first broadcast.
            if(action.equals(TelephonyManager.ACTION_PHONE_STATE_CHANGED) && mPhoneStateListener == null) {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                tm.listen(mPhoneStateListener = new PhoneStateListener() {
                    @Override
                    public void onCallStateChanged(int state, String incomingNumber) {
                        super.onCallStateChanged(state, incomingNumber);

                        if( videoPlayer == null ) {
                            return;
                        }

                        switch(state) {
                            case TelephonyManager.CALL_STATE_RINGING:
                                if( videoPlayer.isPlaying() ) {
                                    videoPlayer.pause();
                                }
                                break;
                            case TelephonyManager.CALL_STATE_OFFHOOK:
                                break;
                            case TelephonyManager.CALL_STATE_IDLE:
                                break;
                        }
                    }
                }, PhoneStateListener.LISTEN_CALL_STATE);
            }

            // Turning the screen off pauses a playing video; turning it back on does not resume
            // it.
            if( action.equals(Intent.ACTION_SCREEN_OFF) ) {
                if( videoPlayer.isPlaying() ) {
                    videoPlayer.pause();
                }
            }

            if( action.equals(Intent.ACTION_HEADSET_PLUG) ) {
                // The headset extra "state" is above 0 when plugged, so state 0 during playback
                // pauses it and state 1 changes nothing.
                boolean isHeadsetPlugged = (intent.getIntExtra("state", 0) > 0) ? true : false;
                if((isHeadsetPlugged == false) && (videoPlayer.isPlaying() == true)) {
                    videoPlayer.pause();
                }
            }
        }
    }
}
