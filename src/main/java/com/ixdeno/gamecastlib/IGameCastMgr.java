/*
 * Declares what a recording manager provides: start with context, metadata and callback, stop with
 * or without an error code, and report whether it runs asynchronously.
 */
package com.ixdeno.gamecastlib;

import android.content.Context;

/**
 * GameCast recoding manager interface
 *
 */
public interface IGameCastMgr {
	abstract public int _startRecord(Context context, ICallback.GCMetadata metadata, ICallback cb);
	abstract public boolean isAsyncMode();
	abstract public void _stopRecord();
	abstract public void _stopRecord(int errCode, boolean success);
}
