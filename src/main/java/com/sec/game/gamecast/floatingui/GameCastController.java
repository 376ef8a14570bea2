/*
 * Puts a floating record button, a top menu and several helper windows over a running game, and
 * starts and stops screen recording through GameCast. createController inflates the windows,
 * restores the saved button position and picks an intro animation. onTouch then drags and flings
 * the button, runs a top-menu action when the button is dropped on a menu item, or calls
 * clickRecButton; that method checks battery, storage, camera, microphone and calls before the
 * recording animation chain calls startRecord. Recorder results arrive on asyncListener and are
 * posted to mHandler, which changes views, shows toasts and calls finishRecord. destroyController
 * cancels animators, removes the windows, stores the position ratio for the package and ends any
 * recording.
 */
package com.sec.game.gamecast.floatingui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.media.projection.MediaProjection;
import android.os.BatteryManager;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdeno.gamecast.GameCast;
import com.ixdeno.gamecast.RingDrawable;
import com.ixdeno.gamecast.RingDrawableCache;
import com.ixdeno.gamecastlib.GameCastError;
import com.ixdeno.gamecastlib.GameCastUtil;
import com.ixdeno.gamecastlib.mediaprojection.MediaProjectionGetter;
import com.sec.game.gamecast.common.analytics.Analytics;
import com.sec.game.gamecast.common.analytics.GoogleAnalyticsManager;
import com.sec.game.gamecast.common.analytics.TapjoyManager;
import com.sec.game.gamecast.common.constant.Define;
import com.sec.game.gamecast.common.controller.ActivityHandler;
import com.sec.game.gamecast.common.controller.GamePackageManager;
import com.sec.game.gamecast.common.logger.SLog;
import com.sec.game.gamecast.common.model.SettingData;
import com.sec.game.gamecast.common.ui.Toaster;
import com.sec.game.gamecast.common.utility.AudioUtil;
import com.sec.game.gamecast.common.utility.CommonUiUtil;
import com.sec.game.gamecast.common.utility.CommonUtil;
import com.sec.game.gamecast.common.utility.DeviceUtil;
import com.sec.game.gamecast.common.utility.FontUtil;
import com.sec.game.gamecast.common.utility.ImageLoader;
import com.sec.game.gamecast.floatingui.animation.BoostAnimation;
import com.sec.game.gamecast.floatingui.option.Setting;
import com.sec.game.gamecast.floatingui.view.RecordCheckVideoView;
import com.sec.game.gamecast.floatingui.view.RecordInformationView;
import com.sec.game.gamecast.floatingui.view.RecordSettingPopupView;
import com.sec.game.gamecast.floatingui.view.RecordTimerView;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Registered as the touch listener of the record button. The click callback has an empty body, so
 * onTouch tells a tap from a drag by measuring how far the button moved between ACTION_DOWN and
 * ACTION_UP.
 */
public class GameCastController implements View.OnClickListener, View.OnTouchListener {

    /**
     * Window holding both top-menu rows, added once in createController. onTouch reads its
     * visibility on release: when it is VISIBLE the release is treated as a drop onto a menu item,
     * otherwise as a possible tap on the button.
     */
    private View mTopMenuLayout;
    private WindowManager.LayoutParams mTopMenuLayoutParams;
    /**
     * Container for the red rotating ring shown during recording. startRotateAnimation(STROKE_RED)
     * adds a CircleView and rotates this container, and finishRotateAnimation(STROKE_RED) resets
     * its rotation and removes its children.
     */
    private ViewGroup mRotateCameraView;
    /**
     * Root view of the record button window. destroyController sets it to null, so the code that
     * updates the window layout checks for null first.
     */
    private View mRecordButton;
    private ViewGroup mRecAnimView;
    private ImageView mRecPlayView;
    private TextView mRecEngText;
    private TextView mRecHanText;
    private RecordTimerView mRecordTimerView;
    private View mTopMenuView;
    private View mTopUnlockMenuView;

    private ViewGroup mCameraViewLayout;
    /**
     * Only the texture view is created by the recording chain, when the profile source is 0.
     * removeCameraView removes whichever of these two views is set and clears the field.
     */
    private CircleGLSurfaceView mCameraSurfaceView = null;
    private CircleGLTextureView mCameraTextureView = null;
    /**
     * Container for the blue save ring that spins while a finished recording is written out. It is
     * paired with STROKE_BLUE in startRotateAnimation and finishRotateAnimation.
     */
    private FrameLayout mRotateRecView;
    private LinearLayout mRecordTimerLayout;
    private ImageView mProfileView;

    private ImageView mRecGameCastRushImage;
    private ImageView mRecBlueView;
    private ImageView mRecCameraRedView;
    private ImageView mRecCameraBlackView;
    private ImageView mRecCameraWaterMarkView;
    private View mRecCameraWaterMarkRingView;

    private int[] mTopMenuViewId = new int[] {
            R.id.gamecast_home_btn,
            R.id.setting_btn,
            R.id.lock_record_btn };
    private int[] mTopUnlockMenuViewId = new int[] {
            R.id.unlock_record_btn,
    };

    /**
     * Background layouts of the unlocked menu row, tested in array order for overlap with the
     * button. In executeTopMenu the first overlapping entry runs its action and returns, so when
     * the button covers two items the earlier one in this array wins.
     */
    private int[] mTopMenuBgViewId = new int[] {
            R.id.gamecast_home_btn_layout,
            R.id.setting_btn_layout,
            R.id.lock_record_btn_layout };
    /**
     * The only entry tested while the button is locked, which leaves unlocking as the one action
     * the menu offers in that state.
     */
    private int[] mTopUnlockMenuBgViewId = new int[] {
            R.id.unlock_record_btn_layout,
    };

    private ViewGroup mRecAnimBlackView;
    private ViewGroup mRecLockView;
    private ViewGroup mRecRecordView;
    private ViewGroup mRecCameraView;
    private ViewGroup mRecCameraAnimView;
    private ViewGroup mRecGameCastRushView;

    private ImageView mRecBoostImage;
    private ViewGroup mRecBoostView;

    private ImageView mLockIconImage;
    private BoostAnimation mBoostAnimation;

    private CircleView mCircleView;
    private RecordInformationView mRecordInformationView;
    private WindowManager.LayoutParams mInformationParams;
    private RecordCheckVideoView mRecordCheckVideoView;
    private WindowManager.LayoutParams mRecordCheckParams;
    private RecordSettingPopupView mRecordSettingPopupView;
    private WindowManager.LayoutParams mSettingPopupParams;
    private ValueAnimator mBallAnimator;
    private ObjectAnimator mCircleRotateAnim;
    private ObjectAnimator mTopMenuAppearanceAnim = null;

    /**
     * Animators started by animationGameCastRecording, kept so destroyController can cancel a
     * chain that is still running. Entries are removed only when destroyController clears the
     * lists.
     */
    private List<ViewPropertyAnimator> vpAnimatorList = new ArrayList<ViewPropertyAnimator>();
    private List<Animator> animatorList = new ArrayList<Animator>();
    /**
     * Callback that an owner can register through setOnGameCastControllerListener to hear about
     * recording errors, starts and stops.
     */
    public interface OnGameCastControllerListener {
        public void onRecordError();
        public void onRecordStart(boolean autoStart);
        public void onRecordStop();
    }

    private OnGameCastControllerListener mGameCastControllerListener;

    /**
     * Default uncaught-exception handler that was in effect before startRecord installed
     * GameCastUncaughtExceptionHandler. hideTouches and finishRecord put it back only while the
     * installed default is still a GameCastUncaughtExceptionHandler, so a handler set by other
     * code in the meantime is left alone.
     */
    Thread.UncaughtExceptionHandler mDefaultUncaughtExceptionHandler = null;

    /**
     * Re-read from settings at each startRecord. hideTouches restores the system touch indicator
     * only when this is true, which matches the case where showTouches changed it.
     */
    private boolean bRecordWithTouch = true;

    /**
     * Time at which the current recording was started. clickRecButton ignores stop taps until more
     * than END_RECORD_DELAY_TIME has passed; a tap 1500 ms after the start does nothing, while one
     * at 2100 ms calls finishRecord.
     */
    private long mEndRecordStartTime = 0L;

    /**
     * Small mutable point used for raw touch coordinates, button positions, velocities and
     * position ratios. It is separate from the platform PointF and exposes its fields directly.
     */
    static class PointF
    {
        public float x;
        public float y;
        PointF()
        {
            this.x = 0;
            this.y = 0;
        }
        PointF(float x, float y)
        {
            this.x = x;
            this.y = y;
        }
        PointF(PointF point)
        {
            this.x = point.x;
            this.y = point.y;
        }

        public void set(float x, float y) {
            this.x = x;
            this.y = y;
        }
        public void set(PointF point) {
            this.x = point.x;
            this.y = point.y;
        }
    }

    /**
     * Installed as the process-wide default handler while recording. On any uncaught exception it
     * switches the system touch indicator off, so the indicator does not stay on after the crash,
     * prints the trace and kills the process. The handler that was in place before is not called.
     */
    class GameCastUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {

        @Override
        public void uncaughtException(Thread thread, Throwable ex) {

            SLog.e("UncaughtExceptionHandler >> crashed! Throwable:" + ex);

            // Writes 0 instead of the saved iShowTouches value, so the indicator ends up off even
            // if it was on before recording began.
            Settings.System.putInt(mService.getApplicationContext().getContentResolver(),
                    "show_touches", 0);

            ex.printStackTrace();
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    /**
     * Scale factors for the boost view and the intro view. Boosting starts the boost view enlarged
     * at 1.4, and the intro shrinks to the 0.6 resting size when no boost follows;
     * recButtonEndBoostAnimation leaves the boost view at 0.6.
     */
    private static final float BOOSTING_MOTION_LARGE_SIZE = 1.4f;
    private static final float BOOSTING_MOTION_SMALL_SIZE = 0.6f;

    /**
     * Animation kinds passed to startRecordAnimation. ANIMATION_GAMECAST_QRUSH_CIRCLE is also used
     * as the duration of one ring turn, 2000 ms.
     */
    private static final int ANIMATION_GAMECAST_QRUSH_CIRCLE           = 2000;
    private static final int ANIMATION_GAMECAST_RECORDING              = 2001;
    private static final int ANIMATION_GAMECAST_RECORDING_END          = 2002;
    private static final int ANIMATION_GAMECAST_RECORDING_END_NO_ANIM  = 2003;

    /**
     * Message codes handled by mHandler. Codes that report recorder results are posted from
     * asyncListener so that their view work runs on the handler's thread.
     */
    private static final int HANDLER_GAMECAST_REC_BUTTON_POSITION_UPDATE            = 3000;
    private static final int HANDLER_GAMECAST_REC_CIRCLE                            = 3001;
    private static final int HANDLER_GAMECAST_RECORDING                             = 3002;
    private static final int HANDLER_GAMECAST_RECORD_END                            = 3003;
    private static final int HANDLER_GAMECAST_RECORD_INIT                           = 3004;
    private static final int HANDLER_GAMECAST_RECORD_NOT_ENOUGH_STORAGE             = 3005;
    private static final int HANDLER_GAMECAST_RECORD_TIME_LIMIT_REACHED             = 3006;
    private static final int HANDLER_GAMECAST_RECORD_FAIL                           = 3007;
    private static final int HANDLER_GAMECAST_MIC_INVALID_OPERATION                 = 3008;
    private static final int HANDLER_GAMECAST_DISMISS_UPLOAD_TOAST                  = 3009;
    private static final int HANDLER_GAMECAST_RECORD_FAIL_NOT_ENOUGHT_TIME          = 3010;
    private static final int HANDLER_GAMECAST_RECORD_FADE_IN                        = 3011;
    private static final int HANDLER_GAMECAST_RECORD_FADE_OUT                       = 3012;
    private static final int HANDLER_GAMECAST_STAGEFRIGHT_INVALID_OPERATION         = 3013;
    private static final int HANDLER_GAMECAST_RECORD_BEGIN_BOOSTANIMATION           = 3014;
    private static final int HANDLER_GAMECAST_RECORD_END_BOOSTANIMATION             = 3015;

    /**
     * View states passed to recordStateCheckView, each mapped to a method that sets which child
     * views of the button are visible.
     */
    private static final int REC_BUTTON_INIT_ANIMATION                = 7000;
    private static final int REC_BUTTON_INIT_END_ANIMATION            = 7001;
    private static final int REC_BUTTON_RECORD_START_ANIMATION        = 7002;
    private static final int REC_BUTTON_RECORDING_ANIMATION           = 7003;
    private static final int REC_BUTTON_RECORD_END_ANIMATION          = 7004;
    private static final int REC_BUTTON_LOCK_ANIMATION                = 7005;
    private static final int REC_BUTTON_BEGIN_BOOST_ANIMATION         = 7006;
    private static final int REC_BUTTON_END_BOOST_ANIMATION           = 7007;

    /**
     * Recording is refused when the battery level extra is at or below this value. A missing extra
     * reads as -1 and is also refused.
     */
    private static int TARGET_BATTERY_PERCENTAGE = 5;

    /**
     * Delay before the rotating ring starts. Adding 1000 gives the 2500 ms wait used before the
     * button fades to its dim idle alpha.
     */
    private final int REC_LOGO_SHOW_TIME = 1500;
    /**
     * Used twice: as the minimum recording age before a tap can stop recording, and as the wait
     * before HANDLER_GAMECAST_RECORD_INIT returns the button to its idle look after a save.
     */
    private final int END_RECORD_DELAY_TIME = 2000;
    /**
     * Free space in the video folder must be strictly greater than this many megabytes to start; a
     * folder with exactly 300 MB free is refused. The same number is formatted into the
     * not-enough-memory toast.
     */
    private final int VIDEO_STORAGE_FREE_SPACE_MB = 300;


    /**
     * Per-recording toast flags. initVolumeToastFlag clears them before each start, so each kind
     * of volume toast appears at most once per start.
     */
    private boolean bVolumeWarning;
    private boolean bVolumeZero;
    private boolean bVolumePlug;
    private WindowManager mWindowManager;
    /**
     * Layout of the record button window. No gravity is set, so x and y act as offsets from the
     * screen center; that is why the fling clamp and the ratio math use limits of plus or minus
     * half the screen minus half the button.
     */
    private WindowManager.LayoutParams mRecordButtonParams;

    private AlwaysFloatingUiService mService;

    /**
     * Last raw touch point. ACTION_MOVE adds the difference from this point to the window position
     * and then moves it to the new point, so each move event applies only the movement since the
     * previous one.
     */
    PointF mTouchPosition;
    PointF mCurrentVelocity;
    /**
     * Holds the last mQueueSize button positions of the current drag; compute returns the
     * displacement from the oldest to the newest, which onTouch uses as the fling velocity.
     */
    PointQueue mPointTracker;

    // Window Size 
    private int mWidth;
    /**
     * Starts as the display height and is replaced by the height of the helper window on every
     * global layout, which also moves the button by calling repositionRecButton.
     */
    private int mHeight;
    /**
     * Button position at ACTION_DOWN, compared with the position at ACTION_UP to measure how far
     * the button was dragged.
     */
    private int mViewX;
    private int mViewY;
    /**
     * Display rotation from calculateDisplaySize, or the value read back by
     * restoreRecButtonPosition, and stored with the position ratio at index ID_DISPLAY_DIRECTION.
     */
    private int mDisplayDirection = 0;
    private static final int ID_DISPLAY_DIRECTION = 2;

    // Game Information
    private String mPackageName = null;
    private String mGameName = null;
    private Bitmap mGameIcon = null;
    private boolean isPlugged = false;
    /**
     * True while the intro view is enlarged and while the boost plays. startBallAnimation then
     * measures the camera view instead of the smaller record view when clamping the position.
     */
    private boolean isAnimationScaleState = false;
    private boolean isRecording = false;
    /**
     * True while a button animation runs. onTouch skips tap handling and menu actions while it is
     * set, and the handler messages that end each animation clear it.
     */
    private boolean isAnimation = false;
    private boolean isRecordInformation = true;
    private boolean isRecordCheckVideo = true;
    /**
     * Read from settings when recording starts and on each touch release. 0 puts a camera texture
     * view inside the circle; 1 moves the timer to the bottom and shows a profile image.
     */
    private int mProfileSource = 1;

    /**
     * Button size from user settings, divided by 100 in initCameraAnimationView. A 228 px default
     * with a size of 80 becomes round(228 * 80 / 100) = 182 px.
     */
    private float mRecButtonSize = 1.0f;
    /**
     * Button position as a fraction of the range the button's center can take, from -0.5 to 0.5 on
     * each axis. Stored per package and turned back into pixels, so the position stays in
     * proportion when the screen size changes.
     */
    private PointF mRecButtonPositionRatio = new PointF();
    private Toast mToast = null;
    /**
     * Set when a menu action or the upload toast launches an activity. The next
     * storeRecButtonPosition then skips saving and clears the flag.
     */
    boolean mIgnoreStoreRecPosition = false;

    private boolean mControllerCreated = false;

    /**
     * Static, so the last recorded package is shared by every controller in the process;
     * isAllCategoryRedirect reads and updates it.
     */
    static String mPrevRecordedPackageName;

    final int mQueueSize = 3;
    final int mVelocityUnit = 15;
    static final boolean MY_TEST_CODE = false;
    static final boolean isDebug = false;
    private static final boolean USE_RECORD = true;
    private static final boolean USE_RECORD_GUIDE = true;
    /**
     * Saved entries for the current package, loaded by restoreRecButtonPosition. An empty list is
     * what isFirstExecutionThisGame treats as a first launch for this game.
     */
    private ArrayList<String> mPositionData;

    /**
     * Created without a looper argument, so messages run on the thread that created the
     * controller. After destroyController mHandler is null, which is why every post checks it.
     */
    Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            // Runs after every drag and fling frame, so the ratio that will be stored always
            // follows the latest window position.
            case HANDLER_GAMECAST_REC_BUTTON_POSITION_UPDATE:
                mRecButtonPositionRatio = getRecButtonPositionToRatio(mRecordButtonParams.x, mRecordButtonParams.y);
                break;

            // End of the intro: the idle button is shown, and if the package is no longer
            // recordable the whole controller is torn down.
            case HANDLER_GAMECAST_REC_CIRCLE:
                recordStateCheckView(REC_BUTTON_INIT_END_ANIMATION);
                isAnimation = false;
                if (!isRecordableGame(mPackageName))
                {
                    SLog.e("destroyController() during animation");
                    destroyController();
                }
                break;

            case HANDLER_GAMECAST_RECORDING:
                recordStateCheckView(REC_BUTTON_RECORDING_ANIMATION);
                isAnimation = false;
                break;

            // Saving is finished, so the label switches to the saved text and the upload toast or
            // the first-time guide is shown.
            case HANDLER_GAMECAST_RECORD_END:
                mRecHanText.setText(mService.getApplicationContext().getString(R.string.MIDS_GC_BODY_SAVED_ABB));
                mCircleView.mChangeDraw = false;
                showUploadToastOrGuide();
                break;

            // Returns the button to its idle look once the save animation has had
            // END_RECORD_DELAY_TIME to play.
            case HANDLER_GAMECAST_RECORD_INIT:
                recordStateCheckView(REC_BUTTON_RECORD_END_ANIMATION);
                isAnimation = false;
                break;
            case HANDLER_GAMECAST_RECORD_NOT_ENOUGH_STORAGE:
                Toaster.makeText(mService.getApplicationContext(),
                        mService.getApplicationContext().getString(R.string.MIDS_GC_TPOP_RECORDING_STOPPED_DUE_TO_NOT_ENOUGH_DEVICE_MEMORY_RECORDING_SAVED_AUTOMATICALLY),
                        Toast.LENGTH_LONG).show();
                finishRecord();
                break;

            // The resource string takes a number, filled here with the fixed value 40. Like the
            // other stop cases, this one also calls finishRecord so the button and recorder state
            // are reset.
            case HANDLER_GAMECAST_RECORD_TIME_LIMIT_REACHED:
                String maximumTextResource = mService.getString(R.string.MIDS_GC_TPOP_RECORDING_STOPPED_MAXIMUM_RECORDING_TIME_HPD_MINUTES_REACHED_RECORDED_VIDEO_SAVED_AUTOMATICALLY);
                int recordingTime = 40;
                String maximumText = String.format(maximumTextResource, recordingTime);
                Toaster.makeText(mService.getApplicationContext(),
                        maximumText,
                        Toast.LENGTH_LONG).show();
                finishRecord();
                break;

            case HANDLER_GAMECAST_RECORD_FAIL:
                Toaster.makeText(mService.getApplicationContext(), mService.getApplicationContext().getString(R.string.toast_record_fail),
                        Toast.LENGTH_LONG).show();
                finishRecord();
                break;
            case HANDLER_GAMECAST_RECORD_FAIL_NOT_ENOUGHT_TIME:
                Toaster.makeText(mService.getApplicationContext(), mService.getApplicationContext().getString(R.string.toast_record_fail_not_enought_time),
                        Toast.LENGTH_LONG).show();
                finishRecord();
                break;
            // Fade in makes the button fully opaque and uses the dark lock icon; fade out below
            // uses alpha 0.6 and the white icon. Both re-read the layout from the view before
            // changing alpha.
            case HANDLER_GAMECAST_RECORD_FADE_IN:
                {
                    if (mRecordButton != null) {
                        mRecordButtonParams = (WindowManager.LayoutParams) mRecordButton.getLayoutParams();
                        mRecordButtonParams.alpha = 1.0f;
                        mWindowManager.updateViewLayout(mRecordButton, mRecordButtonParams);
                        if (isLockedRecord()) {
                            mLockIconImage.setBackgroundResource(R.drawable.gc_icon_lock);
                        }
                    }
                }
                break;
            case HANDLER_GAMECAST_RECORD_FADE_OUT:
                {
                    if (mRecordButton != null) {
                        mRecordButtonParams = (WindowManager.LayoutParams) mRecordButton.getLayoutParams();
                        mRecordButtonParams.alpha = 0.6f;
                        mWindowManager.updateViewLayout(mRecordButton, mRecordButtonParams);
                        if (isLockedRecord()) {
                            mLockIconImage.setBackgroundResource(R.drawable.gc_icon_lock_white);
                        }
                    }
                }
                break;
            // Unlike the other failures, a microphone conflict tears the whole controller down
            // instead of only finishing the recording.
            case HANDLER_GAMECAST_MIC_INVALID_OPERATION:
                Toaster.makeText(mService.getApplicationContext(), mService.getApplicationContext().getString(R.string.MIDS_GC_TPOP_UNABLE_TO_RECORD_MICROPHONE_IN_USE),
                        Toast.LENGTH_LONG).show();
                destroyController();
                break;
            case HANDLER_GAMECAST_STAGEFRIGHT_INVALID_OPERATION:
                Toaster.makeText(mService.getApplicationContext(), mService.getApplicationContext().getString(R.string.toast_record_save_fail),
                    Toast.LENGTH_SHORT).show();
                finishRecord();
                break;
            case HANDLER_GAMECAST_DISMISS_UPLOAD_TOAST:
                dismissUploadToast();
                break;
            // Starts the boost and schedules its end after Setting.BOOSTING_ANIMATION_TIME, so the
            // boost length is set by that constant and not by the animation itself.
            case HANDLER_GAMECAST_RECORD_BEGIN_BOOSTANIMATION:
                isAnimation = true;
                recordStateCheckView(REC_BUTTON_BEGIN_BOOST_ANIMATION);

                mBoostAnimation.start();
                if (mHandler != null)
                    mHandler.sendEmptyMessageDelayed(HANDLER_GAMECAST_RECORD_END_BOOSTANIMATION, Setting.BOOSTING_ANIMATION_TIME);

                break;
            // Stops the boost and shrinks the boost view to half size and 0.1 alpha over 1000 ms,
            // revealing the record view underneath; the end action returns to idle and marks the
            // boost as done.
            case HANDLER_GAMECAST_RECORD_END_BOOSTANIMATION:
                {
                    mBoostAnimation.stop();
                    mRecBoostView.bringToFront();
                    mRecBoostView.animate().scaleX(0.5f).scaleY(0.5f).alpha(0.1f).setDuration(1000).withStartAction(new Runnable() {
                        @Override
                        public void run() {
                            mRecRecordView.setVisibility(View.VISIBLE);
                        }
                    }).withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            isAnimationScaleState = false;
                            recordStateCheckView(REC_BUTTON_END_BOOST_ANIMATION);
                            isAnimation = false;
                        }
                    });
                }
                break;
            }

            super.handleMessage(msg);
        }
    };

    /**
     * Maps a view state to its visibility method. After the intro, the guide is shown only when no
     * boost follows, because the end of a boost shows it instead. The end of a boost also clears
     * the booster preference, so later launches skip the boost unless an in-app start sets it.
     */
    public void recordStateCheckView(int state) {
        switch (state) {
		case REC_BUTTON_INIT_ANIMATION:
			recButtonInitAnimation();
			break;
		case REC_BUTTON_INIT_END_ANIMATION:
			recButtonInitEndAnimation();
            if (!isBoostServiceAnimationOn())
                orientationRecordGuide();
			break;
		case REC_BUTTON_RECORD_START_ANIMATION:
			recButtonRecordStartAnimation();
			break;
		case REC_BUTTON_RECORD_END_ANIMATION:
			recButtonRecordEndAnimation();
			break;
		case REC_BUTTON_LOCK_ANIMATION:
			recButtonLockAnimation();
			break;
        case REC_BUTTON_BEGIN_BOOST_ANIMATION:
            recButtonBeginBoostAnimation();
            break;
        case REC_BUTTON_END_BOOST_ANIMATION:
            recButtonEndBoostAnimation();
            orientationRecordGuide();
            SettingData.setGameBoosterAnimationOn(mService.getApplicationContext(), false);
            break;
		}
    }

	/**
	 * Only the lock view stays visible, so the button shows just the lock icon.
	 */
	private void recButtonLockAnimation() {
		mRecCameraView.setVisibility(View.GONE);
		mRecCameraRedView.setVisibility(View.GONE);
		mRecGameCastRushView.setVisibility(View.GONE);
		mRecGameCastRushView.getChildAt(0).setVisibility(View.GONE);
		mRecRecordView.setVisibility(View.GONE);
		mRecAnimView.setVisibility(View.GONE);
		mRecLockView.setVisibility(View.VISIBLE);
	}

	/**
	 * STROKE_BLUE clears the save ring. The button fades out 2500 ms later.
	 */
	private void recButtonRecordEndAnimation() {
        // Clears the save ring container. The camera view is made INVISIBLE rather than GONE, so
        // it still takes part in layout.
        finishRotateAnimation(CircleView.STROKE_BLUE);
        mRecCameraView.setVisibility(View.INVISIBLE);
        mRecCameraRedView.setVisibility(View.GONE);
        mRecCameraBlackView.setAlpha(1.0F);
        mRecGameCastRushView.setVisibility(View.GONE);
        mRecRecordView.setVisibility(View.VISIBLE);
        mRecAnimView.setVisibility(View.GONE);
        mRecLockView.setVisibility(View.GONE);
        if (mHandler != null)
            mHandler.sendEmptyMessageDelayed(HANDLER_GAMECAST_RECORD_FADE_OUT, REC_LOGO_SHOW_TIME + 1000);
	}
    private void recButtonRecordingAnimation() {
        mRecGameCastRushView.setVisibility(View.GONE);
        mRecRecordView.setVisibility(View.GONE);
        mRecordTimerView.setVisibility(View.VISIBLE);
        mRecCameraRedView.setVisibility(View.GONE);
        mRecCameraBlackView.setVisibility(View.GONE);
        mRecAnimView.setVisibility(View.GONE);
        mRecLockView.setVisibility(View.GONE);
    }
	/**
	 * Shows the red circle and the timer where recording begins; the camera view stays INVISIBLE
	 * until the recording chain makes it visible.
	 */
	private void recButtonRecordStartAnimation() {
        mRecCameraView.setVisibility(View.INVISIBLE);
        mRecordTimerView.setVisibility(View.VISIBLE);
        mRecCameraRedView.setVisibility(View.VISIBLE);
        mRecGameCastRushView.setVisibility(View.GONE);
        mRecRecordView.setVisibility(View.GONE);
        mRecLockView.setVisibility(View.GONE);
	}

	/**
	 * Idle look: only the record view is visible. The button fades to its dim alpha 2500 ms later.
	 */
	private void recButtonInitEndAnimation() {
        mRecCameraView.setVisibility(View.GONE);
        mRecCameraRedView.setVisibility(View.GONE);
        mRecGameCastRushView.setVisibility(View.GONE);
        mRecGameCastRushView.getChildAt(0).setVisibility(View.GONE);
        mRecRecordView.setVisibility(View.VISIBLE);
        mRecAnimView.setVisibility(View.GONE);
        mRecLockView.setVisibility(View.GONE);
        if (mHandler != null)
            mHandler.sendEmptyMessageDelayed(HANDLER_GAMECAST_RECORD_FADE_OUT, REC_LOGO_SHOW_TIME + 1000);
	}
	/**
	 * Intro look: only the intro view and its child image are shown, and the profile image is
	 * hidden.
	 */
	private void recButtonInitAnimation() {
        mRecCameraView.setVisibility(View.INVISIBLE);
        mRecCameraRedView.setVisibility(View.GONE);
        mRecCameraBlackView.setVisibility(View.GONE);
        mRecCameraWaterMarkView.setVisibility(View.GONE);
        mRecGameCastRushView.setVisibility(View.VISIBLE);
        mRecGameCastRushView.getChildAt(0).setVisibility(View.VISIBLE);
        mRecRecordView.setVisibility(View.INVISIBLE);
        mRecAnimView.setVisibility(View.GONE);
        mRecLockView.setVisibility(View.GONE);
        mProfileView.setVisibility(View.INVISIBLE);
	}
    /**
     * Hides everything except the boost view and sets it to the enlarged 1.4 scale that the end of
     * the boost shrinks from.
     */
    private void recButtonBeginBoostAnimation() {
        mRecCameraView.setVisibility(View.INVISIBLE);
        mRecCameraRedView.setVisibility(View.GONE);
        mRecCameraBlackView.setVisibility(View.GONE);
        mRecGameCastRushView.setVisibility(View.INVISIBLE);
        mRecGameCastRushView.getChildAt(0).setVisibility(View.INVISIBLE);
        mRecRecordView.setVisibility(View.INVISIBLE);
        mRecAnimView.setVisibility(View.GONE);
        mRecLockView.setVisibility(View.GONE);
        mProfileView.setVisibility(View.INVISIBLE);

        mRecBoostView.setVisibility(View.VISIBLE);
        mRecBoostView.getChildAt(0).setVisibility(View.VISIBLE);
        mRecBoostView.setScaleX(BOOSTING_MOTION_LARGE_SIZE);
        mRecBoostView.setScaleY(BOOSTING_MOTION_LARGE_SIZE);
    }
    /**
     * Back to the idle look, with the boost view hidden and left at the 0.6 scale.
     */
    private void recButtonEndBoostAnimation() {
        mRecCameraView.setVisibility(View.GONE);
        mRecCameraRedView.setVisibility(View.GONE);
        mRecGameCastRushView.setVisibility(View.GONE);
        mRecGameCastRushView.getChildAt(0).setVisibility(View.GONE);
        mRecRecordView.setVisibility(View.VISIBLE);
        mRecAnimView.setVisibility(View.GONE);
        mRecLockView.setVisibility(View.GONE);

        mRecBoostView.setVisibility(View.GONE);
        mRecBoostView.getChildAt(0).setVisibility(View.GONE);
        mRecBoostView.setScaleX(BOOSTING_MOTION_SMALL_SIZE);
        mRecBoostView.setScaleY(BOOSTING_MOTION_SMALL_SIZE);
	}

    private float default_anim_duration_scale = 1.0f;
    final float anim_duration_slow = 2.0f;
    final float anim_duration_fast = 0.2f;
    final float anim_duration_normal = 1.0f;
    long base_anim_duration = 700;
    final long mAnimationDurationDefault = (long) (base_anim_duration * default_anim_duration_scale);
    private final int mAnimationDuration =    1000;
    /**
     * Placeholder pixel sizes, replaced in initCameraAnimationView with values converted from dp
     * for the current screen.
     */
    private int mRecordRotateDefault = 228;
    private int mRecordCameraDefault = 219;
    private int mRecordSaveAnimDefault = 132;
    private int mRecordStrokeWidth = 6;
    private int mRecordRotateCircleInfo = 0;
    private int mRecordCameraInfo = 0;
    private int mRecordSaveAnimInfo = 0;
    private boolean isRemoveAnim = false;
    /**
     * Sizes the circles before each recording. The rotating and camera-animation containers use
     * the scaled ring size, the camera circle uses the scaled camera size, and the save animation
     * keeps its unscaled 44 dp. For example, 76 dp is 228 px at 3x density, and a button size of
     * 100 gives round(228 * 100 / 100) = 228 px.
     */
    public void initCameraAnimationView() {
        SLog.e("initCameraAnimationView()");
        mRecButtonSize = SettingData.getUserProfileSize(mService.getApplicationContext());
        SLog.e("mRecButtonSize :"+mRecButtonSize);
        mRecordRotateDefault = CommonUiUtil.getPixelValue(mService.getApplicationContext(),76);
        mRecordCameraDefault = CommonUiUtil.getPixelValue(mService.getApplicationContext(),74);
        mRecordSaveAnimDefault = CommonUiUtil.getPixelValue(mService.getApplicationContext(),44);
        mRecordStrokeWidth = CommonUiUtil.getPixelValue(mService.getApplicationContext(),2);
        FrameLayout.LayoutParams RecordRotateParams = (FrameLayout.LayoutParams) mRecCameraView.getLayoutParams();
        FrameLayout.LayoutParams RecordCameraParams = (FrameLayout.LayoutParams) mRecCameraAnimView.getLayoutParams();
        FrameLayout.LayoutParams RecordCameraCircleParams = (FrameLayout.LayoutParams) mCameraViewLayout.getLayoutParams();
        FrameLayout.LayoutParams RecordAnimCircleParams = (FrameLayout.LayoutParams) mRecAnimView.getLayoutParams();
        mRecordRotateCircleInfo = Math.round(mRecordRotateDefault * mRecButtonSize/100);
        mRecordCameraInfo = Math.round(mRecordCameraDefault * mRecButtonSize/100);
        mRecordSaveAnimInfo = mRecordSaveAnimDefault;
        RecordRotateParams.width = mRecordRotateCircleInfo;
        RecordRotateParams.height = mRecordRotateCircleInfo;
        RecordCameraParams.width = mRecordRotateCircleInfo;
        RecordCameraParams.height = mRecordRotateCircleInfo;
        RecordCameraCircleParams.width = mRecordCameraInfo;
        RecordCameraCircleParams.height =  mRecordCameraInfo;
        RecordAnimCircleParams.width =  mRecordSaveAnimInfo;
        RecordAnimCircleParams.height =  mRecordSaveAnimInfo;
        mRecCameraView.setLayoutParams(RecordRotateParams);
        mRecCameraAnimView.setLayoutParams(RecordCameraParams);
        mCameraViewLayout.setLayoutParams(RecordCameraCircleParams);
        // The same layout params object is assigned to four views, so all four share the camera
        // circle size, and a later change to that object reaches every one of them.
        mRecCameraBlackView.setLayoutParams(RecordCameraCircleParams);
        mRecCameraWaterMarkView.setLayoutParams(RecordCameraCircleParams);
        mRecCameraWaterMarkRingView.setLayoutParams(RecordCameraCircleParams);
        mRecAnimView.setLayoutParams(RecordAnimCircleParams);

    }
    /**
     * A STROKE_RED ring goes on the camera view at the scaled size. Any other value puts
     * it on the save view at the unscaled save size. finishRotateAnimation must get the same value
     * to clear the matching container.
     */
    public void startRotateAnimation(Context context, int circleType) {
        if (circleType == CircleView.STROKE_RED) {
            mCircleView = new CircleView(context, mRecordRotateCircleInfo, circleType);
            this.mRotateCameraView.addView(mCircleView);
            mCircleRotateAnim = ObjectAnimator.ofFloat(mRotateCameraView, "rotation", new float[] {0.0F, 360.0F});
        } else {
            mCircleView = new CircleView(context, mRecordSaveAnimDefault, circleType);
            this.mRotateRecView.addView(mCircleView);
            mCircleRotateAnim = ObjectAnimator.ofFloat(mRotateRecView, "rotation", new float[] {0.0F, 360.0F});
        }

        // Rotation starts after 1500 ms and makes one linear turn every 2000 ms, repeating until
        // finishRotateAnimation cancels it.
        mCircleRotateAnim.setStartDelay(REC_LOGO_SHOW_TIME);
        mCircleRotateAnim.setInterpolator(new LinearInterpolator());
        mCircleRotateAnim.setDuration(ANIMATION_GAMECAST_QRUSH_CIRCLE);
        mCircleRotateAnim.setRepeatCount(ObjectAnimator.INFINITE);
        mCircleRotateAnim.setRepeatMode(ObjectAnimator.RESTART);
        mCircleRotateAnim.start();
    }

	/**
	 * Only the most recent rotation animator is tracked, so it is cancelled whatever circleType is
	 * passed; the argument only picks which container is reset and emptied.
	 */
	public void finishRotateAnimation(int circleType) {

        if (mCircleRotateAnim != null) {
            mCircleRotateAnim.cancel();
            mCircleRotateAnim = null;
        }
        if (circleType == CircleView.STROKE_RED) {
            this.mRotateCameraView.setRotation(0);
            this.mRotateCameraView.removeAllViews();
        } else {
            this.mRotateRecView.setRotation(0);
            this.mRotateRecView.removeAllViews();
        }
	}
	/**
	 * Slides the menu down from 30 px above its own height, or back up, over 250 ms; showing waits
	 * 500 ms first. isRemoveAnim blocks every call, which is how onTouch makes the menu appear
	 * only once per drag.
	 */
	public void startTopMenuAppearanceAnim(final boolean isShow) {
        if(isRemoveAnim != true) {
            int topMenuViewHeight = mTopMenuView.getHeight();
            mTopMenuAppearanceAnim =  (isShow) ?
            ObjectAnimator.ofFloat(mTopMenuView, "translationY", new float[] {(-1)*(topMenuViewHeight+30), 0.f})
            : ObjectAnimator.ofFloat(mTopMenuView, "translationY", new float[] {0.f, (-1)*(topMenuViewHeight+30)});
            mTopMenuAppearanceAnim.setInterpolator(new LinearInterpolator());
            mTopMenuAppearanceAnim.setDuration(250);
            if(isShow) {
                mTopMenuAppearanceAnim.setStartDelay(500);
            }
            mTopMenuAppearanceAnim.start();
            // Only hide animations hide the layout when they end.
            mTopMenuAppearanceAnim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    mTopMenuLayout.setVisibility(View.VISIBLE);
                }
                @Override
                public void onAnimationEnd(Animator animation) {
                    if(isShow != true) {
                        boolean isLocked = isLockedRecord();
                        setRecordButtonLocked(isLocked);
                        mTopMenuLayout.setVisibility(View.INVISIBLE);
                    }
                }
                @Override
                public void onAnimationCancel(Animator animation) {
                    boolean isLocked = isLockedRecord();
                    setRecordButtonLocked(isLocked);
                    mTopMenuLayout.setVisibility(View.INVISIBLE);
                }
            });
        }
	}
	/**
	 * Starts recording right away when the device is older than Lollipop, or when a projection is
	 * already set, for example after setMediaProjection has supplied one.
	 */
	public void startRecordingStartAnimationImmediatelyOverL() {
		boolean isOverL = DeviceUtil.hasLollipop();
        boolean hasProjection = mMediaProjection != null;
		if (mRecCameraRedView != null
				&& (isOverL == false || (isOverL && hasProjection))) {
			clickRecButton();
		}
	}

    private boolean isRecordableGame(String packageName) {
        return GamePackageManager.getInstance(mService.getApplicationContext()).isRecordableGame(packageName);
    }
	/**
	 * For a recording start, touch is switched off until the animation chain restores it, and the
	 * no-limits flag is removed so the window stays on screen while recording. The circles are
	 * sized before the chain starts, because the chain reads the watermark width. The timer and
	 * startRecord begin at once, without waiting for the animation. The final layout update
	 * applies the flag change.
	 */
	public void startRecordAnimation(final View view, int animType) {
        switch (animType) {
            case ANIMATION_GAMECAST_QRUSH_CIRCLE:
                animationGameCastQRushCircle(view);
                break;

            case ANIMATION_GAMECAST_RECORDING:
                mRecordButton.setOnTouchListener(null);
                mRecordButton.setClickable(false);
                isAnimation = true;

                changeNoLimitButtonParams(false);

                initCameraAnimationView();
                animationGameCastRecording(view);
                onTimerStart();
                startRecord();
                break;
            case ANIMATION_GAMECAST_RECORDING_END:
                changeNoLimitButtonParams(true);
                animationGameCastRecordingEnd(view);
                break;
            case ANIMATION_GAMECAST_RECORDING_END_NO_ANIM:
                changeNoLimitButtonParams(true);
                animationGameCastRecordingEndNoAnim(view);
                break;
        }
        if(mRecordButton != null) {
            mWindowManager.updateViewLayout(mRecordButton, mRecordButtonParams);
        }
	}

    /**
     * Puts the button straight into its end-of-save look without the scale steps. It posts an
     * immediate fade in and the idle reset after 2000 ms, but no HANDLER_GAMECAST_RECORD_END, so
     * this path shows neither the saved label nor the upload toast.
     */
    private void animationGameCastRecordingEndNoAnim(final View view) {
        isAnimation = true;
        mRecordTimerView.setVisibility(View.GONE);
        removeCameraView();

        mRecRecordView.setVisibility(View.GONE);
        mRecAnimView.setVisibility(View.VISIBLE);
        mRecBlueView.setScaleX(0.1f);
        mRecBlueView.setScaleY(0.1f);
        mRecBlueView.setVisibility(View.VISIBLE);

        mRecAnimBlackView.setScaleX(0.1f);
        mRecAnimBlackView.setScaleY(0.1f);
        mRecAnimBlackView.setVisibility(View.INVISIBLE);

        finishRotateAnimation(CircleView.STROKE_BLUE);

        mRecCameraView.setVisibility(View.INVISIBLE);
        mRecCameraRedView.setVisibility(View.GONE);
        mRecGameCastRushView.setVisibility(View.GONE);
        mRecRecordView.setVisibility(View.VISIBLE);
        mRecAnimView.setVisibility(View.GONE);
        if (mHandler != null) {
            mHandler.sendEmptyMessage(HANDLER_GAMECAST_RECORD_FADE_IN);
        }
        if (mHandler != null)
            mHandler.sendEmptyMessageDelayed(HANDLER_GAMECAST_RECORD_INIT, END_RECORD_DELAY_TIME);
    }
    /**
     * Save sequence: 1 ms steps set starting scales, then the camera view shrinks over 700 ms
     * while the blue view grows, then the black view grows over 700 ms around a spinning blue
     * ring, and HANDLER_GAMECAST_RECORD_END follows 710 ms later.
     */
    private void animationGameCastRecordingEnd(final View view) {
        isAnimation = true;
        mRecordTimerView.setVisibility(View.GONE);
        removeCameraView();

        mRecRecordView.setVisibility(View.GONE);
        mRecHanText.setText(mService.getApplicationContext().getString(R.string.MIDS_GC_BODY_SAVING_ING_ABB));
        mRecAnimView.setVisibility(View.VISIBLE);
        mRecBlueView.setScaleX(0.1f);
        mRecBlueView.setScaleY(0.1f);
        mRecBlueView.setVisibility(View.VISIBLE);

        mRecAnimBlackView.setScaleX(0.1f);
        mRecAnimBlackView.setScaleY(0.1f);
        mRecAnimBlackView.setVisibility(View.INVISIBLE);

        mRecBlueView.animate().scaleX(0.1f).scaleY(0.1f).setDuration(1);
        view.animate().scaleX(1f).scaleY(1f).setDuration(1).withEndAction(new Runnable() {

            @Override
            public void run() {
                mRecBlueView.animate().scaleX(1f).scaleY(1f).setDuration(700);
                view.animate().scaleX(0.1f).scaleY(0.1f).setDuration(700).withEndAction(new Runnable() {

                    @Override
                    public void run() {
                        view.setVisibility(View.GONE);

                        mRecAnimBlackView.setVisibility(View.VISIBLE);
                        mRecAnimBlackView.animate().scaleX(0.1f).scaleY(0.1f).setDuration(1).withEndAction(new Runnable() {

                            @Override
                            public void run() {
                                // The save ring is added here, inside the chain, after
                                // finishRecord has already removed the red ring.
                                startRotateAnimation(mService.getApplicationContext(), CircleView.STROKE_BLUE);
                                mRecHanText.animate().alpha(0f).setDuration(1);
                                mRecAnimBlackView.animate().scaleX(0.9f).scaleY(0.9f).setDuration(700)
                                .withEndAction(new Runnable() {

                                    @Override
                                    public void run() {
                                        mRecBlueView.setVisibility(View.INVISIBLE);
                                        mRecHanText.animate().alpha(1f).setDuration(500);
                                        if (mHandler != null)
                                            mHandler.sendEmptyMessageDelayed(HANDLER_GAMECAST_RECORD_END, 710);
                                    }
                                });

                            }
                        });
                    }
                });

            }
        });
    }

    /**
     * Chain of view animations, each started from the end action of the one before. The 1 ms steps
     * only set a starting scale. Every animator is kept in vpAnimatorList or animatorList so
     * destroyController can cancel the chain.
     */
    private void animationGameCastRecording(final View view) {
        isAnimation = true;
        view.setScaleX(0.1f);
        view.setScaleY(0.1f);
        mRecCameraBlackView.setScaleX(0.1f);
        mRecCameraBlackView.setScaleY(0.1f);
        mRecCameraBlackView.setVisibility(View.GONE);
        // Alpha goes back to 1 because the last step of the previous run faded this view to 0.
        mRecCameraBlackView.animate().alpha(1.0f);
        mRecCameraView.setScaleX(1f);
        mRecCameraView.setScaleY(1f);

        ViewPropertyAnimator vpAnimator1 = view.animate();
        vpAnimatorList.add(vpAnimator1);
        vpAnimator1.scaleX(0.1f).scaleY(0.1f).setDuration(1).withEndAction(new Runnable() {

            @Override
            public void run() {

                ViewPropertyAnimator vpAnimator2 = view.animate();
                vpAnimatorList.add(vpAnimator2);
                vpAnimator2.scaleX(1f).scaleY(1f).setDuration(700).withEndAction(new Runnable() {

                    @Override
                    public void run() {

                        mRecCameraWaterMarkView.setVisibility(View.VISIBLE);
                        mRecCameraWaterMarkView.setAlpha(0f);
                        mRecCameraBlackView.setVisibility(View.GONE);

                        ViewPropertyAnimator vpAnimator3 = mRecCameraBlackView.animate();
                        vpAnimatorList.add(vpAnimator3);
                        vpAnimator3.scaleX(0.1f).scaleY(0.1f).setDuration(1).withEndAction(new Runnable() {

                            @Override
                            public void run() {

                                mRecCameraWaterMarkView.setAlpha(1.0f);
                                // The red ring shrinks outward: innerRadius grows from 0 to half
                                // the watermark width while thickness falls by the same amount.
                                // With a 150 px watermark both run between 0 and 75, so their sum
                                // stays at about 75 and the outer edge stays fixed over the 2000
                                // ms.
                                int from = 0;
                                int to = (mRecCameraWaterMarkView.getWidth() / 2);

                                ValueAnimator valueAnimator = new ValueAnimator();
                                animatorList.add(valueAnimator);
                                valueAnimator.setDuration(2000);
                                valueAnimator.setInterpolator(new DecelerateInterpolator());
                                valueAnimator.setValues(PropertyValuesHolder.ofInt("innerRadius", from, to), 
                                                        PropertyValuesHolder.ofInt("thickness",to , from));
                                valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
                                {
                                    @Override
                                    public void onAnimationUpdate(final ValueAnimator animation) {
                                        int innerRadius = (Integer) animation.getAnimatedValue("innerRadius");
                                        int thickness = (Integer) animation.getAnimatedValue("thickness");
                                        // A ring drawable is fetched from the cache for each pair
                                        // of sizes, and its color is set again on every frame
                                        // before it becomes the background.
                                        RingDrawable ringDrawable = RingDrawableCache.getInstance()
                                                .getRingDrawable(innerRadius, thickness);
                                        ringDrawable.setColor(mService.getResources().getColor(R.color.c_f44545));
                                        mRecCameraWaterMarkRingView.setBackground(ringDrawable);
                                    }
                                });
                                valueAnimator.start();
                                mRecCameraBlackView.setScaleX(1.0f);
                                mRecCameraBlackView.setScaleY(1.0f);

                                mRecCameraBlackView.setVisibility(View.VISIBLE);
                                ViewPropertyAnimator vpAnimator4 = mRecCameraBlackView.animate();
                                vpAnimatorList.add(vpAnimator4);
                                vpAnimator4.scaleX(1f).scaleY(1f).setDuration(2000)
                                .setInterpolator(new DecelerateInterpolator())
                                .withStartAction(new Runnable() {

                                    @Override
                                    public void run() {

                                        // Posted when the black circle starts growing, so the
                                        // recording-state message reaches the handler while this
                                        // step is still running.
                                        if (mHandler != null)
                                            mHandler.sendEmptyMessageDelayed(HANDLER_GAMECAST_RECORDING, 0);

                                        mProfileSource = SettingData.getProfileSource(mService.getApplicationContext());
                                        // Profile source 0 puts a full-size camera texture view
                                        // inside the circle. Source 1 moves the timer to the
                                        // bottom with a 7 dp margin and shows the user's profile
                                        // image, or the default image when the user image is
                                        // turned off.
                                        if(mProfileSource==0) {
                                            mCameraTextureView = new CircleGLTextureView(mService.getApplicationContext(), null, false);
                                            WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                                                    WindowManager.LayoutParams.MATCH_PARENT,
                                                    WindowManager.LayoutParams.MATCH_PARENT,
                                                    Gravity.CENTER);
                                            mCameraViewLayout.addView(mCameraTextureView,params);

                                        } else if(mProfileSource==1) {
                                            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)mRecordTimerLayout.getLayoutParams();
                                            params.gravity = Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL;
                                            params.bottomMargin = CommonUiUtil.getDpToPix(mService.getApplicationContext(),7.0);
                                            mRecordTimerLayout.setLayoutParams(params);

                                            Context context = mService.getApplicationContext();
                                            ImageLoader imgLoader = ImageLoader.getImageLoader(context);
                                            if (SettingData.getUserProfileImageEnable(context)) {
                                                mProfileView.setImageDrawable(imgLoader.createBitmapDrawable(SettingData.getUserProfileImage(context), 23, true));
                                            }
                                            else {
                                                mProfileView.setImageDrawable(context.getResources().getDrawable(R.drawable.gc_profile_default));
                                            }
                                        }
                                        mRecCameraView.setVisibility(View.VISIBLE);
                                        mRecordTimerView.setVisibility(View.VISIBLE);
                                    }
                                }).withEndAction(new Runnable() {

                                    @Override
                                    public void run() {
                                        mRecCameraRedView.setVisibility(View.GONE);
                                        // The profile image stays hidden for source 0, where the
                                        // camera view fills the circle, and is shown for any other
                                        // source.
                                        if (mProfileSource == 0)
                                            mProfileView.setVisibility(View.INVISIBLE); 
                                        else
                                            mProfileView.setVisibility(View.VISIBLE); 

                                        mRecGameCastRushView.setVisibility(View.GONE);
                                        mRecRecordView.setVisibility(View.GONE);
                                        mRecAnimView.setVisibility(View.GONE);
                                        mRecLockView.setVisibility(View.GONE);

                                        ViewPropertyAnimator vpAnimator5 = mRecCameraWaterMarkView.animate(); 
                                        vpAnimatorList.add(vpAnimator5);
                                        vpAnimator5.alpha(0f).setDuration(1000);

                                        ViewPropertyAnimator vpAnimator6 = mRecCameraBlackView.animate();
                                        vpAnimatorList.add(vpAnimator6);
                                        vpAnimator6.alpha(0f).setDuration(1000).withEndAction(new Runnable() {

                                            @Override
                                            public void run() {
                                                mRecCameraRedView.setVisibility(View.GONE);
                                                mRecCameraBlackView.setVisibility(View.GONE);
                                                mRecCameraWaterMarkView.setVisibility(View.GONE);
                                                // Touch is turned back on only at the very end of
                                                // the chain, about 3.7 s after it starts (1 + 700 +
                                                // 1 + 2000 + 1000 ms), so taps during the start
                                                // animation cannot stop the recording.
                                                mRecordButton.setOnTouchListener(GameCastController.this);
                                                mRecordButton.setClickable(true);
                                            }
                                        });
                                    }
                                });
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Intro: 1 ms to set the small scale, 700 ms to grow, then 1500 ms held full size with
     * isAnimationScaleState set. After that either the boost begins 500 ms later, or the view
     * shrinks to 0.6 over 700 ms while the image fades to 0.1 alpha, and the intro-end and
     * fade-out messages are posted.
     */
    private void animationGameCastQRushCircle(final View view) {
        isAnimation = true;
        view.setScaleX(0.1f);
        view.setScaleY(0.1f);
        mRecGameCastRushImage.animate().alpha(1.0f).setDuration(700);
        view.animate()
        .scaleX(0.1f).scaleY(0.1f).setDuration(1).withEndAction(new Runnable() {

            @Override
            public void run() {
                view.animate()
                .scaleX(1f).scaleY(1f).setDuration(700).withEndAction(new Runnable() {

                    @Override
                    public void run() {
                        isAnimationScaleState = true;
                        view.animate()
                                .scaleX(1).scaleY(1).setDuration(1500).withEndAction(new Runnable() {

                                    @Override
                                    public void run() {
                                        if(isBoostServiceAnimationOn()) {
                                            if (mHandler != null)
                                                mHandler.sendEmptyMessageDelayed(HANDLER_GAMECAST_RECORD_BEGIN_BOOSTANIMATION, 500);
                                        } else {
                                            view.animate()
                                                    .scaleX(BOOSTING_MOTION_SMALL_SIZE).scaleY(BOOSTING_MOTION_SMALL_SIZE).setDuration(700);
                                            mRecGameCastRushImage.animate().alpha(0.1f).setDuration(700)
                                                    .withEndAction(new Runnable() {

                                                        @Override
                                                        public void run() {
                                                            isAnimationScaleState = false;
                                                            if (mHandler != null) {
                                                                mHandler.sendEmptyMessageDelayed(HANDLER_GAMECAST_REC_CIRCLE, 710);
                                                                mHandler.sendEmptyMessageDelayed(HANDLER_GAMECAST_RECORD_FADE_OUT, REC_LOGO_SHOW_TIME + 1000);
                                                            }
                                                        }
                                                    });
                                            }
                                        }
                                    });
                            }
                        });
            }
        });

    }

    /**
     * Camera views exist only for profile sources other than 1, so nothing is removed for the
     * profile-image source.
     */
    private void removeCameraView() {

        if (mProfileSource != 1) {
            if(mCameraSurfaceView!=null){
                mCameraViewLayout.removeView(mCameraSurfaceView);
                mCameraSurfaceView = null;
            }
            if(mCameraTextureView!=null) {
                mCameraViewLayout.removeView(mCameraTextureView);
                mCameraTextureView = null;
            }
        }
    }


    /**
     * The boost plays only when the service allows it (mIsBoosterService, true by default) and
     * either the booster preference or the in-app start preference is set.
     */
    private boolean isBoostServiceAnimationOn() {
        Context context = mService.getApplicationContext();
        return (SettingData.isGameBoosterAnimationOn(context) || SettingData.isInAppStartGame(context))
                && mIsBoosterService;
    }

    private boolean mIsBoosterService = true;
    public void setBoostingActivation(boolean isRunBoosting) {
        // BoostService Activation status;
        mIsBoosterService = isRunBoosting;
    }

    public void setOnGameCastControllerListener(
            OnGameCastControllerListener listener) {
        mGameCastControllerListener = listener;
    }

    /**
     * Flings the button from its release point toward flingTarget over 1000 ms with a decelerating
     * interpolator. A new fling cancels the previous one, and so does a new touch-down. Each frame
     * clamps the position, updates the window and posts a ratio update.
     */
    public void startBallAnimation(final PointF currentPosition, PointF flingTarget) {

        if(mBallAnimator != null) {
            mBallAnimator.cancel();
        }
        mBallAnimator = new ValueAnimator();
        mBallAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            // Hold the largest view size seen during this fling, so a view that still measures 0
            // in an early frame does not loosen the clamp.
            int width = 0;
            int height = 0;
            public void onAnimationUpdate(final ValueAnimator animation) {
                mRecordButtonParams.x = (Integer) animation.getAnimatedValue("x");
                mRecordButtonParams.y = (Integer) animation.getAnimatedValue("y");

                View v;
                if(isRecording || isAnimationScaleState) {
                    v = mRecCameraView;
                } else if(isLockedRecord()){
                    v = mRecLockView;
                } else {
                    v = mRecRecordView;
                }

                width = (width < v.getWidth())? v.getWidth(): width;
                height = (height < v.getHeight())? v.getHeight(): height;

                // Keeps the button's center at least half its size inside the edge. With mWidth
                // 1080 and width 150 the limit is 465: an x of 600 becomes 1 * 540 = 540, then 540
                // - 75 = 465; an x of -600 ends at -465. x / |x| is only reached when x is
                // nonzero, since the limit is not negative.
                if(Math.abs(mRecordButtonParams.x) > mWidth/2 - width/2) {
                    mRecordButtonParams.x = mRecordButtonParams.x / Math.abs(mRecordButtonParams.x) * mWidth/2;
                    mRecordButtonParams.x -= (mRecordButtonParams.x / Math.abs(mRecordButtonParams.x) ) * width/2;
                }

                if(Math.abs(mRecordButtonParams.y) > mHeight/2 - height/2) {
                    mRecordButtonParams.y = mRecordButtonParams.y / Math.abs(mRecordButtonParams.y) * mHeight/2;
                    mRecordButtonParams.y -= (mRecordButtonParams.y / Math.abs(mRecordButtonParams.y) ) * height/2;
                }

                if(mRecordButton != null) {
                    mWindowManager.updateViewLayout(mRecordButton, mRecordButtonParams);
                    mRecordButton.invalidate();
                }
                if (mHandler != null)
                    mHandler.sendEmptyMessage(HANDLER_GAMECAST_REC_BUTTON_POSITION_UPDATE);
            }
        });
        mBallAnimator.setInterpolator(new DecelerateInterpolator());
        mBallAnimator.setDuration(1000);
        mBallAnimator.setValues(
                PropertyValuesHolder.ofInt("x", (int)currentPosition.x, (int)flingTarget.x),
                PropertyValuesHolder.ofInt("y", (int)currentPosition.y, (int)flingTarget.y)
                );

        mBallAnimator.start();
    }

    public boolean isCreated() {
        return mControllerCreated;
    }

    public boolean isRecording() {
        return isRecording;
    }

    public void setHeadsetPlugged(boolean plugged) {
        SLog.e("isPlugged = " + plugged);
        isPlugged = plugged;
    }

    public boolean isHeadsetPlugged() {
        return isPlugged;
    }

    /**
     * Builds every overlay window for one game. A second call while already created returns at
     * once. The window manager must be set before createSettingPopup and before any window is
     * added, and mControllerCreated is set only after all windows are in place.
     */
    public void createController(AlwaysFloatingUiService service, String packageName, String gameName, Bitmap gameIcon) {
    	SLog.e("createController()");

        if (mControllerCreated) {
            // Return if controller is already created
            SLog.e("mControllerCreated already");
            return;
        }

        Context context = service.getApplicationContext();

        mRecButtonSize = SettingData.getUserProfileSize(context);
        calculateDisplaySize(context);
        SLog.e("W = " + mWidth + " H = " + mHeight);
        mService = service;

        // get name and package information 
        try {
            // The package and name are assigned before the icon is copied, so a null icon, which
            // raises NullPointerException here, still leaves them set; the icon stays null.
            mPackageName = packageName;
            mGameName = gameName;
            mGameIcon = Bitmap.createBitmap(gameIcon);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        /*
         * Top Menu
         */
        mTopMenuLayout = (RelativeLayout) inflater.inflate(R.layout.view_rec_remove_item, null);
        FontUtil.setCustomFont(mTopMenuLayout, mService.getAssets(), FontUtil.FONTTYPE.SECRobotoLight_Regular);
        mTopMenuView = mTopMenuLayout.findViewById(R.id.remove_total_btn_view);

        // Top menu window: a phone-type overlay that takes no key focus, so key events keep going
        // to the game.
        mTopMenuLayoutParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        mTopMenuLayoutParams.gravity = Gravity.TOP ;
        mTopMenuLayoutParams.y = 0;
        mTopMenuLayout.setVisibility(View.GONE);

        /*
         * position
         */

        mTopMenuView = mTopMenuLayout.findViewById(R.id.remove_total_btn_view);
        mTopUnlockMenuView = mTopMenuLayout.findViewById(R.id.remove_unlock_total_btn_view);

        // Check Lock State and View Change
        boolean isLocked = isLockedRecord();
        setRecordButtonLocked(isLocked);
        mTopMenuLayout.setVisibility(View.GONE);

        mWindowManager.addView(mTopMenuLayout, mTopMenuLayoutParams);

        /*
         * recording setting
         */
        createSettingPopup();

        /*
         * recording animation 
         */
            
        mRecordButton = (RelativeLayout) inflater.inflate(R.layout.view_rec_start_item_floating, null);
        mRecRecordView = (ViewGroup) mRecordButton.findViewById(R.id.rec_record_view);

        // FLAG_NOT_TOUCH_MODAL sends touches outside the button to the game, FLAG_NOT_FOCUSABLE
        // leaves key focus with the game, and FLAG_LAYOUT_NO_LIMITS lets the window reach past the
        // screen edges while idle; recording removes it again through changeNoLimitButtonParams.
        mRecordButtonParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED |
                WindowManager.LayoutParams.FLAG_FULLSCREEN |
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS |
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);

        // Runs before the button is laid out, so the record view measures 0 and the ratio
        // conversion falls back to the 44 dp default size.
        if (!restoreRecButtonPosition()) {
            initRecButtonPosition(mService.getApplicationContext());
        }

        mRecGameCastRushView = (ViewGroup) mRecordButton.findViewById(R.id.rec_qrush_view);
        mRecGameCastRushImage = (ImageView) mRecordButton.findViewById(R.id.rec_qrush_image);

        mRecBoostView = (ViewGroup) mRecordButton.findViewById(R.id.rec_boost_view);
        mRecBoostImage = (ImageView) mRecordButton.findViewById(R.id.rec_boost_image);

        mRecPlayView = (ImageView) mRecordButton.findViewById(R.id.rec_record_image);
        mRecEngText = (TextView) mRecordButton.findViewById(R.id.rec_record_eng_text);
        mRecEngText.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/SECRobotoLight-Regular.ttf"));
        mRecHanText = (TextView) mRecordButton.findViewById(R.id.rec_record_han_text);
        mRecHanText.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/SECRobotoLight-Regular.ttf"));


        mRecLockView = (ViewGroup) mRecordButton.findViewById(R.id.rec_lock_view);
        mLockIconImage = (ImageView) mRecordButton.findViewById(R.id.rec_icon_lock);

        mRecCameraView = (ViewGroup) mRecordButton.findViewById(R.id.rec_camera_view);
        mCameraViewLayout = (ViewGroup) mRecordButton.findViewById(R.id.rec_camera_surface_view);
        mRecordTimerView = (RecordTimerView) mRecordButton.findViewById(R.id.rec_camera_sub_count);
        mRecCameraAnimView = (ViewGroup) mRecordButton.findViewById(R.id.rec_camera_anim_view);
        mRecCameraRedView = (ImageView) mRecordButton.findViewById(R.id.rec_camera_red);
        mRecCameraBlackView = (ImageView) mRecordButton.findViewById(R.id.rec_camera_black);

        mRecordTimerLayout = (LinearLayout) mRecordButton.findViewById(R.id.rec_camera_sub_layout);
        mProfileView = (ImageView) mRecordButton.findViewById(R.id.rec_camera_voice);
        mRecCameraWaterMarkView = (ImageView) mRecordButton.findViewById(R.id.rec_camera_watermark);
        mRecCameraWaterMarkRingView = mRecordButton.findViewById(R.id.rec_camera_watermark_ring);
        mRecBlueView = (ImageView) mRecordButton.findViewById(R.id.rec_record_anim_blue);
        mRecAnimBlackView = (ViewGroup) mRecordButton.findViewById(R.id.rec_record_anim_black);
        mRecAnimView = (ViewGroup) mRecordButton.findViewById(R.id.rec_record_anim_view);

        /*
         * add Rotate Circle View
         */
        mRotateCameraView = (FrameLayout) mRecordButton.findViewById(R.id.rec_camera_circle_view);
        mRotateRecView = (FrameLayout) mRecordButton.findViewById(R.id.rec_record_circle_view);
        // Added only after every child view has been found, so touch and animation code never meet
        // an unset view.
        mWindowManager.addView(mRecordButton, mRecordButtonParams);
        mRecordButton.setClickable(true);
        mRecordButton.setOnTouchListener(this);
        // Adds the helper window whose height updates mHeight and moves the button on every layout
        // change.
        createHelperHeightWnd(mService.getApplicationContext());

        // BoostAnimation is obtained with getInstance and attached to this controller's boost
        // image; destroyController detaches it.
        mBoostAnimation = BoostAnimation.getInstance(mService.getApplicationContext());
        mBoostAnimation.attachToView(mRecBoostImage);
        mRecBoostImage.setVisibility(View.INVISIBLE);

        selectFirstAnimation();

        SLog.e("button position createdController pos x=" + mRecordButtonParams.x
                + ", y=" + mRecordButtonParams.y + ", ratio("
                + mRecButtonPositionRatio.x + ", "
                + mRecButtonPositionRatio.y + ")");

        mControllerCreated = true;
    }
    /**
     * A locked button shows the lock icon and dims after 2500 ms. An unlocked one plays the full
     * intro when the game has no saved position; otherwise it shows the idle look and either
     * starts the boost or dims at once.
     */
    private void selectFirstAnimation() {
        if (!isLockedRecord()) {
            if (isFirstExecutionThisGame()) {
                recordStateCheckView(REC_BUTTON_INIT_ANIMATION);
                startRecordAnimation(mRecGameCastRushView, ANIMATION_GAMECAST_QRUSH_CIRCLE);

            } else {
                recordStateCheckView(REC_BUTTON_INIT_END_ANIMATION);
                if (isBoostServiceAnimationOn()) {
                    if (mHandler != null)
                        mHandler.sendEmptyMessageDelayed(HANDLER_GAMECAST_RECORD_BEGIN_BOOSTANIMATION, 0);
                } else {
                    if (mHandler != null)
                        mHandler.sendEmptyMessageDelayed(HANDLER_GAMECAST_RECORD_FADE_OUT, 0);
                }
            }
        } else {
            recordStateCheckView(REC_BUTTON_LOCK_ANIMATION);
            if (mHandler != null)
                mHandler.sendEmptyMessageDelayed(HANDLER_GAMECAST_RECORD_FADE_OUT, REC_LOGO_SHOW_TIME + 1000);
        }
	}

	public boolean isLockedRecord() {
        return CommonUtil.getSharedPreferenceBoolean(mService.getApplicationContext(), "record_button_locked");
    }
    /**
     * True when restoreRecButtonPosition found no saved entries for this package.
     */
    public boolean isFirstExecutionThisGame() {
        return mPositionData.isEmpty();
    }

    /**
     * Only switches which menu row is visible; the lock preference is written by executeTopMenu.
     */
    public void setRecordButtonLocked(boolean value) {
        if (value) {
            mTopMenuView.setVisibility(View.GONE);
            mTopUnlockMenuView.setVisibility(View.VISIBLE);
        } else {
            mTopMenuView.setVisibility(View.VISIBLE);
            mTopUnlockMenuView.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction())
        {
        case MotionEvent.ACTION_DOWN:
        {
            // A touch-down cancels any fling so the finger takes over, starts a fresh point
            // tracker at the current window position, and makes the button opaque.
            mTouchPosition = null;
            float posX = event.getRawX();
            float posY = event.getRawY();
            mTouchPosition = new PointF(posX,posY);
            if(mBallAnimator != null) {
                mBallAnimator.cancel();
            }
            if (mPointTracker == null) {
                mPointTracker = new PointQueue(mQueueSize);
            } else {
                mPointTracker.clear();
            }

            mPointTracker.offer(new PointF(mRecordButtonParams.x, mRecordButtonParams.y));

            mViewX = mRecordButtonParams.x;
            mViewY = mRecordButtonParams.y;
                
            if (mHandler != null)
                mHandler.sendEmptyMessage(HANDLER_GAMECAST_RECORD_FADE_IN);
        }
        break;

        // The drag distance is converted to dp. With the menu hidden, a release within 5 dp counts
        // as a tap: a move of 9 px by 12 px is 15 px, which is 5 dp at 3x density, so it still
        // taps. With the menu showing and no recording running, the release runs a menu action and
        // schedules the fade.
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
        {
            int mDistanceX = Math.abs(mRecordButtonParams.x - mViewX);
            int mDistanceY = Math.abs(mRecordButtonParams.y - mViewY);
            mProfileSource = SettingData.getProfileSource(mService.getApplicationContext());

            if (!isAnimation) {
                int distance = (int) Math.sqrt(mDistanceX * mDistanceX + mDistanceY * mDistanceY);
                distance = CommonUiUtil.getPxToDp(mService, distance);
                int visibility = mTopMenuLayout.getVisibility();
                if(visibility == View.INVISIBLE || visibility ==  View.GONE) {
                    if(distance <= 5) {
                        clickRecButton();
                    }
                }
                else {
                    if (!isRecording) {
                        executeTopMenu();
                        if (mHandler != null) 
                            mHandler.sendEmptyMessageDelayed(HANDLER_GAMECAST_RECORD_FADE_OUT, REC_LOGO_SHOW_TIME + 1000);
                    }
                }
            }

            // The fling target is the last position plus five times the displacement over the
            // tracked samples. Samples at x = 0, 10 and 30 give a displacement of 30 and a target
            // of 30 + 150 = 180. A release without movement gives zero displacement, and the fling
            // stays where it is.
            if(mPointTracker != null) {
                PointF computedResult = mPointTracker.compute();
                if(computedResult != null) {
                    mCurrentVelocity = computedResult;
                    PointF flingTarget = new PointF(mPointTracker.getLast().x + mCurrentVelocity.x*5.f,
                                                    mPointTracker.getLast().y + mCurrentVelocity.y*5.f);
                    startBallAnimation(mPointTracker.getLast(), flingTarget);
                }
            }


            // Hides the menu after every release while not recording, cancelling a show that may
            // still be running.
            if (!isRecording) {
                isRemoveAnim = false;
                if(mTopMenuAppearanceAnim != null) {
                    mTopMenuAppearanceAnim.cancel();
                }
                startTopMenuAppearanceAnim(false);
            }
        }
        break;

        case MotionEvent.ACTION_MOVE:
        {

            // Depends on ACTION_DOWN having set mTouchPosition and mPointTracker earlier in the
            // same gesture.
            int mDeltaX = (int) (event.getRawX() - mTouchPosition.x);
            int mDeltaY = (int) (event.getRawY() - mTouchPosition.y);

            // While not recording, the first move starts showing the menu and sets isRemoveAnim so
            // later moves do not restart it. Each move highlights the item under the button and
            // removes pending fades, so the button stays opaque while dragged.
            if (!isRecording) {
                if (!isAnimation) {
                    startTopMenuAppearanceAnim(true);
                }
                isRemoveAnim = true;
                updateStateTopMenu();
                if (mHandler != null) {
                    if (mHandler.hasMessages(HANDLER_GAMECAST_RECORD_FADE_IN)) {
                        mHandler.removeMessages(HANDLER_GAMECAST_RECORD_FADE_IN);
                    }
                    if (mHandler.hasMessages(HANDLER_GAMECAST_RECORD_FADE_OUT)) {
                        mHandler.removeMessages(HANDLER_GAMECAST_RECORD_FADE_OUT);
                    }
                }
            }

            mRecordButtonParams.x = mRecordButtonParams.x + mDeltaX;
            mRecordButtonParams.y = mRecordButtonParams.y + mDeltaY;

            
            mPointTracker.offer(new PointF(mRecordButtonParams.x, mRecordButtonParams.y));
            
            mTouchPosition.set(event.getRawX(), event.getRawY());
            if(mRecordButton != null) {
                mWindowManager.updateViewLayout(mRecordButton, mRecordButtonParams);
            }
            if (mHandler != null)
                mHandler.sendEmptyMessage(HANDLER_GAMECAST_REC_BUTTON_POSITION_UPDATE);
        }
        break;
        }
        return true;
    }

    /**
     * When not recording: returns if locked, gets a media projection when needed, then checks in
     * order battery, storage, camera (only for profile source 0), microphone (only when audio
     * source is nonzero and the camera passed) and an active call. The first failure shows a toast
     * and nothing starts. A low battery skips all the later checks.
     */
    private void clickRecButton() {
        SLog.e("clickRecButton");
        boolean isLocked = isLockedRecord();
        if (isLocked)
            return;
        if (!isRecording) {
            isRemoveAnim = true;
            if (mTopMenuAppearanceAnim != null) 
                mTopMenuAppearanceAnim.cancel();
            //Recording Start
            boolean isOverL = DeviceUtil.hasLollipop();
            boolean hasProjection = mMediaProjection != null;
            // On Lollipop and later, recording passes a MediaProjection to the recorder. One is
            // obtained here if none was supplied through setMediaProjection. Without a consent yet
            // the getter asks for it and recording starts when it arrives (setMediaProjection).
            if(isOverL && !hasProjection) {
                mMediaProjection = MediaProjectionGetter.getMediaProjection(mService.getApplicationContext(),true);
                if (mMediaProjection == null) return;
            }

            boolean bDeviceStorage = true;
            boolean bLowBattery = false;
            boolean bEnableCamera = false;
            int res = GameCastError.NO_ERROR;

            SLog.e("[check] battery");
            // A null receiver returns the current sticky battery broadcast without registering
            // anything, which is enough to read the level once.
            Intent batteryIntent = mService.getApplicationContext().registerReceiver(
                    null,
                    new IntentFilter(Intent.ACTION_BATTERY_CHANGED),
                    "permission.ALLOW_BROADCAST", null);
            int extraPercentage = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);

            if (extraPercentage <= TARGET_BATTERY_PERCENTAGE) {
                bLowBattery = true;
            } else {
                SLog.e("[check] device memory");
                if (DeviceUtil.getAvailableSpaceMB(
                        Define.GAMECAST_VIDEO_STRORAGE_FOLDER) > VIDEO_STORAGE_FREE_SPACE_MB) {
                    bDeviceStorage = true;
                } else {
                    bDeviceStorage = false;
                }

                if (bDeviceStorage) {
                    SLog.e("[check] Camera");
                    int profileSource = SettingData.getProfileSource(mService.getApplicationContext());
                    if (profileSource == 0) {
                        res = GameCastUtil.getInstance().checkCameraAvailable();
                        bEnableCamera = true;
                    }

                    SLog.e("[check] Mic");
                    int audioSource = SettingData.getAudioSource(mService.getApplicationContext());
                    if (audioSource != 0) {
                        if (res == GameCastError.NO_ERROR) {
                            res = GameCastUtil.getInstance().checkMicAvailable();
                        }
                    }
                }
            }

            if (bLowBattery) {
                Toaster.makeText(mService.getApplicationContext(),
                        mService.getApplicationContext()
                            .getResources()
                            .getString(R.string.MIDS_GC_TPOP_UNABLE_TO_RECORD_LOW_BATTERY),
                        Toast.LENGTH_SHORT).show();
                SLog.e("clickRecButton Cancel : Low battery");

            } else if (! bDeviceStorage) {
                String text = mService.getApplicationContext()
                        .getResources()
                        .getString(R.string.MIDS_GC_TPOP_NOT_ENOUGH_DEVICE_MEMORY_TO_RECORD);
                String msg = String.format(
                        text,
                        VIDEO_STORAGE_FREE_SPACE_MB);
                Toaster.makeText(mService.getApplicationContext(),
                        msg, Toast.LENGTH_SHORT).show();
                SLog.e("clickRecButton Cancel : Not enough memory");

            } else if ((bEnableCamera == true) &&
                       (res == GameCastError.CAMERA_NOT_SUPPORTED
                        || res == GameCastError.CAMERA_INVALID_OPERATION)) {
                Toaster.makeText(mService.getApplicationContext(),
                        mService.getApplicationContext()
                            .getResources()
                            .getString(R.string.MIDS_GC_TPOP_UNABLE_TO_RECORD_CAMERA_IN_USE),
                            Toast.LENGTH_SHORT).show();
                SLog.e("clickRecButton Cancel : Camera in use");
            } else if (res == GameCastError.MIC_INVALID_OPERATION) {
                Toaster.makeText(mService.getApplicationContext(),
                        mService.getApplicationContext()
                            .getResources()
                            .getString(R.string.MIDS_GC_TPOP_UNABLE_TO_RECORD_MICROPHONE_IN_USE),
                            Toast.LENGTH_SHORT).show();
                SLog.e("clickRecButton Cancel : Microphone in use");
            } else if (CommonUtil.isPhoneCalling(mService.getApplicationContext())) {
                Toaster.makeText(mService.getApplicationContext(), mService.getApplicationContext().getString(R.string.MIDS_GC_TPOP_UNABLE_TO_USE_DURING_CALLS),
                        Toast.LENGTH_LONG).show();
                SLog.e("clickRecButton Cancel : Phone Calling");
            } else {
                SLog.e("Record");
                // Recording starts only while the top menu is not visible, so a tap during a menu
                // drag cannot start it.
                if (mTopMenuLayout.getVisibility() != View.VISIBLE) {
                    if (mHandler != null) {
                        if (mHandler.hasMessages(HANDLER_GAMECAST_RECORD_FADE_IN)) {
                            mHandler.removeMessages(HANDLER_GAMECAST_RECORD_FADE_IN);
                        }
                        if (mHandler.hasMessages(HANDLER_GAMECAST_RECORD_FADE_OUT)) {
                            mHandler.removeMessages(HANDLER_GAMECAST_RECORD_FADE_OUT);
                        }
                    }
                    if (mHandler != null)
                        mHandler.sendEmptyMessage(HANDLER_GAMECAST_RECORD_FADE_IN);
                    // Clears any abort left by an earlier screen lock, so it cannot cancel this
                    // new start inside startRecord.
                    synchronized (mAbortedRecordSyncObject) {
                        mAbortedRecord = false;
                    }

                    initVolumeToastFlag();
                    checkVolumeToast();

                    recordStateCheckView(REC_BUTTON_RECORD_START_ANIMATION);
                    startRecordAnimation(mRecCameraRedView,
                            ANIMATION_GAMECAST_RECORDING);
                }
            }
        } else {
            // While recording, a tap stops it only once more than 2000 ms have passed since
            // startRecord.
            int diff = (int)(System.currentTimeMillis() - mEndRecordStartTime);
            if (diff > END_RECORD_DELAY_TIME) {
                finishRecord();
            }
        }
    }

    private void initVolumeToastFlag() {
        bVolumeZero = false;
        bVolumeWarning = false;
        bVolumePlug = false;
    }

    /**
     * Audio source 1 uses the microphone variants and source 2 the game-audio variants; any other
     * source shows no volume toast. A connected wired or Bluetooth headset selects the earphone
     * variant.
     */
    public void checkVolumeToast() {
        int gameVolume = AudioUtil.getCurrentMusicVolume(mService.getApplicationContext());
        Context context = mService.getApplicationContext();
        boolean isPluged = (AudioUtil.isHeadsetOn(mService.getApplicationContext())
                            || AudioUtil.isBluetoothHeadsetOn(mService.getApplicationContext()));
        SLog.e("isPlugged =" + isPluged);
        if (SettingData.getAudioSource(mService.getApplicationContext()) == 1) {
            if (isPluged) {
                checkEarphoneVolumeToastWithMicrophone(context, gameVolume);
            } else {
                checkSpeakerVolumeToastWithMicrophone(context, gameVolume);
            }
        }
        // only game audio recording case
        if (SettingData.getAudioSource(mService.getApplicationContext()) == 2) {
            if (isPluged) {
                checkEarphoneVolumeToastWithGameAudio(context, gameVolume);
            } else {
                checkSpeakerVolumeToastWithGameAudio(context, gameVolume);
            }
        }
    }

    /**
     * Earphones with game audio: a muted volume shows the muted toast, and a volume of 5 or more
     * shows the too-high warning.
     */
    private void checkEarphoneVolumeToastWithGameAudio(Context context, int volume) {
        if(volume == 0) {
            if(!bVolumeZero) {
                bVolumeZero = true;
                Toaster.makeText(context,
                        context.getString(R.string.MIDS_GC_TPOP_UNABLE_TO_RECORD_GAME_AUDIO_IF_VOLUME_MUTED),
                        Toast.LENGTH_LONG).show();
            }
        } else if(volume >= 5) {
            if(!bVolumeWarning) {
                bVolumeWarning = true;
                Toaster.makeText(context,
                        context.getString(R.string.MIDS_GC_TPOP_UNABLE_TO_RECORD_VOICE_IF_GAME_VOLUME_TOO_HIGH),
                        Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Speaker with game audio shows only the muted toast; high volume gets no warning in this
     * case.
     */
    private void checkSpeakerVolumeToastWithGameAudio(Context context,
            int volume) {
        if(volume == 0) {
            if(!bVolumeZero) {
                bVolumeZero = true;
                Toaster.makeText(context,
                    context.getString(R.string.MIDS_GC_TPOP_UNABLE_TO_RECORD_GAME_AUDIO_IF_VOLUME_MUTED),
                    Toast.LENGTH_LONG).show();
            }
        }
    }

    private void checkEarphoneVolumeToastWithMicrophone(Context context, int volume) {
        if(volume == 0) {
            if(!bVolumeZero) {
                bVolumeZero = true;
                Toaster.makeText(context,
                        context.getString(R.string.MIDS_GC_TPOP_UNABLE_TO_RECORD_GAME_AUDIO_IF_VOLUME_MUTED),
                        Toast.LENGTH_LONG).show();
            }
        } else if(volume >= 5) {
            if(!bVolumeWarning) {
                bVolumeWarning = true;
                Toaster.makeText(context,
                        context.getString(R.string.MIDS_GC_TPOP_UNABLE_TO_RECORD_VOICE_IF_GAME_VOLUME_TOO_HIGH),
                        Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Speaker with microphone uses a different muted message from the other three variants and
     * warns from volume 5 upward.
     */
    private void checkSpeakerVolumeToastWithMicrophone(Context context, int volume) {
        if(volume == 0) {
            if(!bVolumeZero) {
                bVolumeZero = true;
                Toaster.makeText(context,
                        context.getString(R.string.MIDS_GC_TPOP_NO_GAME_AUDIO_RECORDED_VOLUME_MUTED),
                        Toast.LENGTH_LONG).show();
            }
        } else if(volume >= 5) {
            if(!bVolumeWarning) {
                bVolumeWarning = true;
                Toaster.makeText(context,
                        context.getString(R.string.MIDS_GC_TPOP_UNABLE_TO_RECORD_VOICE_IF_GAME_VOLUME_TOO_HIGH),
                        Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onClick(View v) {
    }
    

    /**
     * Writes the preferences that make the video list reload and notify. The list target is this
     * package, or Define.GAMELIST_ALL when the previous recording in this process was for a
     * different package.
     */
    private void activeRecordedFlag() {
        boolean isAllTap = isAllCategoryRedirect(mPackageName);
        String packageName = mPackageName;
        if(isAllTap) {
            packageName = Define.GAMELIST_ALL;
        }
        CommonUtil.putSharedPreferenceString(mService.getApplicationContext(), "game_list_view_new_package", packageName);
        CommonUtil.putSharedPreferenceBoolean(mService.getApplicationContext(), "game_video_list_view_reload", true);
        SettingData.setNotificationActive(mService.getApplicationContext(), true);
    }
    /**
     * Compares with the previous recorded package and then stores the new one. The first call
     * returns false; with a previous package of "a", a recording of "b" returns true, and a second
     * "b" then returns false.
     */
    private static boolean isAllCategoryRedirect(String packageName) {
        boolean flag = false;
        if(mPrevRecordedPackageName==null) {
            flag = false;
        } else if(!mPrevRecordedPackageName.equals(packageName)) {
            flag = true;
        } else {
            flag = false;
        }
        mPrevRecordedPackageName = packageName;
        return flag;}


    /**
     * Set by abortRecord when the screen locks before startRecord has marked the recording as
     * running. startRecord consumes it and ends the recording without animation.
     */
    private Boolean mAbortedRecord = false;
    private final Object mAbortedRecordSyncObject = new Object();
    private void abortRecord() {
        synchronized(mAbortedRecordSyncObject) {
            if (isRecording) {
                finishRecord(true);
            } else {
                if (!mAbortedRecord) {
                    mAbortedRecord = true;
                }
            }
        }
    }

    private boolean isAbortedRecord() {
        synchronized(mAbortedRecordSyncObject) {
            return mAbortedRecord;
        }
    }

    /**
     * The abort check and the running flag are set under one lock, so an abort from another thread
     * is seen either here or in abortRecord. The nested isAbortedRecord call takes the same
     * monitor again, which Java locks allow.
     */
    private void startRecord() {
        synchronized(mAbortedRecordSyncObject) {
            if (isAbortedRecord()) {
                finishRecord(false);
                mAbortedRecord = false;
                return;
            }

            if (isRecording) {
                return;
            }

            isRecording = true;
        }

        // Check permit for game or not
        if (!isRecordableGame(mPackageName)) {
            // A game that is no longer recordable tears the controller down here, and nothing is
            // recorded.
            SLog.e("destroyController() when startRecord");
            destroyController();
            return;
        }


        bRecordWithTouch = SettingData.isShowTouchesOn(mService.getApplicationContext());
        if (bRecordWithTouch) {
            showTouches();
        }

		// showTouches, when it runs, has already read this same default earlier, so both reads
		// give the handler that was in place before this recording.
		mDefaultUncaughtExceptionHandler = Thread
				.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(new GameCastUncaughtExceptionHandler());

        // Start time for the 2000 ms minimum before a tap can stop the recording.
        mEndRecordStartTime = System.currentTimeMillis();
        if (DeviceUtil.hasLollipop()) {
            GameCast.getInstance(mService.getApplicationContext()).startRecordOverL(mGameName, mPackageName, mGameIcon, audioRecordingOption(), asyncListener, mMediaProjection);
        } else {
            GameCast.getInstance(mService.getApplicationContext()).startRecord(mGameName, mPackageName, mGameIcon, audioRecordingOption(), asyncListener);
        }
	}


    /**
     * Saves the current indicator value and switches the indicator on. If the setting does not
     * exist, getInt throws before anything is written and iShowTouches stays -1, so hideTouches
     * leaves the setting alone.
     */
    private void showTouches()
    {
        try {
            iShowTouches = -1;
            iShowTouches = Settings.System.getInt(mService.getApplicationContext().getContentResolver(), "show_touches");
            Settings.System.putInt(mService.getApplicationContext().getContentResolver(), "show_touches", 1);
            mDefaultUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
    }

    private int iShowTouches = -1;
    /**
     * Restores the saved indicator value once and sets it back to -1, so a second call writes
     * nothing.
     */
    private void hideTouches()
    {
        if (bRecordWithTouch) {
            if (iShowTouches >= 0) {
                Settings.System.putInt(mService.getApplicationContext().getContentResolver(), "show_touches", iShowTouches);
                iShowTouches = -1;
            }
            if (Thread.getDefaultUncaughtExceptionHandler() instanceof GameCastUncaughtExceptionHandler)
                Thread.setDefaultUncaughtExceptionHandler(mDefaultUncaughtExceptionHandler);
        }
    }

    /**
     * The public stop always animates and also clears the flag about a call that paused the video
     * list.
     */
    public void finishRecord() {
        finishRecord(true);
        SettingData.setPhoneCalledOnPauseAtVideoList(mService.getApplicationContext(), false);
    }

    /**
     * Runs only if recording or if an abort is pending. isRecording is cleared first, so a
     * repeated call does nothing. The order is: restore touches and the crash handler, stop the
     * recorder, stop and drop the projection so the next start needs a new one, remove the red
     * ring, play the end animation, and reset the timer.
     */
    private void finishRecord(boolean withAnimation) {

        if (isAbortedRecord() || isRecording) {
            isRecording = false;

            hideTouches();
		// Only a started recording set its own handler; an abort before that leaves the default.
		if (Thread.getDefaultUncaughtExceptionHandler() instanceof GameCastUncaughtExceptionHandler)
			Thread.setDefaultUncaughtExceptionHandler(mDefaultUncaughtExceptionHandler);

            SLog.d("Create Recording File Start :: " + CommonUtil.changeMillisecToSecInt(System.currentTimeMillis()));
            GameCast.getInstance(mService.getApplicationContext()).stopRecord();

            if (DeviceUtil.hasLollipop() && mMediaProjection != null) {
                mMediaProjection.stop();
                mMediaProjection = null;
            }
            // STROKE_RED selects the camera ring container. The save ring (STROKE_BLUE) is started later by the
            // end animation.
            finishRotateAnimation(CircleView.STROKE_RED);

            startRecordAnimation(mRecCameraView, withAnimation ? ANIMATION_GAMECAST_RECORDING_END : ANIMATION_GAMECAST_RECORDING_END_NO_ANIM);

            onTimerEnd();
            initHeadSetPlugged();
        }
    }

	private void initHeadSetPlugged() {
		bVolumePlug = false;
	}

	/**
	 * The same setting is passed to the recorder and read by checkVolumeToast, so both act on one
	 * audio source value.
	 */
	public int audioRecordingOption() {
        return SettingData.getAudioSource(mService.getApplicationContext());
    }

    public boolean isRecordWithProfile(){
        return (SettingData.getProfileSource(mService.getApplicationContext()) == 1);
    }

    public void onTimerStart() {
        mRecordTimerView.startTimer();
    }
    public void onTimerEnd() {
        mRecordTimerView.resetTimer();
    }

    /**
     * For CMD_RECORD_SUCCESS, storage and time-limit stops are handled, and the recorded flags are
     * set for every such result. CMD_RECORD_FAIL errors all end in a toast, and unknown codes fall back to the
     * generic failure. Work is posted to mHandler so views are changed only on its thread.
     */
    private GameCast.AsyncListener asyncListener = new GameCast.AsyncListener() {
        @Override
        public void onTaskFinished(int type, int errorCode) {

            if (type == CMD_RECORD_SUCCESS) {
                if (errorCode == GameCastError.NOT_ENOUGHT_STORAGE) {
                    if (mHandler != null)
                        mHandler.sendEmptyMessage(HANDLER_GAMECAST_RECORD_NOT_ENOUGH_STORAGE);

                } else if (errorCode == GameCastError.TIME_LIMIT_REACHED) {
                    if (mHandler != null)
                        mHandler.sendEmptyMessage(HANDLER_GAMECAST_RECORD_TIME_LIMIT_REACHED);
                }

                // Runs directly in the callback instead of through mHandler, because it only
                // writes preferences.
                activeRecordedFlag();

            } else if (type == CMD_RECORD_FAIL) {
                if (errorCode == GameCastError.MIC_INVALID_OPERATION) {
                    if (mHandler != null)
                        mHandler.sendEmptyMessage(HANDLER_GAMECAST_MIC_INVALID_OPERATION);
                } else if (errorCode == GameCastError.NOT_ENOUGHT_TIME) {
                    if (mHandler != null)
                        mHandler.sendEmptyMessage(HANDLER_GAMECAST_RECORD_FAIL_NOT_ENOUGHT_TIME);
                } else if (errorCode == GameCastError.STAGEFRIGHT_INVALID_OPERATION) {
                    if (mHandler != null)
                        mHandler.sendEmptyMessage(HANDLER_GAMECAST_STAGEFRIGHT_INVALID_OPERATION);
                } else {
                    if (mHandler != null)
                        mHandler.sendEmptyMessage(HANDLER_GAMECAST_RECORD_FAIL);
                }
            }
        }
    };

     /**
      * mControllerCreated is cleared first, so repositionRecButton and orientationRecordGuide stop
      * working during teardown. Animators are cancelled before windows are removed, and the
      * handler is dropped before the position is stored and the recording is finished. Any
      * exception is caught and printed, so teardown never throws to the caller.
      */
     public void destroyController() {
        SLog.e("destroyController()");
        mControllerCreated = false;

        try{ 

            if (mWindowManager != null) {

                dismissUploadToast();

                for(ViewPropertyAnimator vpAnimator : vpAnimatorList) {
                    vpAnimator.cancel();
                }
                vpAnimatorList.clear();
                SLog.d("Cancel Animators");

                for(Animator animator : animatorList) {
                    animator.cancel();
                }
                animatorList.clear();

                if (mRecordButton != null || mHandler != null) {
                    mHandler.removeCallbacksAndMessages(null);
                    mHandler = null;

                    mWindowManager.removeView(mRecordButton);
                    mRecordButton = null;
                }

                if ( mTopMenuLayout != null) {
                    mWindowManager.removeView(mTopMenuLayout);
                }

                if (mRecordInformationView != null) {
                    mWindowManager.removeView(mRecordInformationView);
                    mRecordInformationView.setOnClickListener(null);
                    mRecordInformationView.setDispatchKeyListener(null);
                    mRecordInformationView = null;
                    // Removing a guide during teardown also marks it as seen, so it is not shown
                    // again next time.
                    CommonUtil.putSharedPreferenceBoolean(mService.getApplicationContext(), 
                        "record_information", true);
                }

                if (mRecordCheckVideoView != null) {
                    mWindowManager.removeView(mRecordCheckVideoView);
                    mRecordCheckVideoView.setOnClickListener(null);
                    mRecordCheckVideoView.setDispatchKeyListener(null);
                    mRecordCheckVideoView = null;
                    CommonUtil.putSharedPreferenceBoolean(mService.getApplicationContext(), 
                        "record_check_video", true);
                }

                if (mRecordSettingPopupView != null) {
                    mWindowManager.removeView(mRecordSettingPopupView);
                    mRecordSettingPopupView.setOnClickListener(null);
                    mRecordSettingPopupView.setDispatchKeyListener(null);
                    mRecordSettingPopupView = null;
                }

                if (mHeightHelperWnd != null) {
                    ViewTreeObserver vto = mHeightHelperWnd.getViewTreeObserver();
                    vto.removeOnGlobalLayoutListener(mGlobalListener);
                    mWindowManager.removeView(mHeightHelperWnd);
                }
            }

            if (mBallAnimator != null) {
                mBallAnimator.cancel();
                mBallAnimator = null;
            }

            // Stored before finishRecord, which can trigger animations but does not move the
            // window.
            storeRecButtonPosition();
            finishRecord();

            SettingData.setInAppStartGame(mService.getApplicationContext(), false);
            if(mGameIcon != null) {
                mGameIcon.recycle();
                mGameIcon = null;
            }

            if (mBoostAnimation != null) {
                mBoostAnimation.detachFromView();
            }

        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Places the button 45 dp in from the left and bottom edges. On a 1080 x 1920 screen at 3x
     * density, 45 dp is 135 px, so the position is (-405, 825). With the 44 dp fallback size (132
     * px, half 66) the ranges are 948 and 1788 px wide, giving ratios of about -0.427 and 0.461.
     */
    public void initRecButtonPosition(Context context) {
        int initX = -(mWidth / 2) + CommonUiUtil.getDpToPix(context, 45.0);
        int initY = mHeight / 2 - CommonUiUtil.getDpToPix(context, 45.0);
        mRecButtonPositionRatio  = getRecButtonPositionToRatio(initX, initY);
        Point p = getRecButtonRatioToPosition();
        mRecordButtonParams.x = p.x;
        mRecordButtonParams.y = p.y;
    }
    /**
     * The ratio, then the rotation, are inserted at indices 0 to 2, which are the only entries
     * restoreRecButtonPosition reads. The list is then cleared. The ignore flag skips a single
     * save and is reset.
     */
    public void storeRecButtonPosition() {
        if (mPositionData != null && mIgnoreStoreRecPosition != true) {
            mPositionData.add(0, String.valueOf(mRecButtonPositionRatio.x));
            mPositionData.add(1, String.valueOf(mRecButtonPositionRatio.y));
            mPositionData.add(ID_DISPLAY_DIRECTION, String.valueOf(mDisplayDirection));
            CommonUtil.setStringArrayPref(mService.getApplicationContext(), mPackageName, mPositionData);
            mPositionData.clear();
        }

        if (mIgnoreStoreRecPosition == true) {
            mIgnoreStoreRecPosition = false;
        }
    }
    /**
     * Loads the entries for the package, clamps each ratio to -0.5..0.5 (a saved 0.7 becomes 0.5
     * and puts the button at the right limit) and converts the ratio to pixels. Returns false when
     * nothing is saved or a number cannot be parsed, and the caller then uses the default
     * position.
     */
    private boolean restoreRecButtonPosition() {
        boolean bRestored = true;
        try {
            mPositionData = new ArrayList<String>(); 
            mPositionData = CommonUtil.getStringArrayPref(mService.getApplicationContext(), mPackageName);

            if (!mPositionData.isEmpty()) {

                float xRatio = Float.parseFloat(mPositionData.get(0));
                float yRatio = Float.parseFloat(mPositionData.get(1));

                if (mPositionData.size() >= 3) {
                    mDisplayDirection = Integer.parseInt(mPositionData.get(ID_DISPLAY_DIRECTION));
                }

                xRatio = (xRatio > 0.5f) ? 0.5f : (xRatio < -0.5f)? -0.5f : xRatio;
                yRatio = (yRatio > 0.5f) ? 0.5f : (yRatio < -0.5f)? -0.5f : yRatio;

                mRecButtonPositionRatio.set(xRatio, yRatio);
                Point p = getRecButtonRatioToPosition();
                mRecordButtonParams.x = p.x;
                mRecordButtonParams.y = p.y;
            } else {
                bRestored = false;
            }

        } catch(NumberFormatException e) {
            e.printStackTrace();
            bRestored = false;
        }
        return bRestored;
    }

    /**
     * Compares on-screen rectangles. Rect.intersect needs a real overlap, so two views that only
     * share an edge, such as one ending at x = 100 and the other starting there, do not count.
     */
    private boolean isIntersectView(View view1, View view2) {
        int[] loc = new int[2];

        view1.getLocationOnScreen(loc);
        Rect rect1 = new Rect(loc[0], loc[1], loc[0] + view1.getWidth(), loc[1] + view1.getHeight());

        view2.getLocationOnScreen(loc);
        Rect rect2 = new Rect(loc[0], loc[1], loc[0] + view2.getWidth(), loc[1] + view2.getHeight());

        return rect1.intersect(rect2);
    }

    /**
     * Sets the menu item's selected state from its overlap with the button, changing it only when
     * it differs.
     */
    private void updateStateTopMenu(View recView, ViewGroup menuView) {
        if (menuView.getChildAt(0) != null) {
            if (isIntersectView(recView, menuView.getChildAt(0))) {
                if(menuView.isSelected() != true) {
                    menuView.setSelected(true);
                }
            } else {
                if(menuView.isSelected() == true) {
                    menuView.setSelected(false);
                }
            }
        }
    }
    /**
     * Runs only while the menu is showing. The lock state picks both the menu row and the button
     * view, lock icon or record view, that is tested for overlap.
     */
    private void updateStateTopMenu() {
        int visibility = mTopMenuLayout.getVisibility();
        if(visibility != View.INVISIBLE &&  visibility !=  View.GONE) {
            boolean result = isLockedRecord();
            int[] viewIds = result ? mTopUnlockMenuBgViewId : mTopMenuBgViewId;
            ViewGroup gameCastRec = result ? mRecLockView : mRecRecordView;
            for (int viewId : viewIds) {
                ViewGroup menuView = (ViewGroup) mTopMenuLayout.findViewById(viewId);
                if(menuView != null) {
                    updateStateTopMenu(gameCastRec, menuView);
                }
            }
        }
    }
    /**
     * Runs the action of the first menu item the button overlaps. Home opens the home screen,
     * settings shows the popup and hides the button, lock and unlock write the preference and
     * change the button's look. Each action returns, so the no-action analytics event is sent only
     * when nothing overlapped.
     */
    private void executeTopMenu() {
        int visibility = mTopMenuLayout.getVisibility();
        if(visibility != View.INVISIBLE && visibility != View.GONE) {
            boolean result = isLockedRecord();
            int[] viewIds = result ? mTopUnlockMenuBgViewId : mTopMenuBgViewId;
            ViewGroup gameCastRec = result ? mRecLockView : mRecRecordView;
            for (int viewId : viewIds) {
                ViewGroup menuView = (ViewGroup) mTopMenuLayout.findViewById(viewId);
                if(menuView != null) {
                    if (isIntersectView(gameCastRec, menuView.getChildAt(0))) {
                        if (viewId == R.id.gamecast_home_btn_layout) {
                            performActionHome();
                            TapjoyManager.getInstance(mService.getApplicationContext()).sendRecTopMenu("게임레코더 선택");
                            GoogleAnalyticsManager.getInstance(mService.getApplicationContext()).
                                    sendEventGoogleTracking(null, Analytics.VALUE_ANALY_CATEGORY_RECORD, Analytics.VALUE_ANALY_EVENT_FLOATINGMENU, "게임레코더 선택");
                            return;
                        }
                        else if (viewId == R.id.setting_btn_layout) {
                            if (mRecordSettingPopupView != null) {
                                mRecordSettingPopupView.setVisibility(View.VISIBLE);
                            }
                            if(mRecordButton != null) {
                                mRecordButton.setVisibility(View.GONE);
                            }
                            TapjoyManager.getInstance(mService.getApplicationContext()).sendRecTopMenu("녹화설정 선택");
                            GoogleAnalyticsManager.getInstance(mService.getApplicationContext()).
                                    sendEventGoogleTracking(null, Analytics.VALUE_ANALY_CATEGORY_RECORD, Analytics.VALUE_ANALY_EVENT_FLOATINGMENU, "녹화설정 선택");
                            return;
                        }
                        else if (viewId == R.id.lock_record_btn_layout) {
                            CommonUtil.putSharedPreferenceBoolean(mService.getApplicationContext(), "record_button_locked", true);
                            recordStateCheckView(REC_BUTTON_LOCK_ANIMATION);
                            TapjoyManager.getInstance(mService.getApplicationContext()).sendRecTopMenu("녹화버튼잠금 선택");
                            GoogleAnalyticsManager.getInstance(mService.getApplicationContext()).
                                    sendEventGoogleTracking(null, Analytics.VALUE_ANALY_CATEGORY_RECORD, Analytics.VALUE_ANALY_EVENT_FLOATINGMENU, "녹화버튼잠금 선택");
                            return;
                        } 
                        else if (viewId == R.id.unlock_record_btn_layout) {
                            CommonUtil.putSharedPreferenceBoolean(mService.getApplicationContext(), "record_button_locked", false);
                            recordStateCheckView(REC_BUTTON_INIT_END_ANIMATION);
                            return;
                        }
                    }
                }
            }
            TapjoyManager.getInstance(mService.getApplicationContext()).sendRecTopMenu("아무런 액션 안함");
            GoogleAnalyticsManager.getInstance(mService.getApplicationContext()).
                    sendEventGoogleTracking(null, Analytics.VALUE_ANALY_CATEGORY_RECORD, Analytics.VALUE_ANALY_EVENT_FLOATINGMENU, "아무런 액션 안함");
        }
    }
	/**
	 * Reads the default display's size and rotation; mHeight is later replaced by the helper
	 * window's height.
	 */
	public void calculateDisplaySize(Context context) {
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point(0, 0);
        display.getSize(size);
        mWidth = size.x;
        mHeight = size.y;
        mDisplayDirection = display.getRotation();
    }

    /**
     * Converts the stored ratio back to pixels for the current size. The global layout listener
     * calls it after each height change, and it does nothing unless the controller is created.
     */
    public void repositionRecButton() {
        if (mControllerCreated) {
            if(mRecordButton != null) {
                Point p = getRecButtonRatioToPosition();
                mRecordButtonParams.x = p.x;
                mRecordButtonParams.y = p.y;
                mWindowManager.updateViewLayout(mRecordButton, mRecordButtonParams);
            }
        }
    }

    /**
     * Uses the record view's measured size, falling back to 44 dp for any dimension that still
     * measures 0.
     */
    private PointF getRecButtonPositionToRatio(int x, int y) {
        int w = CommonUiUtil.getDpToPix(mService.getApplicationContext(), 44.0);
        int h = CommonUiUtil.getDpToPix(mService.getApplicationContext(), 44.0);
        if (mRecRecordView != null) {
            int w1 = mRecRecordView.getWidth() ;
            int h1 = mRecRecordView.getHeight();
            if (w1 != 0) 
                w = w1;
            if (h1 != 0)
                h = h1;
        }
        return getPositionToRatio(x, y, w, h, -mWidth / 2, -mHeight / 2,
                mWidth / 2, mHeight / 2);
    }

    private Point getRecButtonRatioToPosition() {
        // Adding 0.5 before the int cast rounds positive values to the nearest pixel; 10.6 becomes
        // 11.
        PointF p = getRecButtonRatioToPositionExact(mRecButtonPositionRatio.x, mRecButtonPositionRatio.y);
        // implicit the converting from float to int as rounding..
        return new Point((int)(p.x + 0.5f), (int)(p.y + 0.5f));
    }

    private PointF getRecButtonRatioToPositionExact(float xRatio, float yRatio) {
        int w = CommonUiUtil.getDpToPix(mService.getApplicationContext(), 44.0);
        int h = CommonUiUtil.getDpToPix(mService.getApplicationContext(), 44.0);
        if (mRecRecordView != null) {
            int w1 = mRecRecordView.getWidth() ;
            int h1 = mRecRecordView.getHeight();
            if (w1 != 0) 
                w = w1;
            if (h1 != 0)
                h = h1;
        }
        return getRatioToPosition(xRatio, yRatio, w, h,
                -mWidth / 2, -mHeight / 2, mWidth / 2, mHeight / 2);

    }

    /**
     * The limit rectangle is the screen shrunk by half the button on each side, so a ratio of 0.5
     * puts the button's edge at the screen's edge. With a 1080 px width and a 132 px button the
     * range is 948 px, and x = 474 gives 0.5.
     */
    private PointF getPositionToRatio(int x, int y, int w, int h, int limit_l, int limit_t, int limit_r, int limit_b) {
        RectF rectLimit = new RectF(limit_l + w / 2, limit_t + h / 2, limit_r - w / 2, limit_b - h / 2);
        return new PointF(x / rectLimit.width(), y / rectLimit.height());
    }

    /**
     * Inverse of getPositionToRatio for the same sizes: 0.5 of a 948 px range is 474 px right of
     * center.
     */
    private PointF getRatioToPosition(float xRatio, float yRatio, int w, int h, int limit_l, int limit_t, int limit_r, int limit_b) {
        RectF rectLimit = new RectF(limit_l + w / 2, limit_t + h / 2, limit_r - w / 2, limit_b - h / 2);
        return new PointF(xRatio * rectLimit.width(), yRatio * rectLimit.height());
    }

    /**
     * Only changes the params and the view's layout params; startRecordAnimation then pushes them
     * to the window manager. Fetches the params from the view if the field is null.
     */
    public void changeNoLimitButtonParams(boolean value) {
        if(mRecordButton != null) {
            if(mRecordButtonParams == null) {
                mRecordButtonParams = (WindowManager.LayoutParams) mRecordButton.getLayoutParams();
            }

            if (value) {
                if ((mRecordButtonParams.flags & WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS) == 0) {
                    mRecordButtonParams.flags |= WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
                }
            }
            else {
                if ((mRecordButtonParams.flags & WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS) != 0) {
                    mRecordButtonParams.flags &= ~WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
                }
            }

            mRecordButton.setLayoutParams(mRecordButtonParams);

        }
    }

    /**
     * Removes any existing guide window, then adds a new one unless the preference says it was
     * seen. A click or a back-key release hides it and records it as seen. A hidden guide stays
     * attached until the next call or destroyController.
     */
    public void orientationRecordGuide() {
        if(mControllerCreated) {
            if(mRecordInformationView != null) {
                mWindowManager.removeView(mRecordInformationView);
                mRecordInformationView.setOnClickListener(null);
                mRecordInformationView.setDispatchKeyListener(null);
                mRecordInformationView = null;

            }

            isRecordInformation = CommonUtil.getSharedPreferenceBoolean(mService.getApplicationContext(),"record_information", false);

            if (!isRecordInformation) {
                mRecordInformationView = new RecordInformationView(mService.getApplicationContext());
                mInformationParams = new WindowManager.LayoutParams(
                        WindowManager.LayoutParams.TYPE_PHONE,
                        WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                        PixelFormat.TRANSLUCENT);
                mWindowManager.addView(mRecordInformationView, mInformationParams);
                mRecordInformationView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mRecordInformationView.setVisibility(View.GONE);
                        CommonUtil.putSharedPreferenceBoolean(mService.getApplicationContext(), 
                                "record_information", true);
                    }
                });
                mRecordInformationView.setDispatchKeyListener(new RecordInformationView.DispatchKeyListener() {
                    @Override
                        public boolean onDispatchKeyEvent(KeyEvent event) {

                        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK &&
                                event.getAction() == KeyEvent.ACTION_UP) {
                            mRecordInformationView.setVisibility(View.GONE);

                            CommonUtil.putSharedPreferenceBoolean(mService.getApplicationContext(), 
                                "record_information", true);
                        }
                        return true;
                    }
                });
            }
        }
    }

    /**
     * Same pattern as orientationRecordGuide, but closing this guide also clears the guide-showing
     * flag and shows the upload toast that the guide had replaced.
     */
    public void orientationRecordCheckVideoGuide() {
        if(mRecordCheckVideoView != null) {
            mWindowManager.removeView(mRecordCheckVideoView);
            mRecordCheckVideoView.setOnClickListener(null);
            mRecordCheckVideoView.setDispatchKeyListener(null);
            mRecordCheckVideoView = null;
        }

        isRecordCheckVideo = CommonUtil.getSharedPreferenceBoolean(mService.getApplicationContext(), 
                "record_check_video", false);

        if (!isRecordCheckVideo) {
            mRecordCheckVideoView = new RecordCheckVideoView(mService.getApplicationContext());
                mRecordCheckParams = new WindowManager.LayoutParams(
                        WindowManager.LayoutParams.TYPE_PHONE,
                        WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                        PixelFormat.TRANSLUCENT);
                mWindowManager.addView(mRecordCheckVideoView, mRecordCheckParams);
            mRecordCheckVideoView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mRecordCheckVideoView.setVisibility(View.GONE);
                        CommonUtil.putSharedPreferenceBoolean(mService.getApplicationContext(), 
                                "record_check_video", true);
                        mIsShowingCheckRecordGuide = false;
                        showUploadToast();
                    }
                });
            mRecordCheckVideoView.setDispatchKeyListener(
                new RecordCheckVideoView.DispatchKeyListener() {
                    @Override
                    public boolean onDispatchKeyEvent(KeyEvent event) {
                        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK &&
                                event.getAction() == KeyEvent.ACTION_UP) {
                            mRecordCheckVideoView.setVisibility(View.GONE);
                            CommonUtil.putSharedPreferenceBoolean(mService.getApplicationContext(),
                                    "record_check_video", true);

                            mIsShowingCheckRecordGuide = false;
                            showUploadToast();
                        }
                        return true;
                    }
                });
        }
    }

    /**
     * True from when showUploadToastOrGuide opens the check-video guide until the guide is closed;
     * read through isShowingCheckRecordGuide.
     */
    private boolean mIsShowingCheckRecordGuide = false;


    private View mRecordEndShowToastView;
    private final int TIME_SHOW_UPLOAD_TOAST = 4000;
    /**
     * Shows a 230 x 45 dp toast window near the bottom, or extends the time of one already
     * showing. Its center sits (height - 18 dp - 45 dp) / 2 below the screen center, which leaves
     * 9 dp below it. Tapping it opens the recorded videos for this game. It is dismissed 4000 ms
     * later.
     */
    private void showUploadToast() {
        if (mHandler != null) {
            try {
                if(mRecordEndShowToastView != null) {
                    mHandler.removeMessages(HANDLER_GAMECAST_DISMISS_UPLOAD_TOAST);
                    mHandler.sendEmptyMessageDelayed(HANDLER_GAMECAST_DISMISS_UPLOAD_TOAST, TIME_SHOW_UPLOAD_TOAST);
                } else {

                    final int itemWidth = CommonUiUtil.getDpToPix(mService.getApplicationContext(),230.0);
                    final int itemHeight = CommonUiUtil.getDpToPix(mService.getApplicationContext(),45.0);
                    LayoutInflater inflater = (LayoutInflater) mService.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    mRecordEndShowToastView = inflater.inflate(R.layout.view_record_upload_toast, null);
                    TextView tv = (TextView) mRecordEndShowToastView.findViewById(R.id.recordCompleteToast_tv);
                    tv.setTypeface(Typeface.createFromAsset(mService.getApplicationContext().getAssets(), "fonts/SECRobotoLight-Regular.ttf"));
                    WindowManager.LayoutParams lp = new WindowManager.LayoutParams (
                            itemWidth,
                            itemHeight,
                            WindowManager.LayoutParams.TYPE_PHONE,
                            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                            PixelFormat.TRANSLUCENT);

                    lp.y = (mHeight - (CommonUiUtil.getDpToPix(mService.getApplicationContext(),18.0) + itemHeight)) / 2;

                    mWindowManager.addView(mRecordEndShowToastView, lp);
                    mRecordEndShowToastView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            gotoRecordedVideos(mPackageName, mGameName);
                        }
                    });
                }
                // In the branch for an existing toast this queues a second dismiss; the first one
                // that runs removes the view and also removes the other pending message.
                mHandler.sendEmptyMessageDelayed(HANDLER_GAMECAST_DISMISS_UPLOAD_TOAST, TIME_SHOW_UPLOAD_TOAST);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Needs a non-null mHandler, so it has to run before destroyController clears the handler.
     */
    private void dismissUploadToast() {
        if(mHandler != null && mRecordEndShowToastView != null) {
            mWindowManager.removeView(mRecordEndShowToastView);
            mRecordEndShowToastView = null;
            mHandler.removeMessages(HANDLER_GAMECAST_DISMISS_UPLOAD_TOAST);
        }
    }

    /**
     * During a phone call neither the guide nor the toast appears, but the idle reset is still
     * scheduled after 2000 ms.
     */
    private void showUploadToastOrGuide() {
        if (!CommonUtil.isPhoneCalling(mService.getApplicationContext())) {
            if (USE_RECORD_GUIDE && !CommonUtil.getSharedPreferenceBoolean(mService.getApplicationContext(), "record_check_video", false)) {
                mIsShowingCheckRecordGuide = true;
                orientationRecordCheckVideoGuide();
            }
            else {
                showUploadToast();
            }
        } else {
            SLog.e("Phone Calling... Toast And Guide Cancel");
        }

        if (mHandler != null)
            mHandler.sendEmptyMessageDelayed(HANDLER_GAMECAST_RECORD_INIT, END_RECORD_DELAY_TIME);
    }

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
	}

    /**
     * On screen lock, a running recording is finished with animation; if startRecord has not yet
     * run, the abort flag makes it stop right away.
     */
    public void onActionScreen(boolean bLock) {
        if (bLock) {
            abortRecord();
        }
    }

    private View mHeightHelperWnd;
    /**
     * Adds a transparent overlay 1 px wide and the full screen height at the top-right corner. Its
     * laid-out height follows the usable height on rotation or bar changes, and mGlobalListener
     * copies it into mHeight.
     */
    private void createHelperHeightWnd(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        WindowManager.LayoutParams p = new WindowManager.LayoutParams();
        p.type = WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY;
        p.gravity = Gravity.TOP | Gravity.RIGHT;
        p.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        p.width = 1;
        p.height = WindowManager.LayoutParams.MATCH_PARENT;
        p.format = PixelFormat.TRANSPARENT;

        mHeightHelperWnd = new View(context);
        wm.addView(mHeightHelperWnd, p);

        ViewTreeObserver vto = mHeightHelperWnd.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(mGlobalListener);
    }

    /**
     * Added invisible during createController and shown by the settings menu item. A back-key
     * release or a click hides it and shows the record button again; other keys are passed on.
     */
    public void createSettingPopup() {
        SLog.e("createSettingPopup");
        mRecordSettingPopupView = new RecordSettingPopupView(mService.getApplicationContext());
        FontUtil.setCustomFont(mRecordSettingPopupView, mService.getAssets(), FontUtil.FONTTYPE.SECRobotoLight_Regular);
        mSettingPopupParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                PixelFormat.TRANSLUCENT);
        mWindowManager.addView(mRecordSettingPopupView, mSettingPopupParams);
        mRecordSettingPopupView.setVisibility(View.INVISIBLE);
        mRecordSettingPopupView.setDispatchKeyListener(new RecordSettingPopupView.DispatchKeyListener() {
            @Override
            public boolean onDispatchKeyEvent(KeyEvent event) {
                boolean isEventHandler = false;
                SLog.e("event.getKeyCode()"+ event.getKeyCode());
                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK &&
                        event.getAction() == KeyEvent.ACTION_UP) {
                    mRecordSettingPopupView.setVisibility(View.INVISIBLE);
                    if(mRecordButton != null) {
                        mRecordButton.setVisibility(View.VISIBLE);
                    }
                    isEventHandler = true;
                }
                return isEventHandler;
            }
        });
        mRecordSettingPopupView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mRecordSettingPopupView.setVisibility(View.INVISIBLE);
                if(mRecordButton != null) {
                    mRecordButton.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Comes from setMediaProjection or from MediaProjectionGetter in clickRecButton. finishRecord
     * stops and clears it, so each recording needs a projection of its own.
     */
    private MediaProjection mMediaProjection;
    public void setMediaProjection(MediaProjection mediaProjection) {
        mMediaProjection = mediaProjection;
    }
    /**
     * Opens the home screen through a PendingIntent built from the application context, and skips
     * the next position save.
     */
    private void performActionHome() {
        try {
            Intent intent = ActivityHandler.getActionHomeIntent();
            SLog.d("mService.getApplicationContext()  ::  " + mService.getApplicationContext());
            PendingIntent pendingIntent = PendingIntent.getActivity(
                                                mService.getApplicationContext(), 0, intent, 0);
            pendingIntent.send();
            mIgnoreStoreRecPosition = true;
        } catch (PendingIntent.CanceledException e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the recorded-video list for this game, updating any matching pending intent, and skips
     * the next position save.
     */
    private void gotoRecordedVideos(String packageName, String gameName) {
        try {
            SLog.i("GameCastController:gotoRecordedVideos: packageName = "
                    + packageName + ", gameName = " + gameName);
            Intent intent = ActivityHandler.getActionRecordedIntent(packageName, gameName);
            PendingIntent pendingIntent = PendingIntent.getActivity(mService.getApplicationContext(),0, intent, PendingIntent.FLAG_UPDATE_CURRENT); 
            pendingIntent.send();
            mIgnoreStoreRecPosition = true;
        } catch (PendingIntent.CanceledException e) {
            e.printStackTrace();
        }

    }

    public boolean isShowingCheckRecordGuide() {
        return mIsShowingCheckRecordGuide;
    }

    /**
     * On each layout of the helper window, takes its height as the screen height and moves the
     * button to keep its ratio.
     */
    private ViewTreeObserver.OnGlobalLayoutListener mGlobalListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            if (mHeightHelperWnd != null) {
                mHeight = mHeightHelperWnd.getHeight();
                SLog.i("OnGlobalLayoutListener mHeight= " + mHeight);
                repositionRecButton();
            }
        }
    };


    /**
     * Bounded queue of positions: offer drops the oldest entry once the size limit is exceeded, so
     * with a size of 3 a fourth offer removes the first.
     */
    static class PointQueue extends LinkedList<PointF> {
        int size;
        PointQueue(int size) {
            super();
            this.size = size;
        }

        @Override
        public boolean offer(PointF v) {
            super.offer(v);
            if(size() > size) {
                poll();
            }
            return true;
        }
        /**
         * Displacement from the oldest to the newest stored point. Returns null for an empty queue
         * and zero for a queue with one point.
         */
        public PointF compute() {
            PointF displacement = null;
            if(size() != 0) {
                int tail = size()-1;
                displacement = new PointF(get(tail).x - get(0).x,
                                          get(tail).y - get(0).y);
            }
            return displacement;
        }
    }
}
