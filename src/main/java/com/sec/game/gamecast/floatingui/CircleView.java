/*
 * A custom View that draws a circular ring: a full frame circle in red or blue, overlaid with a
 * dark arc that starts at the top. Each onDraw call moves the arc by 2 degrees, growing while
 * mChangeDraw is true and shrinking otherwise, and clamps it to the range 0 to 230. onDraw ends by
 * calling invalidate(), so the view redraws continuously while it is shown. The radius and type
 * passed to the constructor fix the oval bounds, the measured size and the frame colour.
 */
package com.sec.game.gamecast.floatingui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import com.sec.game.gamecast.common.utility.CommonUiUtil;

public class CircleView extends View {

    /**
     * Any type other than STROKE_RED gives the blue frame.
     */
    public static final int STROKE_RED = 1000;
    public static final int STROKE_BLUE = 1001;

    public static final int STROKE_WIDTH_DP = 2;
    private static final float SWEEP_INC = 2;
    
    private Paint mPaints;
    /**
     * Half the stroke width, used to inset the oval so the stroke is not clipped at the top and
     * left.
     */
    private int mStroke = 0;
    private int mStrokeWidth = 0;
    private RectF mBigOval;
    private int mRadius;
    private float mSweep;
    private Paint mFramePaint;
    private int mType = STROKE_RED;
    /**
     * Public switch read in each onDraw call: true grows the arc, false shrinks it.
     */
    public boolean mChangeDraw = true;
    public CircleView(Context context, int radius, int type) {
        super(context);
        this.mRadius = radius;
        mType = type;
        mStrokeWidth = CommonUiUtil.getPixelValue(context, STROKE_WIDTH_DP);
        if (mStrokeWidth < 0) {
            mStrokeWidth = 0;
        }
        /*
        서클뷰는 원안에 숫자가 들어가는데 숫자가 균형에 맞게 가운데 위치를 하려면 짝수여야 한다.
        그래서 홀수일 경우에 +1을 해줌.
        */
        mStrokeWidth = mStrokeWidth % 2 == 1 ? (mStrokeWidth + 1) : mStrokeWidth;

        mStroke = mStrokeWidth/2;
        mPaints = new Paint();
        mPaints.setStyle(Paint.Style.STROKE);
        mPaints.setStrokeWidth(mStrokeWidth);
        mPaints.setColor(Color.rgb(45,49,56));        
        mPaints.setAntiAlias(true);
        mPaints.setStrokeCap(Paint.Cap.BUTT);
        // For a radius of 100 and a stroke of 4, the oval runs from (2,2) to (96,96).
        mBigOval = new RectF(mStroke, mStroke, mRadius - mStrokeWidth, mRadius - mStrokeWidth);
                
        mFramePaint = new Paint(mPaints);
        mFramePaint.setStyle(Paint.Style.STROKE);
        mFramePaint.setStrokeWidth(mStrokeWidth);
        if (mType == STROKE_RED) {
            mFramePaint.setColor(Color.rgb(220, 92, 103));
        } else {
            mFramePaint.setColor(Color.rgb(64, 213, 253));
        }
        mFramePaint.setAntiAlias(true);
        mFramePaint.setStrokeCap(Paint.Cap.BUTT);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Canvas angles run clockwise from three o'clock, so -90 starts both arcs at the top.
        canvas.drawArc(mBigOval, -90.0f, 360, false, mFramePaint);
        // mSweep changes after this draw, so each frame shows the value computed by the previous
        // call.
        canvas.drawArc(mBigOval, -90.0f, mSweep, false, mPaints);
        if(mChangeDraw){
          mSweep += SWEEP_INC;
        }else{
            mSweep -= SWEEP_INC;
        }

        // At 2 degrees per frame, growing from 0 to the 230 cap takes 115 frames.
        if(mSweep > 230){
            mSweep = 230;//100%일때 모양
        }
        if(mSweep < 0){
            mSweep = 0;
        }
        // Asks for the next frame even after the sweep is clamped, so drawing never stops while
        // the view is shown.
        invalidate();//re-draw
    }

    public static int getSweepInc() {
        // The float 2 becomes the int 2.
        return (int) SWEEP_INC;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // For a radius of 100 and a stroke of 4, the desired size is 100 - 2 = 98 in each
        // direction.
        int desiredWidth = mRadius - mStroke;
        int desiredHeight = mRadius - mStroke;

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        int width;
        int height;

        //Measure Width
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

        //Measure Height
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

        //MUST CALL THIS
        setMeasuredDimension(width, height);
    }
}
