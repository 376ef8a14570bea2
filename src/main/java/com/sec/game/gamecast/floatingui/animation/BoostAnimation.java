/*
 * Builds a looping frame animation from the resources in drawablelist and shows it in an
 * ImageView. Creating the instance through the synchronized getInstance starts a background thread
 * that decodes every frame. The finished drawable is then published through a volatile field.
 * attachToView blocks on that thread before binding the drawable. Until it is published, start and
 * stop do nothing and isRunning reports false. release detaches the view, drops the drawable and
 * clears the singleton, so the next getInstance builds a new instance and loads every frame again.
 */
package com.sec.game.gamecast.floatingui.animation;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.sec.game.gamecast.common.logger.SLog;
import com.sec.game.gamecast.common.utility.Benchmark;
import com.sec.game.gamecast.floatingui.R;

public class BoostAnimation {
    /**
     * Volatile so that the loader thread's single write is seen by start, stop and isRunning when
     * they run on other threads.
     */
    private volatile AnimationDrawable mAnimationDrawable;
    private static BoostAnimation mInstance;
    private ImageView mDrawView;
    private Context mContext;
    private Thread mLoader;
    /**
     * Frame order. boost_12 is listed twice, giving 61 entries; at 33 ms each, one cycle lasts 61
     * × 33 = 2013 ms.
     */
    int[] drawablelist = new int[] { R.drawable.boost_01, R.drawable.boost_02, R.drawable.boost_03,
            R.drawable.boost_04, R.drawable.boost_05, R.drawable.boost_06, R.drawable.boost_07, R.drawable.boost_08,
            R.drawable.boost_09, R.drawable.boost_10, R.drawable.boost_11, R.drawable.boost_12, R.drawable.boost_12,
            R.drawable.boost_13, R.drawable.boost_14, R.drawable.boost_15, R.drawable.boost_16, R.drawable.boost_17,
            R.drawable.boost_18, R.drawable.boost_19, R.drawable.boost_20, R.drawable.boost_21, R.drawable.boost_22,
            R.drawable.boost_23, R.drawable.boost_24, R.drawable.boost_25, R.drawable.boost_26, R.drawable.boost_27,
            R.drawable.boost_28, R.drawable.boost_29, R.drawable.boost_30, R.drawable.boost_31, R.drawable.boost_32,
            R.drawable.boost_33, R.drawable.boost_34, R.drawable.boost_35, R.drawable.boost_36, R.drawable.boost_37,
            R.drawable.boost_38, R.drawable.boost_39, R.drawable.boost_40, R.drawable.boost_41, R.drawable.boost_42,
            R.drawable.boost_43, R.drawable.boost_44, R.drawable.boost_45, R.drawable.boost_46, R.drawable.boost_47,
            R.drawable.boost_48, R.drawable.boost_49, R.drawable.boost_50, R.drawable.boost_51, R.drawable.boost_52,
            R.drawable.boost_53, R.drawable.boost_54, R.drawable.boost_55, R.drawable.boost_56, R.drawable.boost_57,
            R.drawable.boost_58, R.drawable.boost_59, R.drawable.boost_60 };

    /**
     * Only the first call's context is kept for loading resources. Later calls ignore their
     * argument until release clears the instance.
     */
    public static synchronized BoostAnimation getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new BoostAnimation(context);
        }
        return mInstance;
    }

    private BoostAnimation(Context context) {
        mContext = context;
        init();
    }

    public void release() {
        SLog.e("BoostAnimation::release()");
        detachFromView();
        if (mAnimationDrawable != null) {
            mAnimationDrawable = null;
        }
        // After this, getInstance creates a fresh object and decodes all frames again on a new
        // thread.
        mInstance = null;
    }

    /**
     * The view is kept so detachFromView can clear it later. A null view is stored but never
     * touched. Waits until every frame is loaded, so the view gets the whole animation.
     */
    public void attachToView(ImageView rootView) {
        try {
            // join returns at once if loading already finished. On interrupt the flag is restored
            // and the method continues, so the view may be bound to a drawable that is still null.
            mLoader.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        mDrawView = rootView;
        if (mDrawView != null) {
            mDrawView.setImageDrawable(mAnimationDrawable);
        }
    }

    public void detachFromView() {
        if (mDrawView != null) {
            // mDrawView itself is kept, so a later detach clears the same view again.
            mDrawView.setImageDrawable(null);
        }
    }

    private void init() {
        // Frames are decoded off the calling thread. mAnimationDrawable stays null until this
        // thread has added every frame, and start() and stop() do nothing meanwhile;
        // attachToView waits for it.
        mLoader = new Thread(new Runnable() {
            @Override
            public void run() {
                AnimationDrawable animationDrawable = new AnimationDrawable();
                Benchmark bench = Benchmark.start("BoostAnimation-load");
                int size = drawablelist.length;
                for (int i = 0; i < size; i++) {
                    // 1000 / 30 is integer division, so each frame lasts 33 ms.
                    animationDrawable.addFrame(getDrawableForFrameNumber(i), 1000 / 30);
                }
                bench.end();
                animationDrawable.setOneShot(false);
                // Assigned only after every frame and the looping flag are set, so readers never
                // see a partly built animation.
                mAnimationDrawable = animationDrawable;
            }
        });
        mLoader.start();
    }

    private Drawable getDrawableForFrameNumber(int frameNumber) {
        // frameNumber indexes drawablelist and must lie between 0 and length - 1.
        return mContext.getResources().getDrawable(drawablelist[frameNumber]);
    }

    public boolean isRunning() {
        // Also false after release, because the drawable reference is dropped.
        return mAnimationDrawable != null && mAnimationDrawable.isRunning();
    }

    public void stop() {
        if (mAnimationDrawable != null) {
            mAnimationDrawable.stop();
        }
    }

    public void start() {
        if (mAnimationDrawable != null) {
            mAnimationDrawable.start();
        }
    }
}
