/*
 * Checks the free space for the destination file on each tick, and stops recording with
 * NOT_ENOUGHT_STORAGE when it falls to the configured minimum.
 */
package com.ixdeno.gamecastlib.v2.exception;

import android.content.Context;
import android.widget.Toast;

import com.ixdeno.gamecastlib.GameCastError;
import com.ixdeno.gamecastlib.GameCastUtil;
import com.ixdeno.gamecastlib.ICallback;
import com.ixdeno.gamecastlib.IGameCastMgr;

/**
 * Storage 상태 체크하는 Exception 클래스
 */
public class StorageException extends RecordingException {
	public StorageException(IGameCastMgr gameCastMgr, Context context, ICallback.GCMetadata metaData) {
		super(gameCastMgr, context, metaData);
	}

	@Override
	protected boolean runningMethod() {
		boolean isRepeat = true;
		
		long freeSpace = GameCastUtil.getAvailableSpaceMB(mMetaData.dstFileName);
		// A tie counts as too little: with dutyFreeSpace 100 and freeSpace 100, recording stops.
		// Returning false then ends the repeating checks.
		if (freeSpace > mMetaData.dutyFreeSpace) {
			if (DEBUG) Toast.makeText(mContext, TAG + " enought space " + freeSpace, Toast.LENGTH_LONG).show();
		} else {
			if (DEBUG) Toast.makeText(mContext, TAG + " not enought space " + freeSpace, Toast.LENGTH_LONG).show();
			isRepeat = false;
			mGameCastMgr._stopRecord(GameCastError.NOT_ENOUGHT_STORAGE, true);
		}
		
		return isRepeat;
	}
}
