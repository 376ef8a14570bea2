package com.sec.game.gamecastglobal.activity.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;

public class VideoThumbView extends ImageView {

	public VideoThumbView(Context context) {
		super(context);
	}

	public VideoThumbView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public VideoThumbView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	/**
	 * Corner radius in dp, shared by every instance. At density 3.0 the default of 2 becomes 6 px.
	 */
	public static int radius = 2;

	@Override
	protected void onDraw(Canvas canvas) {
		// setImageBitmap 하기 전에 그리기를 수행하는 경우 width와 height는 0이 나오게 됨(이 view가 보여지기 전의 상태)
		// setImageBitmap을 한 이후(썸네일을 추출하여 보여준 이후)의 상태를 받아오려면 width와 height를 늦게 받아옵니다.
		Path outlinePath = new Path();
		RectF myRectF = new RectF(0, 0, getWidth(), getHeight());

		float myCornerRadius = TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, radius, getResources()
						.getDisplayMetrics());
		outlinePath.addRoundRect(myRectF, myCornerRadius, myCornerRadius,
				Path.Direction.CW);
		// Clipping before super.onDraw keeps the image drawn by ImageView inside the rounded
		// outline.
		canvas.clipPath(outlinePath);

		super.onDraw(canvas);
	}
}
