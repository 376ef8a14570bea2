/*
 * Builds a command-line style argument array from the capture metadata and passes it to GameCast's
 * native startRecord, whose int result is returned as the error code. isAsyncMode is false, so
 * GameCastMgr runs this on its own thread and reports from that result; the thread blocks for as
 * long as the native call runs. Both stop variants call the native stopRecord and ignore their
 * arguments.
 */
package com.ixdeno.gamecastlib;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.util.ArrayList;

public class GameCastMgrPDK implements IGameCastMgr {

	private final static String TAG = "GameCastMgrPDK";

	public boolean isAsyncMode() {
		return false;
	}

	/**
	 * Order: the program name "GameCast", then the optional valued flags, then the four boolean
	 * flags (always present as "true" or "false"), then the bare --waterMark and --verbose
	 * switches, and last the output file as a positional argument. A value of -1 omits its flag,
	 * as do 0 for bitrate and displayId and null for screenSize.
	 */
	private static String[] getCmdStringArray(ICallback.GCMetadata gcm) {
		ArrayList<String> cmdList = new ArrayList<String>();
		cmdList.add("GameCast");
		if (gcm.screenSize != null) {
			cmdList.add("--size");
			cmdList.add(gcm.screenSize);
		}
		if (gcm.bitrate != 0) {
			cmdList.add("--bit-rate");
			cmdList.add("" + gcm.bitrate);
		}
		if (gcm.timeLimit != -1) {
			cmdList.add("--time-limit");
			cmdList.add("" + gcm.timeLimit);
		}
		if (gcm.dutyFreeSpace != -1) {
			cmdList.add("--free-space");
			cmdList.add("" + gcm.dutyFreeSpace);
		}
		if (gcm.keyframeInterval != -1) {
			cmdList.add("--keyframe-interval");
			cmdList.add("" + gcm.keyframeInterval);
		}
		if (gcm.displayFrameRate != -1) {
			cmdList.add("--display-frame-rate");
			cmdList.add("" + gcm.displayFrameRate);
		}
		if (Build.VERSION.SDK_INT >= 21) {
			if (gcm.displayId != 0) {
				cmdList.add("--displayId");
				cmdList.add("" + gcm.displayId);
			}
		}
		// Example: with only screenSize "1280x720" and bitrate 4000000 set, the array is GameCast
		// --size 1280x720 --bit-rate 4000000 --rec-mic false --rec-screen false --rec-system-audio
		// false --force-yvu false, followed by the file name.
		if (gcm.recMic) {
			cmdList.add("--rec-mic");
			cmdList.add("true");
		} else {
			cmdList.add("--rec-mic");
			cmdList.add("false");
		}
		if (gcm.recScreen) {
			cmdList.add("--rec-screen");
			cmdList.add("true");
		} else {
			cmdList.add("--rec-screen");
			cmdList.add("false");
		}
		if (gcm.recSystemAudio) {
			cmdList.add("--rec-system-audio");
			cmdList.add("true");
		} else {
			cmdList.add("--rec-system-audio");
			cmdList.add("false");
		}
		if (gcm.forceYVU) {
			cmdList.add("--force-yvu");
			cmdList.add("true");
		} else {
			cmdList.add("--force-yvu");
			cmdList.add("false");
		}

		if (gcm.waterMark) {
			cmdList.add("--waterMark");
		}
		if (gcm.verbose) {
			cmdList.add("--verbose");
		}
		if (gcm.dstFileName != null) {
			cmdList.add(gcm.dstFileName);
		}

		return cmdList.toArray(new String[] {});
	}

	@Override
	public int _startRecord(Context context, ICallback.GCMetadata metaData, ICallback callback) {

		String[] cmds = getCmdStringArray(metaData);

		Log.i(TAG, "GameCast Argument.......................");
		for (int i = 0; i < cmds.length; i++) {
			Log.i(TAG, cmds[i]);
		}

		return GameCast.getInstance().startRecord(cmds);
	}

	@Override
	public void _stopRecord() {
		GameCast.getInstance().stopRecord();
	}

	@Override
	public void _stopRecord(int errCode, boolean success) {
		GameCast.getInstance().stopRecord();
	}
	

}
