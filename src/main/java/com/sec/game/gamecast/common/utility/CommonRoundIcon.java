/*
 * Draws an ImageView's content through a circular clip whose path is rebuilt whenever the view is
 * resized, so onDraw never computes geometry.
 */
package com.sec.game.gamecast.common.utility;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that shows its image clipped to the largest circle centred in the view, used for
 * the profile icon.
 */
public class CommonRoundIcon extends ImageView {

	private final Path mClipPath = new Path();

	public CommonRoundIcon(Context context) {
		super(context);
	}

	public CommonRoundIcon(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CommonRoundIcon(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		mClipPath.reset();
		// For a 120x80 view the circle is centred at (60, 40) with radius 40, so the wider sides
		// are cut off.
		mClipPath.addCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, Path.Direction.CW);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Saving and restoring keeps the clip from affecting anything drawn on the canvas after
		// the image.
		int saveCount = canvas.save();
		canvas.clipPath(mClipPath);
		super.onDraw(canvas);
		canvas.restoreToCount(saveCount);
	}
}
