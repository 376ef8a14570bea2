/*
 * Debounces taps on a view by timestamp: onClick passes a tap to onOneClick only when a full
 * interval has passed since the last accepted tap.
 */
package com.sec.game.gamecast.common.ui;

import android.os.SystemClock;
import android.view.View;

/**
 * Click listener that runs onOneClick once for a burst of taps: a tap that comes less than
 * MIN_CLICK_INTERVAL ms after the last one that was let through is ignored.
 */
public abstract class OneClickListener implements View.OnClickListener {
	private static final long MIN_CLICK_INTERVAL = 1000;

	/**
	 * Starts one interval in the past, so the very first tap always goes through.
	 */
	private long mLastClickTime = -MIN_CLICK_INTERVAL;

	public abstract void onOneClick(View v);

	@Override
	public void onClick(View v) {
		long now = SystemClock.elapsedRealtime();
		// Taps at 5000, 5600 and 6100 ms: the first runs, the second is dropped (600 < 1000) and
		// the third runs (1100 after the first). Dropped taps do not move the timer.
		if (now - mLastClickTime < MIN_CLICK_INTERVAL) {
			return;
		}
		mLastClickTime = now;
		onOneClick(v);
	}
}
