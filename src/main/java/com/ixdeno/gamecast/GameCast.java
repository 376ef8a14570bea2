/*
 * Starts a screen recording through the GameCastMgr library and, once it ends, stores the
 * resulting video in the local database and reports it. The private startRecord builds a
 * GCMetadata from the display rotation, the microphone choice and SettingData values. It writes
 * the app icon as a PNG into the bitmap cache, then hands the metadata and a callback to
 * GameCastMgr. The callback reports the outcome to the AsyncListener held in mListener. For
 * finished files it calls saveLocalVideoData, which parses the video with MovieMetaParser, inserts
 * a row through GameCastDBManager, sends analytics events and broadcasts the result. The class is
 * a process-wide singleton holding one listener, so a later startRecord also redirects callbacks
 * that an earlier recording has not yet delivered.
 */
package com.ixdeno.gamecast;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.projection.MediaProjection;
import android.view.WindowManager;
import android.widget.Toast;

import com.ixdeno.gamecastlib.GameCastError;
import com.ixdeno.gamecastlib.GameCastMgr;
import com.ixdeno.gamecastlib.ICallback;
import com.ixdeno.gamecastlib.ICallback.GCMetadata;
import com.sec.game.gamecast.common.analytics.Analytics;
import com.sec.game.gamecast.common.analytics.AnalyticsUtil;
import com.sec.game.gamecast.common.analytics.GoogleAnalyticsManager;
import com.sec.game.gamecast.common.analytics.TapjoyManager;
import com.sec.game.gamecast.common.analytics.TapjoyManagerUtil;
import com.sec.game.gamecast.common.constant.Define;
import com.sec.game.gamecast.common.controller.GameCastDBManager;
import com.sec.game.gamecast.common.logger.SLog;
import com.sec.game.gamecast.common.model.LocalVideoMetaData;
import com.sec.game.gamecast.common.model.SettingData;
import com.sec.game.gamecast.common.ui.Toaster;
import com.sec.game.gamecast.common.utility.BitmapFileCache;
import com.sec.game.gamecast.common.utility.CommonUtil;
import com.sec.game.gamecast.floatingui.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class GameCast {

	/**
	 * Supplies the files the recording icons are written to; obtained once, from the first
	 * context.
	 */
	private BitmapFileCache mBitmapCache;
	
    private WindowManager mWindowManager;
    /**
     * Created lazily by getInstance; the null check is not synchronized.
     */
    private static GameCast mInstance;
    /**
     * Replaced on every getInstance call, so toasts, settings reads and broadcasts use the context
     * passed in most recently.
     */
    private Context mContext;
    /**
     * Set by each startRecord and read only when the library callback fires, not when recording
     * starts.
     */
    private AsyncListener mListener;
    
    /**
     * Receives a recording's outcome: cmd is CMD_RECORD_SUCCESS or CMD_RECORD_FAIL, and error_code
     * is a GameCastError value.
     */
    public interface AsyncListener {
        public static final int CMD_RECORD_SUCCESS = 0;
        public static final int CMD_RECORD_FAIL = 1;
        void onTaskFinished(int cmd, int error_code);
    }

    /**
     * Later calls swap only mContext; the WindowManager and bitmap cache stay the ones built from
     * the first context.
     */
    public static GameCast getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new GameCast(context);
        }
        mInstance.mContext = context;
        return mInstance;
    }

    private GameCast(Context context) {
        mContext = context;
        mWindowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        mBitmapCache = BitmapFileCache.getInstance(mContext);
    }

    /**
     * Display rotation constants run 0 to 3, so multiplying by 90 gives degrees; for example,
     * ROTATION_90 (1) becomes 90.
     */
    private int getRotate() {
    	return mWindowManager.getDefaultDisplay().getRotation() * 90;
    }

	/**
	 * Fixed defaults are set first, then each helper fills its own fields (audio flags,
	 * screenSize, bitrate, forceYVU), so the helpers do not overwrite one another.
	 */
	private GCMetadata createGCMetadata(int rotate, int micOption, String fileName) {
		GCMetadata gcMetadata = new GCMetadata();
		gcMetadata.dstFileName = fileName;
		gcMetadata.showDeviceInfo = false;
		gcMetadata.waterMark = true;
		gcMetadata.timeLimit = 2398;
		gcMetadata.keyframeInterval = 1;
		gcMetadata.verbose = false;
		gcMetadata.recScreen = true;
		gcMetadata.displayFrameRate = 30.0F;
		gcMetadata.dutyFreeSpace = 200.0F;

		setRecordingAudioOption(gcMetadata, micOption);
		setRecordingResolutionOption(gcMetadata, rotate);
		setRecordingBitrateOption(gcMetadata);
		setColorCompatibilityOption(gcMetadata);
		
		return gcMetadata;
	}

	/**
	 * Only ever sets forceYVU to true; when the setting is off, the field keeps its GCMetadata
	 * default.
	 */
	private void setColorCompatibilityOption(GCMetadata gcMetadata) {
		boolean isYVU = SettingData.isYVUEnabled(mContext);
        if (isYVU) {
        	gcMetadata.forceYVU = true;
        }
	}

	/**
	 * The value chosen between the auto and fixed bitrate is logged at error level.
	 */
	private void setRecordingBitrateOption(GCMetadata gcMetadata) {
		if (SettingData.isBitrateAuto(mContext)) {
            gcMetadata.bitrate = SettingData.getAutoBitrate(mContext);
        } else {
            gcMetadata.bitrate = SettingData.getBitrate(mContext);
        }
		SLog.e("bitrate:"+gcMetadata.bitrate);
	}

	// 0: no audio, 1: mic (with in-app sound when available), 2: in-app sound only
	private void setRecordingAudioOption(GCMetadata gcMetadata, int micOption) {
		SLog.e("micOption:"+micOption);
		switch (micOption) {
		case 0:
			gcMetadata.recMic = false;
			gcMetadata.recSystemAudio = false;
			break;
		case 1:
			// When in-app sound can be captured, option 1 records both sources and breaks early;
			// otherwise it records the mic alone.
			if (GameCastMgr.getInstance().isAvailableInAppSound()) {
				gcMetadata.recMic = true;
				gcMetadata.recSystemAudio = true;
				break;
			}
			gcMetadata.recMic = true;
			gcMetadata.recSystemAudio = false;
			break;
		case 2:
			gcMetadata.recMic = false;
			gcMetadata.recSystemAudio = true;
			break;
		// Any other option leaves recMic and recSystemAudio at their defaults.
		default:
			break;
		}
	}

	/**
	 * The setting is a "WxH" string; a value without two numeric parts throws, and because
	 * createGCMetadata runs before startRecord's try block, the exception reaches the caller.
	 */
	private void setRecordingResolutionOption(GCMetadata gcMetadata, int rotate) {
		String screenSize = SettingData.getResolution(mContext);
		String[] sizeParts = screenSize.split("x");
		int width = Integer.parseInt(sizeParts[0]);
		int height = Integer.parseInt(sizeParts[1]);
		
		SLog.e("rotation: " + rotate);
		// At 0 or 180 degrees the parts are swapped; for example, a setting of 1280x720 gives
		// "720x1280" at rotation 0 and stays "1280x720" at 90.
		if (rotate == 0 || rotate == 180) {
			gcMetadata.screenSize = String.format("%dx%d", height, width);
		} else {
			gcMetadata.screenSize = String.format("%dx%d", width, height);
		}
		SLog.e("screenSize:"+screenSize);
	}
	
	@SuppressLint("NewApi")
	public void startRecordOverL(String appTitle, String pkgName, Bitmap icon, int micOption,
			AsyncListener l, MediaProjection mediaProjectionTemp) {
		startRecord(appTitle, pkgName, icon, micOption, l, mediaProjectionTemp);
	}
	
	public void startRecord(String appTitle, String pkgName, Bitmap icon, int micOption,
			AsyncListener l) {
		startRecord(appTitle, pkgName, icon, micOption, l, null);
	}
	
    /**
     * Returns as soon as GameCastMgr has been asked to record; the result arrives later through
     * the ICallback.
     */
    private void startRecord(final String appTitle, final String pkgName, Bitmap icon,
    		int micOption, AsyncListener l, MediaProjection mediaProjectionTemp) {

		// Produces the storage folder followed by GameRecorder_yyyyMMdd_HHmmss.mp4.
		String filename = Define.GAMECAST_VIDEO_STRORAGE_FOLDER + "GameRecorder" + getFilename();
		final int rotate = getRotate();
		// Must be stored before the call to GameCastMgr, because the callback reads this field
		// rather than l.
		mListener = l;

		final GCMetadata gcMetadata = createGCMetadata(rotate, micOption, filename);

		FileOutputStream iconStream = null;
		try {
			// The icon file is named "icon_" plus the video's base name, which ties it to the
			// recording; the same File is later saved in the database row.
			String[] iconSplitResult = filename.split(File.separator);
			String iconFileName = iconSplitResult[iconSplitResult.length - 1];
			final File iconF = mBitmapCache.getFile("icon_" + iconFileName);
			// Opening the stream creates the file before the icon is checked, so a null or
			// recycled icon leaves an empty icon file.
			iconStream = new FileOutputStream(iconF);
			if (icon != null) {
				if (!icon.isRecycled()) {
					icon.compress(Bitmap.CompressFormat.PNG, 100, iconStream);
				}
			}
			// NO_ERROR, NOT_ENOUGHT_STORAGE and TIME_LIMIT_REACHED each report CMD_RECORD_SUCCESS
			// with their own code and then save the file; any other errCode arriving here calls
			// neither the listener nor the save.
			ICallback icallback = new ICallback() {

                @Override
                public void executeOnSuccess(GCMetadata result) {
                    if (result.errCode == GameCastError.NO_ERROR) {
                        SLog.e("Create Recording File End :: " + System.currentTimeMillis());
                        SLog.e("recorded error_code= [GameCastError.NO_ERROR]! filename : "
                                + result.dstFileName);

                        // The listener is told before saveLocalVideoData runs, so the database row
                        // does not yet exist during onTaskFinished.
                        mListener.onTaskFinished(
                                AsyncListener.CMD_RECORD_SUCCESS, GameCastError.NO_ERROR);
                        saveLocalVideoData(result, pkgName, rotate, iconF, appTitle);

                    } else if (result.errCode == GameCastError.NOT_ENOUGHT_STORAGE) {
                        SLog.i("recorded error_code= [GameCastError.NOT_ENOUGHT_STORAGE], filename : "
                                + result.dstFileName);

                        mListener.onTaskFinished(
                                AsyncListener.CMD_RECORD_SUCCESS, GameCastError.NOT_ENOUGHT_STORAGE);
                        saveLocalVideoData(result, pkgName, rotate, iconF, appTitle);

                    } else if (result.errCode == GameCastError.TIME_LIMIT_REACHED) {
                        SLog.i("recorded error_code= [GameCastError.TIME_LIMIT_REACHED], filename : "
                                + result.dstFileName);

                        mListener.onTaskFinished(
                                AsyncListener.CMD_RECORD_SUCCESS, GameCastError.TIME_LIMIT_REACHED);
                        saveLocalVideoData(result, pkgName, rotate, iconF, appTitle);
                    }
                }
				@Override
				public void executeOnFail(GCMetadata result) {
					// Failure reports CMD_RECORD_FAIL with the library's error code and saves
					// nothing.
					SLog.e("executeOnFail cmd : " + result.errCode);
					mListener.onTaskFinished(AsyncListener.CMD_RECORD_FAIL, result.errCode);
				}
			};

            // The output folder is prepared before GameCastMgr starts writing into it.
            CommonUtil.makeDirectory(Define.GAMECAST_VIDEO_STRORAGE_FOLDER);
            CommonUtil.makeNoMediaDirectory(Define.GAMECAST_VIDEO_STRORAGE_FOLDER);

            GameCastMgr.getInstance().startRecord(mContext, gcMetadata, icallback);

		} catch (FileNotFoundException e) {
			e.printStackTrace();
			mListener.onTaskFinished(AsyncListener.CMD_RECORD_FAIL, GameCastError.LOLLIPOP_MEDIA_RECORD_ERROR);
		} catch (Exception e) {
			e.printStackTrace();
			Toaster.makeText(mContext, R.string.msg_retry_app, Toast.LENGTH_LONG).show();
		} finally {
			// Closed on every path; compress has already finished writing synchronously, so
			// closing after the recording starts is fine.
			if (iconStream != null) {
				try {
					iconStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
	}

	@Deprecated
	public void stopRecord() {
		GameCastMgr.getInstance().stopRecord();
	}

	/**
	 * Built from the current time to the second, so two recordings started within the same second
	 * get the same name.
	 */
	public static String getFilename() {
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.KOREA);
		Date currentTime = new Date();
		String time = dateFormat.format(currentTime);
		return "_" + time + ".mp4";
	}

	// local db record start
	private void saveLocalVideoData(GCMetadata gcMetadata, String pkgName, int rotate, File iconF, String appTitle) {
		// Any exception here is caught and logged, which skips every later step: the insert, the
		// analytics and the broadcast.
		try {
			
			String fileAbsPath = gcMetadata.dstFileName;
			File file = new File(fileAbsPath);
			// Nothing is recorded unless the library's output file exists on disk.
			if (file.exists()) {
				SLog.d("request MetaDataParser");
				LocalVideoMetaData localVideoMetaData = null;
				String[] splitResult = fileAbsPath.split(File.separator);
				String fileName = splitResult[splitResult.length - 1];

				String deviceId = "deviceId";
				
				// getSyncMetaData returns null when parsing fails, so the next setter throws into
				// the catch below.
				localVideoMetaData = MovieMetaParser.getInstance(mContext).getSyncMetaData(fileAbsPath);
				localVideoMetaData.setDeviceId(deviceId);
				localVideoMetaData.setPkgName(pkgName);
				// Frame size comes from the requested, already rotation-adjusted screenSize, not
				// from the parsed file.
				String[] size = gcMetadata.screenSize.split("x");
				localVideoMetaData.setFrameWidth(Integer.valueOf(size[0]));
				localVideoMetaData.setFrameHeight(Integer.valueOf(size[1]));
				localVideoMetaData.setOrientation(rotate);
				localVideoMetaData.setGameIconFileName(iconF.getName());
				localVideoMetaData.setGameTitle(appTitle);
				String fileHash = CommonUtil.makeFileHash(file);
				localVideoMetaData.setVideoHash(fileHash);

                // The row is inserted before any analytics call, so a failure while reporting does
                // not lose it.
                GameCastDBManager.getInstance().insertLocalVideoData(mContext, localVideoMetaData);

				String analyticsTitle = AnalyticsUtil.getAnalyticsGameName(mContext, localVideoMetaData.getPkgName(), localVideoMetaData.getGameTitle());
				TapjoyManager.getInstance(mContext).sendRecord1(localVideoMetaData.getRunningTime(), analyticsTitle, localVideoMetaData.getRecordDate());
				TapjoyManager.getInstance(mContext).sendRecAutoAndTouch();
				TapjoyManager.getInstance(mContext).sendRecordCameraInfo();
				TapjoyManager.getInstance(mContext).sendRecordingAudioSource();
				TapjoyManager.getInstance(mContext).sendRecordingOptionWithDeviceModel(localVideoMetaData.getFilelength());
				
				//녹화완료 기록
				int audioType = SettingData.getAudioSource(mContext);
				int cameraSize = SettingData.getUserProfileSize(mContext);
				String audioTypeString = TapjoyManagerUtil.getAudioSourceParam(audioType);
				boolean isTouch = SettingData.isShowTouchesOn(mContext);
				int numIsTouch = 0;
				if(isTouch) numIsTouch = 1;
				boolean isRecord = SettingData.isQuickRecorderOn(mContext);
				int numIsRecord = 0;
				if(isRecord) numIsRecord = 1;
				
				GoogleAnalyticsManager.getInstance(mContext).sendEventGoogleTracking(null,Analytics.VALUE_ANALY_CATEGORY_RECORD,Analytics.VALUE_ANALY_EVENT_AUDIOSET, audioTypeString); //분석>audio type선택
				GoogleAnalyticsManager.getInstance(mContext).sendEventGoogleTracking(null,Analytics.VALUE_ANALY_CATEGORY_RECORD,Analytics.VALUE_ANALY_EVENT_NOTIBARSET,"터치표시", numIsTouch); // 분석> 퀵패널 설정- 터치표시
				GoogleAnalyticsManager.getInstance(mContext).sendEventGoogleTracking(null,Analytics.VALUE_ANALY_CATEGORY_RECORD,Analytics.VALUE_ANALY_EVENT_NOTIBARSET,"자동활성화", numIsRecord); // 분석> 퀵패널 설정- 자동활성화
				GoogleAnalyticsManager.getInstance(mContext).sendEventGoogleTracking(null,Analytics.VALUE_ANALY_CATEGORY_RECORD,Analytics.VALUE_ANALY_EVENT_CAMERASET,"카메라크기", cameraSize);
				GoogleAnalyticsManager.getInstance(mContext).sendEventGoogleTracking(null,Analytics.VALUE_ANALY_CATEGORY_RECORD,Analytics.VALUE_ANALY_EVENT_DONE, analyticsTitle, localVideoMetaData.getRunningTime());
				GoogleAnalyticsManager.getInstance(mContext).sendEventGoogleTracking(null,Analytics.VALUE_ANALY_CATEGORY_RECORD,Analytics.VALUE_ANALY_EVENT_RECSET, AnalyticsUtil.getAnalyticsRecordingOption(mContext), AnalyticsUtil.getAnalyticsSizeWithMB(localVideoMetaData.getFilelength())); // 분석> 녹화설정 -> 설정
                // Tells other components which package and title just finished recording.
                Intent broadcast = new Intent("com.sec.game.gamecast.broadcast.recorded");
                broadcast.putExtra("package", pkgName);
                broadcast.putExtra("title", appTitle);
                mContext.sendBroadcast(broadcast);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// local db record end

}
