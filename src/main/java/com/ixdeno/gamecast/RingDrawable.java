/*
 * Draws a ring as one anti-aliased stroked circle. The constructor fixes the hole radius and the
 * band width. setColor, setAlpha and setColorFilter change the shared Paint and ask for a redraw,
 * and draw centres the ring in whatever bounds it is given.
 */
package com.ixdeno.gamecast;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * A ring centred in the bounds: a hole of innerRadius px surrounded by a band of thickness px,
 * painted in the colour given by setColor.
 */
public class RingDrawable extends Drawable {

	private final int mInnerRadius;
	private final int mThickness;
	private final Paint mPaint;

	public RingDrawable(int innerRadius, int thickness) {
		mInnerRadius = innerRadius;
		mThickness = thickness;
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setStyle(Paint.Style.STROKE);
		// The stroke width equals the band width, so a single stroke covers the whole band.
		mPaint.setStrokeWidth(thickness);
	}

	public void setColor(int color) {
		mPaint.setColor(color);
		invalidateSelf();
	}

	@Override
	public void draw(Canvas canvas) {
		// With zero or negative thickness nothing is drawn; a zero-width stroke would otherwise
		// render as a one-pixel hairline.
		if (mThickness <= 0) {
			return;
		}
		// For innerRadius 10 and thickness 4 the circle below has radius 12, and the band spans
		// radii 10 to 14.
		Rect bounds = getBounds();
		// the stroke is centred on the circle, so its middle lies half the thickness outside the hole
		canvas.drawCircle(bounds.exactCenterX(), bounds.exactCenterY(), mInnerRadius + mThickness / 2.0f, mPaint);
	}

	@Override
	public void setAlpha(int alpha) {
		mPaint.setAlpha(alpha);
		invalidateSelf();
	}

	@Override
	public void setColorFilter(ColorFilter colorFilter) {
		mPaint.setColorFilter(colorFilter);
		invalidateSelf();
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}
}
