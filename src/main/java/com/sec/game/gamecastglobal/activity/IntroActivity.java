/*
 * Shows an intro screen that loops a bundled video while a record-button graphic turns into a
 * spinning camera circle. onCreate loads the video and binds the views. Each onStart calls
 * doIntro, which undoes the previous run, sizes the views and then runs a chain of animations in
 * which each step starts the next from its end action. startRotateAnimation adds a CircleView to a
 * container and spins that container forever. A configuration change finishes the screen and
 * restarts the recorder. The next action moves on to the terms screen.
 */
package com.sec.game.gamecastglobal.activity;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.sec.game.gamecast.common.controller.ActivityHandler;
import com.sec.game.gamecast.common.utility.CommonUiUtil;
import com.sec.game.gamecast.common.utility.CommonUtil;
import com.sec.game.gamecastglobal.R;
import com.sec.game.gamecast.floatingui.CircleGLTextureView;
import com.sec.game.gamecastglobal.activity.util.CircleView;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class IntroActivity extends Activity {

    VideoView videoView = null;
    private CircleGLTextureView mCameraTextureView = null;

    /**
     * A percentage applied to the default sizes; initCameraAnimationView sets it to 150, so the
     * circles are drawn at one and a half times their default size.
     */
    private float mRecButtonScale = 1;
    /**
     * These starting values are replaced in initCameraAnimationView by the results of
     * CommonUiUtil.getPixelValue, so they only matter before that call.
     */
    private int mRecordRotateDefault = 228;
    private int mRecordCameraDefault = 219;
    private int mRecordSaveAnimDefault = 132;
    private int mRecordStrokeWidth = 6;

    /**
     * Final sizes in pixels; they stay 0 until initCameraAnimationView runs. startRotateAnimation
     * reads them, so sizing must happen first.
     */
    private int mRecordRotateCircleInfo = 0;
    private int mRecordCameraInfo = 0;
    private int mRecordSaveAnimInfo = 0;

    private ViewGroup mRecCameraView;
    private ViewGroup mRecRecordView;
    private ViewGroup mCameraViewLayout;
    private ViewGroup mRecAnimView;
    private ViewGroup mRecCameraAnimView;
    private ViewGroup mRotateCameraView;
    private ViewGroup mRotateRecView;
    private ImageView mRecCameraBlackView;
    private ImageView mRecCameraRedView;
    private ViewGroup mRecordButton;

    /**
     * Holds only the latest spinning animator; resetComponents cancels it and each
     * startRotateAnimation call replaces it.
     */
    private ObjectAnimator mCircleRotateAnim;
    private CircleView mCircleView;


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        finish();
        CommonUtil.restartGameRecorder(getBaseContext());
    }

    /**
     * Needs the views bound by onCreate. Each parent must be a FrameLayout, or the casts to
     * FrameLayout.LayoutParams throw ClassCastException.
     */
    public void initCameraAnimationView() {
        mRecButtonScale = 150;
        mRecordRotateDefault = CommonUiUtil.getPixelValue(getApplicationContext(), 76);
        mRecordCameraDefault = CommonUiUtil.getPixelValue(getApplicationContext(), 74);
        mRecordSaveAnimDefault = CommonUiUtil.getPixelValue(getApplicationContext(), 44);
        mRecordStrokeWidth = CommonUiUtil.getPixelValue(getApplicationContext(), 2);
        FrameLayout.LayoutParams recordViewParam = (FrameLayout.LayoutParams) mRecCameraView.getLayoutParams();
        FrameLayout.LayoutParams rotateButtonParam = (FrameLayout.LayoutParams) mRecCameraAnimView.getLayoutParams();
        FrameLayout.LayoutParams cameraViewParam = (FrameLayout.LayoutParams) mCameraViewLayout.getLayoutParams();
        FrameLayout.LayoutParams saveAnimViewParam = (FrameLayout.LayoutParams) mRecAnimView.getLayoutParams();

        // The arithmetic is done in float because mRecButtonScale is a float, and Math.round gives
        // back an int. For example, if getPixelValue returned 228, the result is 228 * 150 / 100 =
        // 342.
        mRecordRotateCircleInfo = Math.round((mRecordRotateDefault * mRecButtonScale) / 100);
        mRecordCameraInfo = Math.round((mRecordCameraDefault * mRecButtonScale) / 100);
        // The save-animation size is not scaled.
        mRecordSaveAnimInfo = mRecordSaveAnimDefault;

        recordViewParam.width = mRecordRotateCircleInfo;
        recordViewParam.height = mRecordRotateCircleInfo;
        rotateButtonParam.width = mRecordRotateCircleInfo;
        rotateButtonParam.height = mRecordRotateCircleInfo;
        cameraViewParam.width = mRecordCameraInfo;
        cameraViewParam.height = mRecordCameraInfo;
        saveAnimViewParam.width = mRecordSaveAnimInfo;
        saveAnimViewParam.height = mRecordSaveAnimInfo;

        mRecCameraView.setLayoutParams(recordViewParam);
        mRecCameraAnimView.setLayoutParams(rotateButtonParam);
        mCameraViewLayout.setLayoutParams(cameraViewParam);
        // The black overlay gets the same params object as the camera layout, so the two are
        // always the same size.
        mRecCameraBlackView.setLayoutParams(cameraViewParam);
        mRecAnimView.setLayoutParams(saveAnimViewParam);

    }

    /**
     * An invokeService of 1000 adds a camera circle, sized by mRecordRotateCircleInfo, to
     * mRotateCameraView. Any other value adds a record circle at the unscaled save size to
     * mRotateRecView. In both cases the whole container is rotated, which turns the CircleView
     * inside it.
     */
    public void startRotateAnimation(final Context context, final int invokeService) {
        if (invokeService == 1000) {
            mCircleView = new CircleView(context, mRecordRotateCircleInfo, invokeService);
            mRotateCameraView.addView(mCircleView);
            mCircleRotateAnim = ObjectAnimator.ofFloat(mRotateCameraView, "rotation",
                    0f, 360f);
        } else {
            mCircleView = new CircleView(context, mRecordSaveAnimDefault, invokeService);
            mRotateRecView.addView(mCircleView);
            mCircleRotateAnim = ObjectAnimator.ofFloat(mRotateRecView, "rotation",
                    0f, 360f);
        }

        // After a 1.5 s delay, the container makes one full turn every 2 s at constant speed,
        // starting again from 0° each time, with no end.
        mCircleRotateAnim.setStartDelay(1500);
        mCircleRotateAnim.setInterpolator(new LinearInterpolator());
        mCircleRotateAnim.setDuration(2000);
        mCircleRotateAnim.setRepeatCount(ValueAnimator.INFINITE);
        mCircleRotateAnim.setRepeatMode(ValueAnimator.RESTART);
        mCircleRotateAnim.start();
    }

    // Chained intro animation: red dot grows, black overlay fades, camera circle starts rotating
    private void doIntro() {
        // Resetting first makes each restart from onStart begin at scale 0 with empty containers.
        // The sizes are then set before any animation reads them.
        resetComponents();
        initCameraAnimationView();

        final ImageView redView = mRecCameraRedView;
        redView.setScaleX(0);
        redView.setScaleY(0);
        mRecCameraBlackView.setScaleX(0);
        mRecCameraBlackView.setScaleY(0);
        // Brings the overlay back to full opacity, because the previous run faded it to 0.1.
        mRecCameraBlackView.animate().alpha(1.f);
        mRecCameraView.setScaleX(1);
        mRecCameraView.setScaleY(1);

        // Step timings are: red dot to 0.1 scale (300 ms), then to full size (1000 ms), black
        // overlay to 0.1 (1 ms), then to full size (1000 ms), circle and camera appear, alpha 0.9
        // (1 ms), fade to 0.1 (1000 ms), a 710 ms wait, then the overlays are hidden. That is
        // about 4 s in total.
        redView
                .animate()
                .scaleX(0.1f)
                .scaleY(0.1f)
                .setDuration(300)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        redView.animate().scaleX(1).scaleY(1).setDuration(1000)
                                .withEndAction(new Runnable() {
                                    @Override
                                    public void run() {
                                        mRecCameraBlackView.setVisibility(View.VISIBLE);
                                        mRecCameraBlackView.animate().scaleX(0.1f).scaleY(0.1f).setDuration(1)
                                                .withEndAction(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        mRecCameraBlackView.animate()
                                                                .scaleX(1)
                                                                .scaleY(1)
                                                                .setDuration(1000)
                                                                .withEndAction(new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        // The value 1000 chooses the camera-circle branch of
                                                                        // startRotateAnimation.
                                                                        startRotateAnimation(getApplicationContext(), 1000);
                                                                        mRecCameraRedView.setVisibility(View.GONE);
                                                                        mRecCameraView.setVisibility(View.VISIBLE);
                                                                        // A new texture view is created on every run;
                                                                        // resetComponents removes it from mCameraViewLayout
                                                                        // before the next run.
                                                                        mCameraTextureView = new CircleGLTextureView(getApplicationContext(), null, false);
                                                                        mCameraViewLayout.addView(mCameraTextureView);

                                                                        mRecCameraBlackView.animate().alpha(0.9f).setDuration(1)
                                                                                .withEndAction(new Runnable() {
                                                                                    @Override
                                                                                    public void run() {
                                                                                        mRecCameraBlackView.animate().alpha(0.1f).setDuration(1000).withEndAction(new Runnable() {
                                                                                            @Override
                                                                                            public void run() {
                                                                                                // No property is changed here, so this animator only
                                                                                                // waits 710 ms before its end action; start() begins
                                                                                                // it at once.
                                                                                                mRecCameraBlackView.animate().setDuration(710).withEndAction(new Runnable() {
                                                                                                    @Override
                                                                                                    public void run() {
                                                                                                        // Hides the intro overlays, leaving the spinning
                                                                                                        // camera circle and the texture view on screen.
                                                                                                        mRecRecordView.setVisibility(View.GONE);
                                                                                                        mRecCameraRedView.setVisibility(View.GONE);
                                                                                                        mRecCameraBlackView.setVisibility(View.GONE);
                                                                                                        mRecAnimView.setVisibility(View.GONE);
                                                                                                    }
                                                                                                }).start();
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
                });

    }

    /**
     * Undoes what the previous doIntro run left behind, because onStart runs the intro again every
     * time the screen comes back.
     */
    private void resetComponents() {
        mRecCameraRedView.clearAnimation();
        // The previous run's last steps hid the red dot and its frame.
        mRecRecordView.setVisibility(View.VISIBLE);
        mRecCameraRedView.setVisibility(View.VISIBLE);
        mRecCameraRedView.setScaleX(0);
        mRecCameraRedView.setScaleY(0);
        mRecCameraBlackView.clearAnimation();
        mRecCameraBlackView.setScaleX(0);
        mRecCameraBlackView.setScaleY(0);
        mRecCameraView.clearAnimation();
        mCameraTextureView = null;
        // Drops the texture view that the previous run added.
        mCameraViewLayout.removeAllViews();
        mRecAnimView.clearAnimation();
        // Removes the CircleView that startRotateAnimation added for the camera circle.
        mRotateCameraView.removeAllViews();
        // The animator is null on the first start, before any rotation has been created.
        if (mCircleRotateAnim != null) {
            mCircleRotateAnim.cancel();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers the screen with ActivityHandler; onDestroy removes it again.
        ActivityHandler.getInstance().addActivity(this);
        // The default font is set before setContentView, so the views inflated by it use Roboto.
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/Roboto-Regular.ttf")
                .setFontAttrId(R.attr.fontPath).build()
        );
        setContentView(R.layout.activity_intro);
        videoView = (VideoView) findViewById(R.id.videoView);
        // Builds an android.resource URI from the package name and the raw resource id.
        videoView.setVideoURI(Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.gamecast_intro));
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Looping is turned on for the MediaPlayer once it is prepared, so the intro video
                // repeats.
                mp.setLooping(true);
            }
        });
        videoView.start();

        // These views are bound here; onStart runs doIntro after onCreate and relies on them.
        mRecCameraRedView = (ImageView) findViewById(R.id.rec_camera_red);
        mRecCameraBlackView = (ImageView) findViewById(R.id.rec_camera_black);
        mRecCameraView = (ViewGroup) findViewById(R.id.rec_camera_view);
        mCameraViewLayout = (ViewGroup) findViewById(R.id.rec_camera_surface_view);
        mRecCameraAnimView = (ViewGroup) findViewById(R.id.rec_camera_anim_view);
        mRecAnimView = (ViewGroup) findViewById(R.id.rec_record_anim_view);
        mRotateCameraView = (FrameLayout) findViewById(R.id.rec_camera_circle_view);
        mRotateRecView = (FrameLayout) findViewById(R.id.rec_record_circle_view);
        mRecRecordView = (ViewGroup) findViewById(R.id.rec_record_view);
        mRecordButton = (RelativeLayout) findViewById(R.id.view_rec_start_item);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the context so the Calligraphy font settings apply to this screen.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (videoView != null) {
            // Resumes the video that onPause paused.
            videoView.start();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs the intro on every start, including when the user comes back to the screen.
        doIntro();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (videoView != null) {
            videoView.pause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (videoView != null) {
            // Releases the video player before the screen is removed from ActivityHandler.
            videoView.stopPlayback();
        }
        ActivityHandler.getInstance().removeActivity(this);
    }

    public void onClickedNext(View v) {
        // FLAG_ACTIVITY_CLEAR_TOP with FLAG_ACTIVITY_SINGLE_TOP reuses a terms screen that is
        // already in the task and clears the screens above it. finish() then takes the intro off
        // the back stack.
        Intent intent = new Intent(this, TermsAndConditionActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        // Replaces the default transition with a cross-fade.
        overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
        finish();
    }
}
