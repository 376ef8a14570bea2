/*
 * Shows elapsed recording time as mm:ss in a TextView, updated every 200 ms by a Runnable that
 * reposts itself on a Handler. startTimer starts counting 300 ms after the call. pauseTimer adds
 * the elapsed time to mTimeSwapBuff, so a later startTimer continues from it. resetTimer shows
 * 00:00 and stops updates but leaves mTimeSwapBuff unchanged.
 */
package com.sec.game.gamecast.floatingui.view;

import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.TextView;

public class RecordTimerView extends TextView {

	private long mStartTime = 0L;

	long timeInMilliseconds = 0L;
	long mTimeSwapBuff = 0L;
	long mUpdatedTime = 0L;

	Handler mRecordTimerHandler = new Handler();

	public RecordTimerView(Context context) {
		this(context, null);
	}

	public RecordTimerView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RecordTimerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	private void updateText(long updatedTime) {
		// For example, 125300 ms gives 125 s and shows 02:05; minutes are not capped, so 6000 s
		// shows 100:00.
		int secs = (int) (updatedTime / 1000);
		int mins = secs / 60;
		secs = secs % 60;

		setText(String.format("%02d", mins) + ":"
				+ String.format("%02d", secs));
	}

	private Runnable mUpdateRecordTimerTask = new Runnable() {
		public void run() {
			timeInMilliseconds = SystemClock.uptimeMillis() - mStartTime;
			mUpdatedTime = mTimeSwapBuff + timeInMilliseconds;
			updateText(mUpdatedTime);
			mRecordTimerHandler.postDelayed(this, 200);
		}
	};

	public void startTimer() {
		// The start time is moved forward by the same 300 ms as the first post, so the first
		// update shows about 00:00.
		mStartTime = SystemClock.uptimeMillis() + 300;
		mRecordTimerHandler.postDelayed(mUpdateRecordTimerTask, 300);
	}

	public void pauseTimer() {
		mTimeSwapBuff += timeInMilliseconds;
		mRecordTimerHandler.removeCallbacks(mUpdateRecordTimerTask);
	}

	public void resetTimer() {
		updateText(0L);
		mRecordTimerHandler.removeCallbacks(mUpdateRecordTimerTask);
	}
}
