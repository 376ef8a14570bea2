/*
 * Runs a periodic check on the Handler's thread. start() posts a RUNNING message, and
 * handleMessage calls the subclass's runningMethod. It posts RUNNING again every mPeriodTime ms
 * while the check returns true and release() has not been called. Subclasses read the shared
 * context, metadata and manager to decide when to stop recording.
 */
package com.ixdeno.gamecastlib.v2.exception;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.ixdeno.gamecastlib.ICallback;
import com.ixdeno.gamecastlib.IGameCastMgr;

/**
 * 모든 Exception 클래스들의 부모 클래스
 */
public abstract class RecordingException extends Handler {
	protected static String TAG = "EnvironmentException";
	protected static boolean DEBUG = false;
	private static final int RUNNING = 1;
	private static final int STOP = 0;

	private static final int DEFAULT_PERIOD = 1000;
	
	protected final Context mContext;
	protected final ICallback.GCMetadata mMetaData;
	protected final IGameCastMgr mGameCastMgr;
	protected int mPeriodTime;
	/**
	 * Cleared by release() and never set back to true, so a later start() runs the check once
	 * without rescheduling.
	 */
	private boolean mRepeat;
	
	public RecordingException(IGameCastMgr gameCastMgr, Context context, ICallback.GCMetadata metaData) {
		mContext = context;
		mMetaData = metaData;
		mGameCastMgr = gameCastMgr;
		mPeriodTime = DEFAULT_PERIOD;
		mRepeat = true;
	}
	
	public void setPeriodTime(int time) {
		mPeriodTime = time;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case RUNNING:
			boolean isRepeat = runningMethod();
			if (mRepeat && isRepeat) {
				sendEmptyMessageDelayed(RUNNING, mPeriodTime);
			}
			break;

		default:
			break;
		}
	}

	public void start() {
		sendEmptyMessage(RUNNING);
	}

	public void release() {
		if (hasMessages(RUNNING)) {
			removeMessages(RUNNING);
		}

		sendEmptyMessage(STOP);
		mRepeat = false;
	}
	
	protected abstract boolean runningMethod();
}
