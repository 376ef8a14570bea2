/*
 * Runs device and environment checks for a recording feature: permissions, microphone, front
 * camera and audio-source probes, free storage, a timestamp file name, an app id chosen from a
 * package signature, and a media-volume watcher. A lazily created shared instance holds the
 * generated file name and the registered volume observer and callback. Because of that shared
 * state, unregisterMediaVolumeMessageREC must follow registerMediaVolumeMessageInREC on the same
 * instance. The static free-space helpers chain getAvailableSpaceMB or getAvailableSpaceGB through
 * getAvailableSpacePath into getAvailableBytes. The observer calls back only while
 * GameCastMgr.isRecording() reports true.
 */
package com.ixdeno.gamecastlib;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.database.ContentObserver;
import android.hardware.Camera;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Handler;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.Log;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class GameCastUtil {
	private static GameCastUtil mInstance;

	private static String TAG = "GameCastUtil";

	@SuppressWarnings("unused")
	private static String mDir = "/sdcard/GameCast/";
	@SuppressWarnings("unused")
	private String mFileName;
	
	private MediaVolumeObserver mMediaVolumeObserver;
	private IEventCallback mMediaVolumeCallback;
	
	public static final long SIZE_KB = 1024L;
	/**
	 * 1,048,576 bytes; SIZE_GB below is 1,073,741,824 bytes, and all three are long so the
	 * products cannot overflow int.
	 */
	public static final long SIZE_MB = SIZE_KB * SIZE_KB;
	public static final long SIZE_GB = SIZE_MB * SIZE_KB;
	

	/**
	 * Creates the instance on the first call and returns that same object on every later call.
	 */
	public static GameCastUtil getInstance() {
		if(mInstance == null)
			mInstance = new GameCastUtil();
		return mInstance;
	}

	/**
	 * Uses mkdir, so only the immediate parent of savePath is created. For "/a/b/c.mp4", "/a/b" is
	 * made only if "/a" already exists, and the log line is written whether or not mkdir succeeds.
	 */
	public void checkParentDirectoryExist(String savePath) {
		File save_dirfile = new File(savePath);
		File parent_dirfile = save_dirfile.getParentFile();
		if(parent_dirfile != null)
		{
			if(!parent_dirfile.exists()) {
				parent_dirfile.mkdir();
				Log.i(TAG, "create directory to " + savePath);
			}
		}
	}

	/**
	 * Stays null until setFileNameGen has run at least once.
	 */
	public String getFilename() {
		return mFileName;
	}


	/*
	 * Rec file name
	 */
	public void setFileNameGen() {
		// Produces eight date digits, an underscore and six time digits, with no extension.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.KOREA);
		Date currentTime = new Date ();
		mFileName = dateFormat.format (currentTime);
	}
	
	/*
	 * Permission
	 */
	public int checkPermission(Context ctx) {
		// The surface-flinger check runs first, so when both permissions are denied that error is
		// the one returned. Each check passes if either the calling process or this process holds
		// the permission.
		if (ctx.checkCallingOrSelfPermission("android.permission.ACCESS_SURFACE_FLINGER") == PackageManager.PERMISSION_DENIED)
			return GameCastError.PERMISSION_SURFACE_FLINGER;		
		else if (ctx.checkCallingOrSelfPermission("android.permission.RECORD_AUDIO") == PackageManager.PERMISSION_DENIED)
			return GameCastError.PERMISSION_RECORD_AUDIO;
		else
			return GameCastError.NO_ERROR;
	}
	
	
	/**
	 * Used only by checkMicAvailable: 44.1 kHz, mono, 16-bit PCM.
	 */
	private int sample_rate = 44100;
    private int channel_config = AudioFormat.CHANNEL_IN_MONO;
    private int audio_format = AudioFormat.ENCODING_PCM_16BIT;

	/**
	 * Probes the microphone by briefly starting a 44.1 kHz mono 16-bit recording, then stops it
	 * (unless it could not be set up, e.g. while another app holds the microphone) and releases it.
	 */
	public int checkMicAvailable() {
		int returnValue = GameCastError.NO_ERROR;
        int bufferSize = AudioRecord.getMinBufferSize(sample_rate, channel_config, audio_format);
        // The recorder is built outside the try, so an exception from the constructor reaches the
        // caller instead of becoming MIC_INVALID_OPERATION.
        AudioRecord recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, sample_rate, channel_config, audio_format, bufferSize);
        
		try {
            recorder.startRecording();
            // A recorder that starts without throwing but does not report RECORDSTATE_RECORDING
            // also counts as unavailable.
            if (recorder.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {returnValue = GameCastError.MIC_INVALID_OPERATION;}
        } catch (Exception e) {
			returnValue = GameCastError.MIC_INVALID_OPERATION;
        }finally{  if (recorder.getState() == AudioRecord.STATE_INITIALIZED) {recorder.stop();}  recorder.release();  }
        
		return returnValue;
	}
	
	
	/**
	 * Returns CAMERA_NOT_SUPPORTED when no front-facing camera exists, CAMERA_INVALID_OPERATION
	 * when opening it throws, and NO_ERROR otherwise.
	 */
	public int checkCameraAvailable() {
		int returnValue = GameCastError.NO_ERROR;
    	int cameraID = -1;
		int numberOfCameras = Camera.getNumberOfCameras();
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < numberOfCameras; i++) {
          Camera.getCameraInfo(i, info);
          // The loop never breaks, so the last front-facing index wins: with camera 0 facing back
          // and cameras 1 and 2 facing front, cameraID ends as 2.
          if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {cameraID = i;}
         }
    	    
    	if(cameraID == -1) {returnValue = GameCastError.CAMERA_NOT_SUPPORTED;}
    	else
    	{
	    	Camera camera = null;
	        try {
				camera = Camera.open(cameraID);
	        } catch (Exception e) {
				returnValue = GameCastError.CAMERA_INVALID_OPERATION;
	        } finally {
	            // The camera is opened only as a probe and is released at once, so it is free for
	            // later use.
	            if (camera != null) {camera.release();}
	        }
    	}
    	
    	return returnValue;
	}
	
	/**
	 * Only writes a log line saying which side of the KitKat API level the device is on. Nothing
	 * is returned.
	 */
	public void checkTargetBinary() {
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			Log.i("GameCast", ">= KITKAT");
		}else {
			Log.i("GameCast", "< KITKAT");
		}
	}

	// Always reports a fixed value; the computed size is not used.
	public float getExternalUsage() {
		File path = android.os.Environment.getExternalStorageDirectory();
		StatFs stat = new StatFs(path.getPath());
		long blockSize = stat.getBlockSize();
		long totalBlocks = stat.getBlockCount();
		long availBlocks = stat.getAvailableBlocks();

		float availSize = (long) stat.getBlockSize() * stat.getAvailableBlocks() / SIZE_KB / 1024.0F / 1024.0F;
		
		return 300.0f;
	}

	public String getDeviceId(Context ctx) {
		TelephonyManager phoneMgr = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
        String StrDeviceID =phoneMgr.getDeviceId();
        
        return StrDeviceID;
	}
	
	/**
	 * Returns the Base64 text of a SHA-1 digest of the first signing certificate of a fixed
	 * package. It returns null when that package is not installed or the digest algorithm is
	 * unavailable.
	 */
	public String getGameCastHashKey(Context ctx) {
		String hashKey = null;
		try {
			PackageInfo info = ctx.getPackageManager().getPackageInfo("com.sec.game.gamecast", PackageManager.GET_SIGNATURES);
			for(Signature signature : info.signatures) {
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());
				hashKey = Base64.encodeToString(md.digest(), Base64.DEFAULT);
				// Stops after the first signature, so any further certificates do not affect the
				// key.
				break;
			}
		} catch (PackageManager.NameNotFoundException e) {
			hashKey = null;
		} catch (NoSuchAlgorithmException e) {
			hashKey = null;
		}
		return hashKey;
	}
	
	/**
	 * Picks one of two app id strings. The signed id is chosen only when the hash exists and
	 * matches the expected text exactly; a null hash falls to the plain id.
	 */
	public String getAppId(Context ctx) {
		String hashKey=null, appId="";
		hashKey = getGameCastHashKey(ctx);
		if (hashKey != null && hashKey.equals("JxluOGuHXnat9wDn6oTkxu7jPfo=")) {
			appId = "YOUR_APP_ID_SIGNED";
		} else {
			appId = "YOUR_APP_ID";
		}
		return appId;
	}

	public void getVolume(Context ctx) {
		AudioManager amanager=(AudioManager)ctx.getSystemService(Context.AUDIO_SERVICE);
		int max = amanager.getStreamMaxVolume(AudioManager.STREAM_SYSTEM);
		// ADJUST_SAME leaves the level unchanged while FLAG_SHOW_UI shows the system-stream volume
		// panel. The method returns nothing.
		amanager.adjustStreamVolume(AudioManager.STREAM_SYSTEM,AudioManager.ADJUST_SAME, AudioManager.FLAG_SHOW_UI);
	}

	/**
	 * Probes any audio source at 48 kHz stereo 16-bit and returns true only when recording reaches
	 * RECORDSTATE_RECORDING. Construction is inside the try, so a constructor failure also yields
	 * false.
	 */
	public boolean isSystemAudioSupported(int audioSource){
		int bufferSize = 0;
		AudioRecord audioRecord = null;
		boolean bSupport = true;
		
		bufferSize = AudioRecord.getMinBufferSize(48000, AudioFormat.CHANNEL_IN_STEREO, AudioFormat.ENCODING_PCM_16BIT);
		try{
			audioRecord = new AudioRecord(audioSource, 48000, AudioFormat.CHANNEL_IN_STEREO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
			audioRecord.startRecording();
			int recordState = audioRecord.getRecordingState();
			if(recordState != AudioRecord.RECORDSTATE_RECORDING){
				bSupport = false;
			} else {
				bSupport = true;
			}
		}catch(Exception exception){
			bSupport = false;
		}finally{
			if(audioRecord != null){
				// Errors from stop or release are caught here so they cannot replace the probe
				// result.
				try{
					audioRecord.stop();
					audioRecord.release();
				}catch(Exception exception){
					exception.printStackTrace();
				}
			}
		}
		return bSupport;
	}

	/**
	 * Registers nothing when context or callback is null. A second call without unregistering
	 * overwrites the fields, so only the newest observer can later be unregistered through this
	 * instance.
	 */
	public void registerMediaVolumeMessageInREC(Context context, int targetVolume, IEventCallback callback)
	{
		if(context == null) {
			return;
		}
		
		mMediaVolumeCallback = callback;

		if(mMediaVolumeCallback != null)
		{
			// new Handler() binds to the calling thread's Looper, so onChange runs on that thread.
			// The caller must be on a thread that has a Looper.
			mMediaVolumeObserver = new MediaVolumeObserver(context, targetVolume, new Handler(), callback);
			// With notifyForDescendants set to true, a change under any system-settings URI
			// triggers onChange.
			context.getApplicationContext().getContentResolver().registerContentObserver(Settings.System.CONTENT_URI, true, mMediaVolumeObserver);
		}
	}
	
	public void unregisterMediaVolumeMessageREC(Context context)
	{
		if(context== null)
			return;
			
		context.getApplicationContext().getContentResolver().unregisterContentObserver(mMediaVolumeObserver);
		mMediaVolumeCallback = null;
		// Clearing both fields lets a later register call start from a clean state.
		mMediaVolumeObserver = null;
	}
	
	/**
	 * Compares the current STREAM_MUSIC level with the level captured at construction and fires
	 * the callback when it has moved up to or past the target.
	 */
	private static class MediaVolumeObserver extends ContentObserver
	{
		private IEventCallback mMediaVolumeCallback;
		private Context mContext;
		private int mTargetVolume;
		
		private AudioManager mAudioManager;
		/**
		 * Set once in the constructor and never updated, so every diff is measured from the volume
		 * at registration. Registered at 5 with target 10: moving to 10 or 12 fires, moving back
		 * to 5 gives diff 0 and does not fire. Any later settings change while the volume stays at
		 * 12 fires again.
		 */
		private int mPrevMediaVolume;
		
		private boolean mShow;
		
		/**
		 * Creates a content observer.
		 * 
		 * @param context
		 *            Context
		 * @param handler
		 *            The callback will run on this handler
		 */
		public MediaVolumeObserver(Context context, int targetVolume, Handler handler, IEventCallback callback) {
			super(handler);

			mContext = context;
			mMediaVolumeCallback = callback;
			mTargetVolume = targetVolume;
			
			mAudioManager = (AudioManager)mContext.getSystemService(Context.AUDIO_SERVICE);
			mPrevMediaVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		}

		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);

			AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
			int curMediaVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			int diff = curMediaVolume - mPrevMediaVolume;
			if(diff != 0 && (curMediaVolume >= mTargetVolume))
			{
				if( GameCastMgr.isRecording() ) {
					if( mMediaVolumeCallback != null )
						mMediaVolumeCallback.onEvent();
				}
			}
		}
	}
	
	/**
	 * Integer division truncates: 1,572,864 free bytes gives 1.
	 */
	public static long getAvailableSpaceMB(String path) {
		return GameCastUtil.getAvailableSpacePath(path) / SIZE_MB;
	}
	
	public static long getAvailableSpaceGB(String path) {
		// Any free space under one gigabyte gives 0.
		return GameCastUtil.getAvailableSpacePath(path) / SIZE_GB;
	}

	public static long getAvailableSpacePath(String path) {
		StatFs stat = new StatFs(path);
		long availableSize = GameCastUtil.getAvailableBytes(stat);
		return availableSize;
	}

	/**
	 * Before API 18 free bytes are computed from block counts; from API 18 on, getAvailableBytes
	 * is used. The version check makes the newer call reachable only where it exists, which is why
	 * the lint warning is suppressed.
	 */
	@SuppressLint("NewApi")
	public static long getAvailableBytes(StatFs stat) {
		long ret = 0;
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
			long blockSize = stat.getBlockSize();
			long availableBlock = stat.getAvailableBlocks();
			// Both values are long before multiplying, so 4096 × 1,000,000 = 4,096,000,000 does
			// not overflow int.
			ret = blockSize * availableBlock;
		}
		else {
			ret = stat.getAvailableBytes();
		}
		return ret;

	}
}
