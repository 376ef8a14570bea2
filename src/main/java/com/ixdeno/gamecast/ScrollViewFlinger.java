/*
 * Turns a touch-down and a later touch-up into a fling of the target ScrollView. setFrom records
 * the start position and time, and flingTo derives a velocity from them, so setFrom must run
 * first, or the fling is measured from zero values.
 */
package com.ixdeno.gamecast;

import android.view.MotionEvent;
import android.widget.ScrollView;

public class ScrollViewFlinger {

    private ScrollView targetScrollView;
    private float touchDownY;
    private long touchDownTime;

    public ScrollViewFlinger(ScrollView scrollView){
        this.targetScrollView = scrollView;
    }

    public void setFrom(MotionEvent event){
        touchDownY = event.getY();
        touchDownTime = System.currentTimeMillis();
    }

    public void flingTo(MotionEvent event){
        float touchUpY = event.getY();
        long touchUpTime = System.currentTimeMillis();
        float dy = touchUpY-touchDownY;
        // Elapsed time is converted from milliseconds to seconds, so the velocity is in pixels per
        // second.
        float dt = (touchUpTime-touchDownTime)/1000f;
        // A zero interval is replaced with one second to avoid dividing by zero.
        if(dt == 0){
            dt = 1;
        }
        // Negated because dragging down should scroll toward the top; for example, dy = 300 over
        // dt = 0.5 gives -600.
        final int velocity = -(int)(dy/dt);

        targetScrollView.fling(velocity);
    }
}
