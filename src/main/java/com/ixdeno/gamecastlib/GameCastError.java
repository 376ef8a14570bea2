/*
 * Integer result codes grouped by tens: 0 means success, 1 and 2 mean a watcher stopped the
 * recording, 10 to 13 mean the recording failed, the 20s mean a permission is missing and the 30s
 * mean a device probe failed.
 */
package com.ixdeno.gamecastlib;

/**
 * Result codes of GameCastMgr, its backends and the device probes of GameCastUtil.
 */
public class GameCastError {
	/**
	 * Also the default errCode of a new GCMetadata.
	 */
	public static final int NO_ERROR = 0;

	// recording stopped by a watcher; the file is kept
	public static final int NOT_ENOUGHT_STORAGE = 1;
	public static final int TIME_LIMIT_REACHED = 2;

	// recording failed
	public static final int NOT_ENOUGHT_TIME = 10;
	public static final int SYSTEM_AUDIO_IS_NOT_SUPPORTED = 11;
	public static final int LOLLIPOP_MEDIA_RECORD_ERROR = 12;
	public static final int STAGEFRIGHT_INVALID_OPERATION = 13;

	// permissions
	public static final int PERMISSION_SURFACE_FLINGER = 20;
	public static final int PERMISSION_RECORD_AUDIO = 21;

	// device probes
	public static final int MIC_INVALID_OPERATION = 30;
	public static final int CAMERA_NOT_SUPPORTED = 31;
	public static final int CAMERA_INVALID_OPERATION = 32;
}
