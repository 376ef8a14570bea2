/*
 * Static helpers that read the display through the context: the raw display size and density,
 * conversions between dp and pixels, and a label for a resolution string.
 */
package com.sec.game.gamecast.common.utility;

import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.WindowManager;

/**
 * Display size and dp/px conversions used by the screens and the floating views.
 */
public class CommonUiUtil {

	/**
	 * The full size of the default display in pixels, in its current orientation, including
	 * the system bars.
	 */
	public static Point getDisplaySize(Context context) {
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Point size = new Point();
		wm.getDefaultDisplay().getRealSize(size);
		return size;
	}

	/**
	 * Returns the dpi figure, such as 480. The conversions below use the scale factor density
	 * instead, which is dpi / 160 (3.0 here).
	 */
	public static int getDensityDpi(Context context) {
		return context.getResources().getDisplayMetrics().densityDpi;
	}

	/**
	 * dp to pixels, rounded to the nearest pixel. For example 76 dp at density 3.0 gives 228.
	 */
	public static int getDpToPix(Context context, double dp) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		return (int) Math.round(dp * metrics.density);
	}

	/**
	 * Same rounding as getDpToPix, but takes whole dp.
	 */
	public static int getPixelValue(Context context, int dp) {
		return getDpToPix(context, dp);
	}

	/**
	 * Pixels to dp, rounded to the nearest dp. For example 1440 px at density 4.0 gives 360.
	 */
	public static int getPxToDp(Context context, int px) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		return Math.round(px / metrics.density);
	}

	/**
	 * Labels a "WxH" resolution by its height, e.g. "1280x720" gives "720p". A string without
	 * "x" is returned unchanged.
	 */
	public static String getResolutionStringToText(String resolution) {
		int index = resolution.indexOf('x');
		if (index < 0) {
			return resolution;
		}
		// Only the text after the first 'x' is used, so "1920x1080" gives "1080p" whatever the
		// width.
		return resolution.substring(index + 1) + "p";
	}
}
