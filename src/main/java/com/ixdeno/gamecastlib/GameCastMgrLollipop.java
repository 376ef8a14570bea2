/*
 * Records the screen to an MPEG-4 file with MediaRecorder, fed by a MediaProjection virtual
 * display, with audio from the VOICE_RECOGNITION source. _startRecord stores the context, metadata
 * and callback. startMediaRecord then prepares the recorder, creates a virtual display on its
 * input surface, starts recording and launches the StorageException and TimeException watchers.
 * Both _stopRecord variants tear down on a new thread: they release the watchers, stop the
 * recorder and free the display and projection, clear GameCastMgr's recording flag, then report
 * through the callback. mMetaData and mCallback are read by every later step, so _startRecord must
 * run before any stop.
 */
package com.ixdeno.gamecastlib;

import android.content.Context;
import android.hardware.display.VirtualDisplay;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.util.Log;
import android.view.Surface;

import com.ixdeno.gamecastlib.logger.SLog;
import com.ixdeno.gamecastlib.mediaprojection.MediaProjectionGetter;
import com.ixdeno.gamecastlib.v2.exception.StorageException;
import com.ixdeno.gamecastlib.v2.exception.TimeException;

import java.io.IOException;

public class GameCastMgrLollipop implements IGameCastMgr {

	private final static String TAG = "GameCastMgrLollipop";
	private Context mContext;
	private static volatile boolean isRecording=false;
	private MediaRecorder mMediaRecorder;
	private MediaProjection mMediaProjection;
	private VirtualDisplay mVirtualDisplay;
	/**
	 * Holds the start result. It is overwritten only when MediaRecorder.stop throws, and it
	 * decides which callback the no-argument _stopRecord calls.
	 */
	private int mErrCode;
	private Surface mSurface;

	@Override
	public boolean isAsyncMode() {
		return true;
	}

	/**
	 * The setters follow MediaRecorder's required order: sources, then output format, then
	 * encoders and sizes, then output file, then prepare. The input surface exists only after
	 * prepare succeeds. If prepare throws, the recorder is released and false is returned.
	 */
	private boolean prepareVideoRecorder(ICallback.GCMetadata gcm, int width, int height) {

		boolean mediaRecorderPrepared = true;
		mMediaRecorder = new MediaRecorder();
		mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.VOICE_RECOGNITION);
		mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
		mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
		mMediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);

		// The cast truncates toward zero. Audio settings are fixed whatever the metadata says:
		// AAC, stereo, 128000 bit/s, 48000 Hz.
		mMediaRecorder.setVideoFrameRate((int) gcm.displayFrameRate);
		mMediaRecorder.setVideoEncodingBitRate(gcm.bitrate);
		mMediaRecorder.setVideoSize(width, height);
		mMediaRecorder.setAudioChannels(2);
		mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
		mMediaRecorder.setAudioEncodingBitRate(128000);
		mMediaRecorder.setAudioSamplingRate(48000);

		SLog.e("dstFileName" + gcm.dstFileName);
		mMediaRecorder.setOutputFile(gcm.dstFileName);

		try {
		    
			mMediaRecorder.prepare();
			mSurface = mMediaRecorder.getSurface();

		} catch (IllegalStateException e) {
			Log.d(TAG, "IllegalStateException preparing MediaRecorder: " + e.getMessage());
			releaseMediaRecorder();
			mediaRecorderPrepared = false;
		} catch (IOException e) {
			Log.d(TAG, "IOException preparing MediaRecorder: " + e.getMessage());
			releaseMediaRecorder();
			mediaRecorderPrepared = false;
		}
		return mediaRecorderPrepared;
	}

	@Override
	public int _startRecord(Context context, ICallback.GCMetadata metaData, ICallback callback) {
		Log.i(TAG, "[5.0] _startRecord");
		mContext = context;
		// These are stored before startMediaRecord runs because its failure path reports through
		// mMetaData and mCallback.
		mMetaData = metaData;
		mCallback = callback;
		mErrCode = startMediaRecord(metaData);
		isRecording=true;
		return mErrCode;
	}

	@Override
	public void _stopRecord() {
		
		Log.i(TAG, "[5.0] _stopRecord");
		// Teardown runs on its own thread, so the synchronized GameCastMgr.stopRecord returns
		// without waiting for MediaRecorder.stop.
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				removeExceptionHandling();
				stopMediaRecord();
				GameCastMgr.endRecording();
				// A recorder that failed to stop (e.g. no data yet) left no usable file.
				mMetaData.errCode = mErrCode;
				if (mErrCode == GameCastError.NO_ERROR) {
					mCallback.executeOnSuccess(mMetaData);
				} else {
					mCallback.executeOnFail(mMetaData);
				}
				isRecording=false;
			}
		});
		thread.start();
	}

	@Override
	public void _stopRecord(final int errCode, final boolean success) {

		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				removeExceptionHandling();
				stopMediaRecord();
				GameCastMgr.endRecording();
				mMetaData.errCode = errCode;
				if (success) {
					mCallback.executeOnSuccess(mMetaData);
				} else {
					mCallback.executeOnFail(mMetaData);
				}
			}
		});
		thread.start();
	}

	private ICallback.GCMetadata mMetaData;
	private ICallback mCallback;
	private TimeException mTimeException;

	/**
	 * screenSize must be WIDTHxHEIGHT: "1280x720" gives 1280 here and 720 from getHeight. A null
	 * string, a missing 'x' or a non-numeric part throws.
	 */
	private int getWidth(String screenSize) {
		return Integer.parseInt(screenSize.split("x")[0]);

	}

	private int getHeight(String screenSize) {
		return Integer.parseInt(screenSize.split("x")[1]);

	}

	private StorageException mStorageException;

	/**
	 * Preparation failure is reported here directly. After that the virtual display is created at
	 * the same size as the video, then the recorder starts and the watchers start.
	 */
	private int startMediaRecord(ICallback.GCMetadata metadata) {
		int errCode = GameCastError.NO_ERROR;
		int screenWidth = getWidth(metadata.screenSize);
		int screenHeight = getHeight(metadata.screenSize);

		// Without a prepared recorder there is no surface to record from: the start fails through
		// the callback, as GameCastMgrLollipopV2's does.
		if (!prepareVideoRecorder(metadata, screenWidth, screenHeight)) {
			GameCastMgr.endRecording();
			mMetaData.errCode = GameCastError.LOLLIPOP_MEDIA_RECORD_ERROR;
			mCallback.executeOnFail(mMetaData);
			return mMetaData.errCode;
		}
		// A projection kept from earlier is reused; otherwise one is fetched through
		// MediaProjectionGetter. The display uses density 160, flags 0, and the recorder's surface
		// as output.
		if (mMediaProjection != null) {
			mVirtualDisplay = mMediaProjection.createVirtualDisplay("GameCast", screenWidth, screenHeight, 160, 0,
					mSurface, null, null);
		} else {
			Log.e(TAG, "mediaprojection is null");
			mMediaProjection = MediaProjectionGetter.getMediaProjection(mContext, true);
			mVirtualDisplay = mMediaProjection.createVirtualDisplay("GameCast", screenWidth, screenHeight, 160, 0,
					mSurface, null, null);
		}

		// errCode is never reassigned in this method, so the recorder starts whenever preparation
		// succeeded.
		if (errCode == GameCastError.NO_ERROR) {
			Log.i(TAG, "start mediarecorder");
			if (mMediaRecorder != null)
				mMediaRecorder.start();
		}

		// The watchers receive this manager and the metadata, with periods 7000 and 1000 as passed
		// to setPeriodTime; removeExceptionHandling releases them.
		addExceptionHandling();
		return errCode;
	}

	/**
	 * Teardown order is recorder, then virtual display, then projection. Projection and display
	 * are cleared so the next start fetches a fresh projection. The finally block frees the
	 * display, the projection and the recorder even when stop() throws.
	 */
	private void stopMediaRecord() {
		try {
			if (mMediaRecorder != null) {
				mMediaRecorder.stop();
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Because the start result is replaced here, a failed stop turns the no-argument
			// _stopRecord's report into executeOnFail.
			mErrCode = GameCastError.LOLLIPOP_MEDIA_RECORD_ERROR;
		} finally {
			if (mVirtualDisplay != null) {
				mVirtualDisplay.release();
			}

			if (mMediaProjection != null) {
				mMediaProjection.stop();
			}

			mMediaProjection = null;
			mVirtualDisplay = null;
			releaseMediaRecorder();
		}
	}

	/**
	 * reset returns the recorder to its initial state before release. Nulling the field makes a
	 * second call do nothing, which matters because the prepare failure path and stopMediaRecord
	 * both call this.
	 */
	private void releaseMediaRecorder() {
		if (mMediaRecorder != null) {
			mMediaRecorder.reset(); // clear recorder configuration
			mMediaRecorder.release(); // release the recorder object
			mMediaRecorder = null;
		}
	}

	private void addExceptionHandling() {

		mStorageException = new StorageException(this, mContext, mMetaData);
		mStorageException.setPeriodTime(7000);
		mStorageException.start();
		mTimeException = new TimeException(this, mContext, mMetaData);
		mTimeException.setPeriodTime(1000);
		mTimeException.start();

	}

	private void removeExceptionHandling() {

		if (mStorageException != null) {
			mStorageException.release();
		}

		if (mTimeException != null) {
			mTimeException.release();
		}

	}

}
