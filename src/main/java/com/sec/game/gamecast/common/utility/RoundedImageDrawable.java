/*
 * Crops a bitmap to a centred square and paints it through a shader as a rounded rectangle or an
 * oval that fills the drawable's bounds. The constructors store the source and corner radius, then
 * init builds the square copy, the paint and shader, and takes the intrinsic size from the square.
 * onBoundsChange sets the rectangle that draw fills, so nothing is painted until bounds are set.
 * setIsDisplayed forwards display state to both bitmaps only when the source is a
 * RecyclingBitmapDrawable.
 */
package com.sec.game.gamecast.common.utility;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.sec.game.gamecast.common.logger.SLog;

public class RoundedImageDrawable extends Drawable
{
    private static final String TAG = "RoundedImageDrawable";

    private BitmapDrawable mBitmapDrawable;
    /**
     * Square copy built in init; the shader and intrinsic size both come from this bitmap, not the
     * source.
     */
    private RecyclingBitmapDrawable mScaledBitmapDrawable;

    private Paint mPaint;
    private int mBitmapWidth;
    private int mBitmapHeight;

    private RectF mRectF;
    /**
     * Corner radius; 0 or less makes draw paint an oval instead.
     */
    private int mRoundPx;

    public RoundedImageDrawable(Resources res, BitmapDrawable bitmapDrawable) {
        // A radius of 0 selects the oval shape.
        this(res, bitmapDrawable, 0);
    }

    public RoundedImageDrawable(Resources res, BitmapDrawable bitmapDrawable, int roundPix) {
        mBitmapDrawable = bitmapDrawable;
        mRoundPx = roundPix;
        this.init(res);
    }

    private void init(Resources res)
    {
        mScaledBitmapDrawable = new RecyclingBitmapDrawable(res, getSquareBitmap(mBitmapDrawable.getBitmap()));
        Bitmap bmp = mScaledBitmapDrawable.getBitmap();

        mRectF = new RectF();
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);

        // The shader has no local matrix, so the bitmap is drawn unscaled from the canvas origin
        // and repeats beyond its edges rather than stretching to the bounds.
        BitmapShader shader = new BitmapShader(bmp, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        mPaint.setShader(shader);
        
        mBitmapWidth = bmp.getWidth();
        mBitmapHeight = bmp.getHeight();
    }

	/**
	 * Takes the largest centred square: for 200x100, sideSize is 100, offsetW is (200-100)/2 = 50
	 * and offsetH is 0, so source rect (50,0,150,100) is copied into a new 100x100 ARGB_8888
	 * bitmap.
	 */
	private Bitmap getSquareBitmap(Bitmap original) {
		int width = original.getWidth();
		int height = original.getHeight();
		int sideSize = Math.min(width, height);
		int offsetW = (width == sideSize) ? 0 : Math.max(0, ((width - sideSize) / 2));
		int offsetH = (height == sideSize) ? 0 : Math.max(0, ((height - sideSize) / 2));
		SLog.d(String.format("width :: %s, height :: %s, sideSize :: %s, offsetW :: %s, offsetH :: %s", width, height, sideSize, offsetW, offsetH));
	
		Canvas canvas = new Canvas();
		Bitmap resizedBitmap = Bitmap.createBitmap(sideSize, sideSize, Bitmap.Config.ARGB_8888);
		canvas.setBitmap(resizedBitmap); 
		canvas.drawBitmap(original, new Rect(offsetW, offsetH, offsetW + sideSize, offsetH + sideSize), new Rect(0,0,sideSize, sideSize), null);
	
		return resizedBitmap;
	}
    
	@Override
	public void draw(Canvas canvas) 
	{
		// The same radius is used on both axes; when the bounds are square, the oval is a circle.
		if(mRoundPx>0){
			canvas.drawRoundRect(mRectF, mRoundPx, mRoundPx, mPaint);
		}else{
			canvas.drawOval(mRectF, mPaint);
		}
	}

    @Override
	protected void onBoundsChange(Rect bounds)
    {
        super.onBoundsChange(bounds);
        // Keeps the drawn shape matched to whatever bounds the host assigns.
        mRectF.set(bounds);
    }

    @Override
	public void setAlpha(int alpha)
    {
        // Invalidates only on a real change, avoiding redundant redraws.
        if (mPaint.getAlpha() != alpha)
        {
            mPaint.setAlpha(alpha);
            invalidateSelf();
        }
    }

    @Override
    public void setColorFilter(ColorFilter cf)
    {
        mPaint.setColorFilter(cf);
    }

    @Override
	public int getOpacity()
    {
        // Reported as translucent because pixels outside the rounded or oval shape stay
        // transparent.
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void setDither(boolean dither)
    {
        mPaint.setDither(dither);
        invalidateSelf();
    }

    public void setAntiAlias(Boolean dither)
    {
        mPaint.setAntiAlias(dither);
        invalidateSelf();
    }

    @Override
	public void setFilterBitmap(boolean filter)
    {
    	super.setFilterBitmap(filter);
    }

    @Override
    public int getIntrinsicWidth()
    {
        // Side of the cropped square, e.g. 100 for a 200x100 source.
        return mBitmapWidth;
    }

    @Override
    public int getIntrinsicHeight()
    {
        return mBitmapHeight;
    }
    
    public Bitmap getBitmap() {
        // Returns the source bitmap, not the square copy, and only when the source is a
        // RecyclingBitmapDrawable; otherwise null.
        if (mBitmapDrawable != null && mBitmapDrawable instanceof RecyclingBitmapDrawable)
        {
        	return mBitmapDrawable.getBitmap();
        }
        return null;
    }
    
    public void setIsDisplayed(boolean isDisplayed)
    {
        if (mBitmapDrawable instanceof RecyclingBitmapDrawable)
        {
            ((RecyclingBitmapDrawable) mBitmapDrawable).setIsDisplayed(isDisplayed);
            mScaledBitmapDrawable.setIsDisplayed(isDisplayed);
        }       
    }
}
