/*
 * Defines the pair of callbacks that receive a recording's result, together with GCMetadata.
 * GCMetadata is the one mutable record that carries both the options going into a recording and
 * its result code coming out.
 */
package com.ixdeno.gamecastlib;

/**
 * Result callback of a recording. GameCastMgr and the backends call executeOnSuccess or
 * executeOnFail with the metadata of the recording, whose errCode holds the GameCastError code.
 */
public interface ICallback {

	/**
	 * Recording options handed to the backends, and the result code handed back. -1 (limits and
	 * rates), 0 (bitrate, displayId) and null (size, file) mean unset.
	 */
	public static class GCMetadata {
		public String dstFileName = null;
		public String screenSize = null; // "WIDTHxHEIGHT"
		public int bitrate = 0;
		public int timeLimit = -1; // seconds
		public float dutyFreeSpace = -1; // MB
		public int keyframeInterval = -1;
		public float displayFrameRate = -1;
		public int displayId = 0;
		public boolean recMic = false;
		public boolean recSystemAudio = false;
		public boolean recScreen = false;
		public boolean forceYVU = false;
		public boolean waterMark = false;
		public boolean verbose = false;
		public boolean showDeviceInfo = false;
		/**
		 * Starts at NO_ERROR, so a record handed back untouched reads as success.
		 */
		public int errCode = GameCastError.NO_ERROR;
	}

	public void executeOnSuccess(GCMetadata result);

	public void executeOnFail(GCMetadata result);
}
