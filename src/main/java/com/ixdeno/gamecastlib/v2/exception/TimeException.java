/*
 * Stops recording with TIME_LIMIT_REACHED once the seconds since start() exceed the metadata's
 * timeLimit.
 */
package com.ixdeno.gamecastlib.v2.exception;

import android.content.Context;

import com.ixdeno.gamecastlib.GameCastError;
import com.ixdeno.gamecastlib.ICallback;
import com.ixdeno.gamecastlib.IGameCastMgr;

/**
 * 레코딩 시간 체크하는 Exception 클래스
 */
public class TimeException extends RecordingException {
	private long mStartTime;
	
	public TimeException(IGameCastMgr gameCastMgr, Context context, ICallback.GCMetadata metaData) {
		super(gameCastMgr, context, metaData);
	}

	@Override
	public void start() {
		super.start();
		mStartTime = System.currentTimeMillis();
	}
	
	@Override
	protected boolean runningMethod() {
		long currentTime = System.currentTimeMillis();
		// Integer division truncates, so 60999 ms gives 60, which does not exceed a limit of 60.
		// 61000 ms gives 61 and stops recording.
		long differTimeSec = (currentTime - mStartTime) / 1000;
		
		if (differTimeSec > mMetaData.timeLimit) {
			mGameCastMgr._stopRecord(GameCastError.TIME_LIMIT_REACHED, true);
		}
		
		// Always true, so the checks keep repeating until release().
		return true;
	}
}
