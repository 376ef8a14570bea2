/*
 * Records the screen through GameCastRecorder, with audio wired by AudioUtil, and reports the
 * result to the ICallback. _startRecord marks GameCastMgr as recording, sizes and configures the
 * recorder, picks the audio source, launches the watchers and starts the recorder. Each failure
 * clears the recording flag and calls executeOnFail before returning. Stops run on new threads and
 * share mMuxerStarted, mMuxerStartTime and mCallStop with the start under this object's lock, so a
 * stop that arrives before the recorder has started is deferred and finished by the start itself.
 * Any recording shorter than 1000 ms is reported as NOT_ENOUGHT_TIME.
 */
package com.ixdeno.gamecastlib;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.ixdeno.gamecastlib.v2.GameCastRecorder;
import com.ixdeno.gamecastlib.v2.audio.AudioUtil;
import com.ixdeno.gamecastlib.v2.exception.StorageException;
import com.ixdeno.gamecastlib.v2.exception.TimeException;

public class GameCastMgrLollipopV2 implements IGameCastMgr {

	private static String TAG = "GameCastMgrLollipopV2";
	private Context mContext;
	private int mWidth;
	private int mHeight;
	private AudioUtil mAudioUtil;
	private GameCastRecorder mRecorder;
	/**
	 * True only from a successful mRecorder.start until a deferred stop is consumed; both
	 * no-argument paths decide under the lock.
	 */
	private boolean mMuxerStarted;
	private ICallback mCallback;
	private ICallback.GCMetadata mMetaData;
	private long mMuxerStartTime;
	/**
	 * Set by a stop that found the recorder not yet started. _startRecord consumes it and clears
	 * it.
	 */
	private boolean mCallStop;
	private StorageException mStorageException;
	private TimeException mTimeException;

	@Override
	public boolean isAsyncMode() {
		return true;
	}

	@Override
	public int _startRecord(Context context, ICallback.GCMetadata metaData, ICallback callback) {
		int errCode = GameCastError.NO_ERROR;

		GameCastMgr.beginRecording();
		// Reset so that a stop arriving during this start's setup is deferred instead of acting on
		// the previous recording's state.
		mMuxerStarted = false;
		mContext = context;
		mMetaData = metaData;
		mCallback = callback;

		// Expects the "WIDTHxHEIGHT" format, e.g. "1920x1080", or null for the screen's size.
		prepareScreenSize(metaData.screenSize);
		
		mRecorder = new GameCastRecorder(context);
		mRecorder.setVideoSize(mWidth, mHeight);
		mRecorder.setBitrate(metaData.bitrate);
		mRecorder.setVideoFrameRate((int) metaData.displayFrameRate);
		mRecorder.setOutputFile(metaData.dstFileName);
		mAudioUtil = new AudioUtil(context, mRecorder);
		mAudioUtil.initialize();
		
		Log.d("GameCastMgr", "width = " + mWidth + ", height = " + mHeight
				+ ", GameSound = " + metaData.recSystemAudio + ", Mic = "
				+ metaData.recMic);

		// 1. Set Audio Source (ids as understood by GameCastRecorder)
		if (metaData.recSystemAudio) {
			// System audio requires IN_APP_SOUND support. Without it, the call fails through the
			// callback and returns before the recorder starts. Source ids: both inputs give
			// INTEGRATE, system only gives IN_APP_SOUND, mic only gives INTEGRATE if in-app sound is
			// supported and MIC otherwise, none gives NONE.
			if (!handlingExceptionSystemAudioSupported(GameCastDefine.IN_APP_SOUND, callback)) return mMetaData.errCode;
			if(metaData.recMic){
			mRecorder.setAudioSource(GameCastRecorder.AudioSource.INTEGRATE);
			}
			else{
				mRecorder.setAudioSource(GameCastDefine.IN_APP_SOUND);
			}
		} else if (metaData.recMic) {
			boolean inAppSoundSupported = GameCastUtil.getInstance().isSystemAudioSupported(
					GameCastDefine.IN_APP_SOUND);
			if (inAppSoundSupported)
				mRecorder.setAudioSource(GameCastRecorder.AudioSource.INTEGRATE);
			else
				mRecorder.setAudioSource(GameCastRecorder.AudioSource.MIC);
		} else {
			mRecorder.setAudioSource(GameCastRecorder.AudioSource.NONE);
		}
		// The watchers start before the recorder, so the failure path below must release them
		// along with the audio setup.
		addExceptionHandling();
		try {
			mRecorder.start();
		} catch (RuntimeException e) {
			// e.g. an output file that cannot be opened: nothing can be recorded, so the start
			// fails and what it set up is released.
			e.printStackTrace();
			mAudioUtil.release();
			removeExceptionHandling();
			GameCastMgr.endRecording();
			stopGameRecorder();
			mMetaData.errCode = GameCastError.LOLLIPOP_MEDIA_RECORD_ERROR;
			mCallback.executeOnFail(mMetaData);
			return mMetaData.errCode;
		}
		// Held with the stop thread's check, so a stop either sees mMuxerStarted or its mCallStop
		// is seen here.
		synchronized (this) {
			mMuxerStarted = true;
			mMuxerStartTime = System.currentTimeMillis();
			// Example: a stop lands while mRecorder.start is running and sets mCallStop. Here the
			// freshly started recorder is stopped at once and reported as NOT_ENOUGHT_TIME, and
			// both flags are cleared so the next start begins clean. The stop thread has already
			// released the audio and the watchers.
			if (mCallStop) {
				GameCastMgr.endRecording();
				stopGameRecorder();
				mMetaData.errCode = GameCastError.NOT_ENOUGHT_TIME;
				mCallback.executeOnFail(mMetaData);
				mCallStop = false;
				mMuxerStarted = false;
			}
		}
		return errCode;
	}
	/**
	 * These are the same watchers and periods as the older MediaRecorder manager; they receive
	 * this manager and the metadata.
	 */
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

	/**
	 * On false the failure has already been reported and the recording flag cleared, so the caller
	 * only returns mMetaData.errCode.
	 */
	private boolean handlingExceptionSystemAudioSupported(final int audioSource, final ICallback callback) {

		if (!GameCastUtil.getInstance().isSystemAudioSupported(audioSource)) {
			
			mMetaData.errCode= GameCastError.SYSTEM_AUDIO_IS_NOT_SUPPORTED;
			GameCastMgr.endRecording();
			callback.executeOnFail(mMetaData);
			return false;
		}

		return true;
	}

	/**
	 * Needs mContext, which _startRecord sets before calling this. getRealMetrics gives the full
	 * display size, so a 1080 by 1920 portrait screen becomes "1080x1920", which gives width 1080
	 * and height 1920.
	 */
	private void prepareScreenSize(String stringSize) {
		if (stringSize == null) {
			// unset: the screen's own size
			DisplayMetrics metrics = new DisplayMetrics();
			((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealMetrics(metrics);
			stringSize = metrics.widthPixels + "x" + metrics.heightPixels;
		}
		String screenSize[] = stringSize.split("x");
		mWidth = Integer.parseInt(screenSize[0]);
		mHeight = Integer.parseInt(screenSize[1]);
	}

	private void stopGameRecorder() {
		if (mRecorder != null) {
			mRecorder.stop();
		} else {
			Log.d("DevLog", "stopGameRecorder(), mRecorder is null");
		}

	}

	@Override
	public void _stopRecord() {
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				long differTime = 0;
				if (mAudioUtil != null) {
					mAudioUtil.release();
				}
				removeExceptionHandling();
				synchronized (GameCastMgrLollipopV2.this) {
					if (mMuxerStarted) {
						differTime = System.currentTimeMillis() - mMuxerStartTime;
						GameCastMgr.endRecording();
						stopGameRecorder();
						// Example: a stop 600 ms after start gives differTime 600, so
						// NOT_ENOUGHT_TIME goes to executeOnFail; at 1500 ms it reports NO_ERROR
						// through executeOnSuccess.
						if (differTime < 1000) {
							mMetaData.errCode = GameCastError.NOT_ENOUGHT_TIME;
							mCallback.executeOnFail(mMetaData);

						} else {
							mMetaData.errCode = GameCastError.NO_ERROR;
							mCallback.executeOnSuccess(mMetaData);
						}
					} else {
						mCallStop = true;
					}
				}
			}
		});
		thread.start();

	}

	@Override
	public void _stopRecord(final int errCode, final boolean success) {
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				if (mAudioUtil != null) {
					mAudioUtil.release();
				}
				removeExceptionHandling();
				if (mMuxerStarted) {
					GameCastMgr.endRecording();
					stopGameRecorder();

					mMetaData.errCode = errCode;
					if (success) {
						mCallback.executeOnSuccess(mMetaData);
					} else {
						mCallback.executeOnFail(mMetaData);
					}

				}
			}
		});
		thread.start();

	}


}
