/*
 * Draws a ring in a color chosen by type, with a dark arc on top that starts at twelve o'clock and
 * runs clockwise. Each onDraw moves the arc's sweep by SWEEP_INC, growing it while mChangeDraw is
 * true and shrinking it while false, clamps it to 0..230 degrees, and calls invalidate so drawing
 * repeats. The constructor rounds the stroke to an even pixel count, and both the oval and the
 * measured size are derived from that stroke and the radius.
 */
package com.sec.game.gamecastglobal.activity.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import com.sec.game.gamecast.common.utility.CommonUiUtil;

public class CircleView extends View {
    public static final int STROKE_WIDTH_DP = 2;
	
	/**
	 * Values for the type argument: STROKE_RED gets a red frame, and any other value gets the blue
	 * one.
	 */
	public static final int STROKE_RED = 1000;
	public static final int STROKE_BLUE = 1001;

	private int mStroke = 0;
	private int mStrokeWidth = 0;
	/**
	 * Pixel length used as the full side of the drawing box, not halved: the oval runs from
	 * mStroke to mRadius - mStrokeWidth.
	 */
	private int mRadius;
	private RectF mBigOval;
	private Paint mPaints;
	private Paint mFramePaint;
	private static final float SWEEP_INC = 2.0F;
	/**
	 * Degrees of the progress arc, held within 0..230 by onDraw.
	 */
	private float mSweep;
	private int mType = STROKE_RED;
	/**
	 * Public switch read on every frame: true grows the arc, false shrinks it.
	 */
	public boolean mChangeDraw = true;

	public CircleView(Context context, int radius, int type) {
		super(context);
		
        //real pixel
		mRadius = radius;
		mType = type;
		mStrokeWidth = CommonUiUtil.getPixelValue(context, STROKE_WIDTH_DP);
		//stroke width is odd, it is possible to appear line in middle of circle
		mStrokeWidth = ((mStrokeWidth%2)==1)?(mStrokeWidth+1):mStrokeWidth;
		
		// For example, a 3 px stroke is rounded to 4, so mStroke is 2.
		mStroke = mStrokeWidth / 2;
		
		//progress arc
		mPaints = new Paint();
		mPaints.setStyle(Paint.Style.STROKE);
		mPaints.setStrokeWidth(mStrokeWidth);
		mPaints.setColor(Color.rgb(45, 49, 56));
		mPaints.setAntiAlias(true);
		mPaints.setStrokeCap(Paint.Cap.BUTT);
		
		// A stroke is centred on the oval's edge, so an inset of half the stroke keeps the top and
		// left edges inside the view. With radius 100 and stroke 4 the oval is (2,2)-(96,96).
		mBigOval = new RectF(mStroke, mStroke, mRadius - mStrokeWidth, mRadius - mStrokeWidth);
		
		//circle frame
		mFramePaint = new Paint(mPaints);
		mFramePaint.setStyle(Paint.Style.STROKE);
		mFramePaint.setStrokeWidth(mStrokeWidth);
		if(mType == STROKE_RED) {
			mFramePaint.setColor(Color.rgb(220, 92, 103));
		}else {
			mFramePaint.setColor(Color.rgb(64, 213, 253));
		}
		mFramePaint.setAntiAlias(true);
		mFramePaint.setStrokeCap(Paint.Cap.BUTT);
		
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The full frame is drawn first so the progress arc covers it; -90 starts both arcs at the
		// top.
		canvas.drawArc(mBigOval, -90, 360, false, mFramePaint);
		canvas.drawArc(mBigOval, -90, mSweep, false, mPaints);
		if(mChangeDraw) {
			mSweep += SWEEP_INC;
		}else {
			mSweep -= SWEEP_INC;
		}
		// From 0 and growing, the sweep reaches 230 after 115 frames and then stays there.
		if(mSweep > 230) {
			mSweep = 230;
		}
		if(mSweep < 0) {
			mSweep = 0;
		}
		// Calling invalidate from onDraw schedules the next frame, so drawing goes on even after
		// the sweep is clamped.
		invalidate();
	}
	
	public static int getSweepInc() {
		return (int) SWEEP_INC;
	}
	
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // With radius 100 and stroke 4 this is 98, the oval's right edge (96) plus half the stroke
        // (2).
        int desiredWidth = mRadius - mStroke;
        int desiredHeight = mRadius - mStroke;

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        int width;
        int height;

        if (widthMode == MeasureSpec.EXACTLY) {
            //Must be this size
            width = widthSize;
        } else if (widthMode == MeasureSpec.AT_MOST) {
            //Can't be bigger than...
            width = Math.min(desiredWidth, widthSize);
        } else {
            //Be whatever you want
            width = desiredWidth;
        }

        if (heightMode == MeasureSpec.EXACTLY) {
            //Must be this size
            height = heightSize;
        } else if (heightMode == MeasureSpec.AT_MOST) {
            //Can't be bigger than...
            height = Math.min(desiredHeight, heightSize);
        } else {
            //Be whatever you want
            height = desiredHeight;
        }

        setMeasuredDimension(width, height);
    }


}
