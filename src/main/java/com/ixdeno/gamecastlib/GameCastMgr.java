/*
 * Public entry point that forwards recording requests to one IGameCastMgr backend, chosen on the
 * first getInstance call: GameCastMgrLollipopV2 on API 21 and above, GameCastMgrPDK below.
 * startRecord checks permission, stores the context and the verbose flag, and, unless a recording
 * is already running, runs the backend's _startRecord on a new minimum-priority thread; stopRecord
 * forwards to _stopRecord. The static mIsRecording flag is state shared with the backends, which
 * set and clear it from their own threads through beginRecording and endRecording. Async backends
 * report through the callback themselves, while for sync backends the thread here reports once the
 * call returns.
 */
package com.ixdeno.gamecastlib;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

/**
 * GameCast manager class.
 * 
 * @see #getInstance
 * 
 */
public class GameCastMgr {

	private static final String TAG = "GameCastMgr";

	/**
	 * version
	 */
	private final static String VERSION = "20141211-01";
	/**
	 * Refuses a second start. It is set by startRecord and beginRecording, and cleared by
	 * stopRecord, by the sync thread after its callback, and by backends through endRecording.
	 */
	private static boolean mIsRecording = false;
	private static boolean isDebug = false;
	private static GameCastMgr mInstance = null;
	private static Context mContext;
	private static Thread mRecordingThread;
	/**
	 * Set to true only in getInstance, on API 21 and above, when IN_APP_SOUND is supported, so it
	 * can never be true before the first getInstance call.
	 */
	private static boolean mIsAvailableInAppSound=false;

	/**
	 * Device is available with in app sound capturing?
	 */
	public static boolean isInAppSoundSupported(){
		return GameCastUtil.getInstance().isSystemAudioSupported(GameCastDefine.IN_APP_SOUND);
	}

	
	public Context getContext(){
		return mContext;
	}
	
	public boolean isAvailableInAppSound(){
		return mIsAvailableInAppSound;
	}

	

	/**
	 * Gets the instance.
	 * 
	 * @return GameCastMgr reference
	 */
	public static synchronized GameCastMgr getInstance() {
		// The backend is fixed on the first call. On API 21 and above it is
		// GameCastMgrLollipopV2; the support check only sets mIsAvailableInAppSound. If
		// construction throws an Exception, null is returned and the next call tries again.
		try {
			if (mInstance == null) {
				int sdkVer = Build.VERSION.SDK_INT;
				
				mIsAvailableInAppSound=false;
				if (sdkVer >= 21) {
					if (isInAppSoundSupported()) {
						mIsAvailableInAppSound = true;
					}
					mInstance = new GameCastMgr(new GameCastMgrLollipopV2());
				} else {
					mInstance = new GameCastMgr(new GameCastMgrPDK());
				}
			}
	
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mInstance;
	}

	private IGameCastMgr mBackend;

	private GameCastMgr(IGameCastMgr backend) {
		mBackend = backend;
	}

	// /////////////////////////////////////////////////////////////////////////////
	// ////////////////////////////////Game Capture
	// Methods/////////////////////////////////////
	// /////////////////////////////////////////////////////////////////////////////

	/**
	 * Starts the capturing thread.
	 */
	public synchronized void startRecord(final Context context, final ICallback.GCMetadata metaData, final ICallback callback) {

		// A permission failure is reported at once on the caller's thread, in a fresh metadata
		// object that holds only the error code; the caller's metaData is not touched.
		int errorCode = GameCastUtil.getInstance().checkPermission(context);
		if (errorCode != GameCastError.NO_ERROR) {
			ICallback.GCMetadata m = new ICallback.GCMetadata();
			m.errCode = errorCode;
			callback.executeOnFail(m);
			return;
		}

		Log.i(TAG, "startRecord call");
		Log.i(TAG, "isRecording? " + mIsRecording);

		mContext = context;
		isDebug = metaData.verbose;
		// A start made while the flag is set is ignored, and no callback fires for it.
		if (!mIsRecording) {
			mIsRecording = true;
			if (isDebug)
				Toast.makeText(mContext, "Start Record", Toast.LENGTH_SHORT).show();

			if (mBackend.isAsyncMode()) {
				// Async path: the thread prepares its own Looper and posts one message to itself,
				// so _startRecord runs on a looper thread; Looper.loop then keeps serving that
				// queue after the call returns. The backend reports the outcome through the
				// callback.
				mRecordingThread = new Thread(new Runnable() {
					private Handler mHandler;

					@Override
					public void run() {
						Looper.prepare();

						mHandler = new Handler() {
							@Override
							public void handleMessage(Message msg) {
								GameCastUtil.getInstance().setFileNameGen();
								int result = mBackend._startRecord(context, metaData, callback);
								metaData.errCode = result;
								Log.i(TAG, "result :" + result);
								Log.i(TAG, "errCode :" + metaData.errCode);
							}
						};
						mHandler.sendEmptyMessage(0);
						Looper.loop();
					}
				});
			} else {
				// Sync path: _startRecord blocks for as long as the native recording runs, and its
				// return code picks the callback.
				mRecordingThread = new Thread(new Runnable() {
					@Override
					public void run() {
						GameCastUtil.getInstance().setFileNameGen();
						int result = mBackend._startRecord(context, metaData, callback);
						metaData.errCode = result;
						Log.i(TAG, "syncMode");
						Log.i(TAG, "result :" + result);
						Log.i(TAG, "errCode :" + metaData.errCode);

						// Storage-limit and time-limit stops still count as success and go to
						// executeOnSuccess; any other non-zero code goes to executeOnFail.
						if (metaData.errCode == GameCastError.NO_ERROR || metaData.errCode == GameCastError.NOT_ENOUGHT_STORAGE 
								|| metaData.errCode == GameCastError.TIME_LIMIT_REACHED) {
							callback.executeOnSuccess(metaData);
						} else {
							callback.executeOnFail(metaData);
						}
						// The flag is cleared only after the callback, so a start made from inside
						// the callback is still refused.
						mIsRecording = false;
					}
				});
			}
			mRecordingThread.setPriority(Thread.MIN_PRIORITY);
			mRecordingThread.start();
		}
	}

	public static void beginRecording() {
		mIsRecording = true;
	}

	public static void endRecording() {
		mIsRecording = false;
	}

	public static boolean isRecording() {
		return mIsRecording;
	}

	/**
	 * Stops the capture thread and release the capturing device.
	 */
	public synchronized boolean stopRecord() {
		Log.i(TAG, "stopRecord Call");
		Log.i(TAG, "isRecording? " + mIsRecording);

		// For an async backend, _stopRecord only launches a stop thread, so the flag is cleared
		// here before teardown finishes. Stopping while idle only shows a toast in verbose mode,
		// and true is returned in both cases.
		if (mIsRecording) {
			mBackend._stopRecord();
			mIsRecording = false;
		} else {
			if (isDebug)
				Toast.makeText(mContext, "You need to start record", Toast.LENGTH_LONG).show();
		}

		return true;
	}

	public static String getVersion() {
		return VERSION;
	}

	// /////////////////////////////////////////////////////////////////////////////
	public static void registerMediaVolumeMessageInREC(Context context, int volume, IEventCallback callback) {
		GameCastUtil.getInstance().registerMediaVolumeMessageInREC(context, volume, callback);
	}

	public static void unregisterMediaVolumeMessageREC(Context context) {
		GameCastUtil.getInstance().unregisterMediaVolumeMessageREC(context);
	}

	// /////////////////////////////////////////////////////////////////////////////

	public static int initialize(Context context, int resID) {
		return GameCastError.NO_ERROR;
	}

	public static int release() {
		return GameCastError.NO_ERROR;
	}
}
