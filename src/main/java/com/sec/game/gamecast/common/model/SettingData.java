/*
 * Stores and reads the recorder's user settings through CommonUtil's shared-preference helpers,
 * with each getter supplying its own default. It also holds process-wide static state for
 * recording resolutions and in-app sound support. Resolution handling needs a fixed call order:
 * set mDisplayResolution first, then setRecordableResolutionString picks the largest and smallest
 * fitting presets, then makeRecordableResolutionList builds the selectable list from them. On
 * KitKat and later the high and low resolutions come from those static fields; on older releases
 * they come from stored preferences. Bitrates are stored in bits per second and converted to and
 * from a 0–7 menu index.
 */
package com.sec.game.gamecast.common.model;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Point;

import com.sec.game.gamecast.common.R;
import com.sec.game.gamecast.common.utility.AudioUtil;
import com.sec.game.gamecast.common.utility.CommonUtil;
import com.sec.game.gamecast.common.utility.DeviceUtil;

import java.util.ArrayList;

public class SettingData {

	/**
	 * Display size used by isBiggerThanDisplaySize, which reads it without a null check, so it
	 * must be assigned before any resolution fitting runs.
	 */
	public static Point mDisplayResolution = null;
	/**
	 * Set by setRecordableResolutionString and null until then, so on KitKat and later
	 * getHighResolutionString, and the fallback in getResolution, return null before that call.
	 */
	public static String mLargestRecordingResolutionString = null;
	/**
	 * Set by setRecordableResolutionString and null until then, so on KitKat and later
	 * getLowResolutionString returns null before that call.
	 */
	public static String mSmallestRecordingResolutionString = null;
	/**
	 * Replaced with a new list on each makeRecordableResolutionList call.
	 */
	public static ArrayList<String> mRecordableResolutionList = null;

	public final static String BITRATE_NONE_MBPS = "None Mbps";
	
	public final static int BITRATE_AUTO = 0;
	public final static int BITRATE_1MBPS = 1000000;
	public final static int BITRATE_1_5MBPS = 1500000;
	public final static int BITRATE_2MBPS = 2000000;
	public final static int BITRATE_3MBPS = 3000000;
	public final static int BITRATE_4MBPS = 4000000;
	public final static int BITRATE_5MBPS = 5000000;
	public final static int BITRATE_6MBPS = 6000000;
	
	/**
	 * getBitrate falls back to this auto value when nothing is stored, not to BITRATE_DEFAULT.
	 */
	private static final int DEFAULT_BITRATE = BITRATE_AUTO;
	public final static int BITRATE_DEFAULT = (DeviceUtil.hasKitKat()) ? BITRATE_5MBPS : BITRATE_2MBPS;

	/**
	 * Ordered from largest to smallest; setRecordableResolutionString and
	 * makeRecordableResolutionList rely on this order.
	 */
	public final static String[] RESOLUTION_PRESET_LIST = {"1920x1080", "1280x720", "960x540", "854x480", "640x360"};
	
	public final static int PROFILE_CAMERA = 0;
	public final static int PROFILE_IMAGE = 1;
	
	public final static int AUDIO_NONE = 0;
	public final static int AUDIO_MIC = 1;
	public final static int AUDIO_GAMESOUND = 2;

	/**
	 * Three-state cache for mInAppSoundAvailable, so the audio support check runs only on the
	 * first query.
	 */
	public final static int UNCHECKED = 0;
	public final static int UNAVAILABLE = 1;
	public final static int AVAILABLE = 2;
	private static int mInAppSoundAvailable = UNCHECKED;
	
	/**
	 * Checks lazily on the first call, then returns the cached answer until
	 * checkInAppSoundAvailable is called again directly.
	 */
	public static boolean getIsInAppSoundAvailable() {
		if (mInAppSoundAvailable == UNCHECKED)
			SettingData.checkInAppSoundAvailable();
		return mInAppSoundAvailable == AVAILABLE;
	}
	
	/**
	 * Overwrites the cached state every time, so calling this directly repeats the support check.
	 */
	public static void checkInAppSoundAvailable() {
		if (AudioUtil.isSystemAudioSupported(1001)) {
			mInAppSoundAvailable = AVAILABLE;
		} else {
			mInAppSoundAvailable = UNAVAILABLE;
		}
	}

	public static int getProfileSource(Context _context) {
		return CommonUtil.getSharedPreferenceInt(_context, "pref_setting_profile_source", PROFILE_CAMERA);
	}

	public static void setProfileSource(Context _context, int profileSource) {
		CommonUtil.putSharedPreferenceInt(_context, "pref_setting_profile_source", profileSource);
	}

	public static boolean getProfileSourceImageIsFirstTime(Context _context) {
		return CommonUtil.getSharedPreferenceBoolean(_context, "setting_profile_source_image_first_time", true);
	}

	public static void setProfileSourceImageIsFirstTime(Context _context, boolean _bool) {
		CommonUtil.putSharedPreferenceBoolean(_context, "setting_profile_source_image_first_time", _bool);
	}



	public static int getAudioSource(Context _context) {
		return CommonUtil.getSharedPreferenceInt(_context, "pref_setting_audio_source", AUDIO_MIC);
	}

	public static void setAudioSource(Context _context, int audioSource) {
		CommonUtil.putSharedPreferenceInt(_context, "pref_setting_audio_source", audioSource);
	}

	public static boolean isQuickRecorderOn(Context _context) {
		return CommonUtil.getSharedPreferenceBoolean(_context, "pref_setting_quick_recorder", true);
	}

	public static void setQuickRecorderOn(Context _context, boolean quickRecorderOn) {
		CommonUtil.putSharedPreferenceBoolean(_context, "pref_setting_quick_recorder", quickRecorderOn);
	}

	public static boolean isGameBoosterOn(Context _context) {
		return CommonUtil.getSharedPreferenceBoolean(_context, "pref_setting_game_booster", true);
	}

	public static void setMobileDataUse(Context _context, boolean useAtMobileData) {
		CommonUtil.putSharedPreferenceBoolean(_context, "pref_setting_mobile_data_use", useAtMobileData);
	}

	public static boolean isMobileDataUse(Context _context) {
		return CommonUtil.getSharedPreferenceBoolean(_context, "pref_setting_mobile_data_use", false);
	}

	public static void setGameBoosterOn(Context _context, boolean gameBoosterOn) {
		CommonUtil.putSharedPreferenceBoolean(_context, "pref_setting_game_booster", gameBoosterOn);
	}

	public static boolean isShowTouchesOn(Context _context) {
		return CommonUtil.getSharedPreferenceBoolean(_context, "pref_setting_show_touches", true);
	}

	public static void setShowTouchesOn(Context _context, boolean showTouchesOn) {
		CommonUtil.putSharedPreferenceBoolean(_context, "pref_setting_show_touches", showTouchesOn);
	}

	/**
	 * Writes the same key as setResolution.
	 */
	public static void setResolutionUI(Context _context, String _resolution) {
		CommonUtil.putSharedPreferenceString(_context, "pref_setting_resolution_new", _resolution);
	}

	public static String getResolution(Context _context) {

		// The fallback argument is computed before the lookup on every call, so on KitKat and
		// later an unset preference yields null if setRecordableResolutionString has not run.
		return CommonUtil.getSharedPreferenceString(_context, "pref_setting_resolution_new", SettingData.getHighResolutionString(_context));

	}

	public static void setResolution(Context _context, String resolution) {
		CommonUtil.putSharedPreferenceString(_context, "pref_setting_resolution_new", resolution);
	}

	public static int getBitrate(Context _context) {
		return CommonUtil.getSharedPreferenceInt(_context, "pref_setting_bitrate", DEFAULT_BITRATE);
	}

	public static void setBitrate(Context _context, int bitrate) {
		CommonUtil.putSharedPreferenceInt(_context, "pref_setting_bitrate", bitrate);
	}
	
	/**
	 * The stored low and high values are read only on releases before KitKat; on KitKat and later
	 * getHighResolutionString and getLowResolutionString ignore them.
	 */
	public static void setLowRecordingResolutionString(Context _context, String _resolution) {
		
		CommonUtil.putSharedPreferenceString(_context, "pref_setting_resolution_low", _resolution);
	}

	public static void setHighRecordingResolutionString(Context _context, String _resolution) {
		
		CommonUtil.putSharedPreferenceString(_context, "pref_setting_resolution_high", _resolution);
	}

	/**
	 * On KitKat and later returns the computed static field, otherwise the stored value with
	 * "704x416" as the fallback.
	 */
	public static String getHighResolutionString(Context _context) {
		
		if(DeviceUtil.hasKitKat())
			return mLargestRecordingResolutionString;
		
		else
			return CommonUtil.getSharedPreferenceString(_context, "pref_setting_resolution_high", "704x416");
	}

	/**
	 * On KitKat and later returns the computed static field, otherwise the stored value with
	 * "512x288" as the fallback.
	 */
	public static String getLowResolutionString(Context _context) {
		
		if(DeviceUtil.hasKitKat())
			return mSmallestRecordingResolutionString;
		
		else
			return CommonUtil.getSharedPreferenceString(_context, "pref_setting_resolution_low", "512x288");
	}

	/**
	 * Splits on "x" and compares the second number with the display's x and the first with its y,
	 * returning true if either is larger. For "1920x1080" on a 1080x1920 display, recording_x is
	 * 1080 and recording_y is 1920, so it returns false. A string without "x" or with non-numeric
	 * parts throws.
	 */
	public static boolean isBiggerThanDisplaySize(String recordingResolutionString) {

		String[] recordingSize = recordingResolutionString.split("x");
		int recording_x = Integer.parseInt(recordingSize[1]);
		int recording_y = Integer.parseInt(recordingSize[0]);

		if((mDisplayResolution.x < recording_x) || (mDisplayResolution.y < recording_y))
			return true;

		return false;		
	}

	/*
	 * Picks the largest and smallest preset resolutions that fit the display
	 */
	@TargetApi(19)
	public static void setRecordableResolutionString() {

		// Every preset is checked in descending order: the first one that fits becomes the
		// largest, and each later one that fits overwrites the smallest. On a 720x1280 display,
		// "1920x1080" is rejected (1080 > 720), "1280x720" becomes the largest and "640x360" ends
		// as the smallest. If none fit, both fields keep their previous values.
		boolean isMaxSaved = false;

		for(int i = 0; i < RESOLUTION_PRESET_LIST.length; i++) {

			if(!isBiggerThanDisplaySize(RESOLUTION_PRESET_LIST[i])) {

				if(!isMaxSaved) {
					mLargestRecordingResolutionString = RESOLUTION_PRESET_LIST[i];
					isMaxSaved = true;
				}
				mSmallestRecordingResolutionString = RESOLUTION_PRESET_LIST[i]; 
			}
		}
	}

	@TargetApi(19)
	public static void makeRecordableResolutionList(Context _context) {

		mRecordableResolutionList = new ArrayList<String>();
		
		boolean addStart = false;
		if(DeviceUtil.hasKitKat()) {
			
			for(int i=0; i < RESOLUTION_PRESET_LIST.length; i++) {
	
				if(RESOLUTION_PRESET_LIST[i].equals(mLargestRecordingResolutionString))
					addStart = true;
	
				if(addStart)
					mRecordableResolutionList.add(RESOLUTION_PRESET_LIST[i]);
			}
		}
		else {
			
			mRecordableResolutionList.add(SettingData.getHighResolutionString(_context));
			mRecordableResolutionList.add(SettingData.getLowResolutionString(_context));
			
		}
	}

	/**
	 * Maps the stored bitrate to a menu index: auto is 0, then 6M down to 1M are 1 to 7, and any
	 * unlisted stored value reads as 0. For example, a stored 4000000 gives 3.
	 */
	public static int getBitrateUI(Context _context) {

		int ui = 0;
		int bitrate = getBitrate(_context);

		switch (bitrate) {

		case BITRATE_AUTO:
			ui = 0;
		break;
		
		case BITRATE_6MBPS:
			ui = 1;
			break;
		case BITRATE_5MBPS:
			ui = 2;
			break;
		case BITRATE_4MBPS:
			ui = 3;
			break;
		case BITRATE_3MBPS:
			ui = 4;
			break;
		case BITRATE_2MBPS:
			ui = 5;
			break;
		case BITRATE_1_5MBPS:
			ui = 6;
			break;
		case BITRATE_1MBPS:
			ui = 7;
			break;			
		default:
			ui = 0;
			break;
		}
		
		return ui;
	}

	/**
	 * Inverse of getBitrateUI; an index outside 0–7 stores auto. Writes the same key as
	 * setBitrate.
	 */
	public static void setBitrateUI(Context _context, int ui) {


		int bitrate = 0;

		switch (ui) {
		
		case 0:
			bitrate = BITRATE_AUTO;
			break;
		case 1:
			bitrate = BITRATE_6MBPS;
			break;
		case 2:
			bitrate = BITRATE_5MBPS;
			break;
		case 3:
			bitrate = BITRATE_4MBPS;
			break;
		case 4:
			bitrate = BITRATE_3MBPS;
			break;
		case 5:
			bitrate = BITRATE_2MBPS;
			break;
		case 6:
			bitrate = BITRATE_1_5MBPS;
			break;
		case 7:
			bitrate = BITRATE_1MBPS;
			break;			
		default:
			bitrate = BITRATE_AUTO;
			break;
		}

		CommonUtil.putSharedPreferenceInt(_context, "pref_setting_bitrate", bitrate);
	}
	
	public String getStringFromResId(Context context, int stringId) {
		
		return context.getString(stringId);
	}
	
	/**
	 * When the stored bitrate is auto, the label reflects the last value saved with setAutoBitrate
	 * instead, so auto with 3000000 saved reads "3M".
	 */
	public static String getBitrateString(Context _context) {

		String bitrateString = BITRATE_NONE_MBPS;
		int bitrate = getBitrate(_context);
		
		if(isBitrateAuto(_context))
			bitrate = getAutoBitrate(_context);
		
		// Any value outside the table, including an unset auto bitrate, yields BITRATE_NONE_MBPS.
		switch (bitrate) {

		case BITRATE_6MBPS:
			
			bitrateString = "6M";
			break;
		case BITRATE_5MBPS:
			
			bitrateString = "5M";
			break;
		case BITRATE_4MBPS:
			
			bitrateString = "4M";
			break;
		case BITRATE_3MBPS:
			
			bitrateString = "3M";
			break;
		case BITRATE_2MBPS:
			
			bitrateString = "2M";
			break;
		case BITRATE_1_5MBPS:
			
			bitrateString = "1.5M";
			break;
		case BITRATE_1MBPS:
			
			bitrateString = "1M";
			break;			
		default:
			bitrateString = BITRATE_NONE_MBPS;
			break;
		}

		return bitrateString;
	}

	public static void setAutoBitrate(Context context, int bitrate) {
		CommonUtil.putSharedPreferenceInt(context, "pref_setting_auto_bitrate", bitrate);
	}

	/**
	 * Uses the overload with no explicit default, so the result for an unset key is whatever
	 * CommonUtil returns.
	 */
	public static int getAutoBitrate(Context context) {
		return CommonUtil.getSharedPreferenceInt(context, "pref_setting_auto_bitrate");
	}

	public static boolean isBitrateAuto(Context _context) {
		int bitrate = getBitrate(_context);
		return bitrate == BITRATE_AUTO;
	}



	public static String getUserProfileImage(Context context) {

		return CommonUtil.getSharedPreferenceString(context, "pref_setting_profile_image", null);		
	}

	public static void setUserProfileImageEnable(Context context, boolean enable) {
		
		CommonUtil.putSharedPreferenceBoolean(context, "pref_setting_profile_image_enable", enable);
		
	}

	public static boolean getUserProfileImageEnable(Context context) {
		
		return CommonUtil.getSharedPreferenceBoolean(context, "pref_setting_profile_image_enable");		

	}	
	
	public static void setUserProfileImage(Context context, String fileName) {

		CommonUtil.putSharedPreferenceString(context, "pref_setting_profile_image", fileName);		
	}

	public static int getUserProfileSize(Context context) {

		return CommonUtil.getSharedPreferenceInt(context, "pref_setting_profile_size", 100);
	}
	
	public static void setUserProfileSize(Context context, int size) {

		CommonUtil.putSharedPreferenceInt(context, "pref_setting_profile_size", size); 
	}

	/**
	 * Enabling also sets the toastable flag to true; disabling leaves that flag unchanged.
	 */
	public static void setNotificationActive(Context applicationContext,
			boolean isActive) {
		if(isActive){
			CommonUtil.putSharedPreferenceBoolean(applicationContext, "notification_count_toastable", true);
		}
		CommonUtil.putSharedPreferenceBoolean(applicationContext, "notification_count_active", isActive);
	}
	
	public static boolean getNotificationActive(Context applicationContext) {
		return CommonUtil.getSharedPreferenceBoolean(applicationContext, "notification_count_active");
	}

	public static void setInAppStartGame(Context context, boolean isStart) {
		
		CommonUtil.putSharedPreferenceBoolean(context, "game_list_in_app_start_game", isStart);
	}

	public static boolean isInAppStartGame(Context context) {

		return CommonUtil.getSharedPreferenceBoolean(context, "game_list_in_app_start_game", false);
	}
	
	public static void setGameBoosterAnimationOn(Context context, boolean isAnimation) {
		
		CommonUtil.putSharedPreferenceBoolean(context, "pref_boost_animation", isAnimation);
	}

	public static boolean isGameBoosterAnimationOn(Context context) {

		return CommonUtil.getSharedPreferenceBoolean(context, "pref_boost_animation", false);
	}

	/**
	 * Returns true when the country code is null or empty. Otherwise it returns false only when
	 * the code equals an entry of the forbidden_country_array resource.
	 */
	public static boolean isYoutubeAvailable(Context context) {
		boolean ret = true;
		String mcc = DeviceUtil.getCountryCode(context);
		if (mcc != null && !mcc.equals("")) {
			String []forbidden_country= context.getResources().getStringArray(R.array.forbidden_country_array);
			for (String country : forbidden_country) {
				if (country.equals(mcc)) {
					ret = false;
					break;
				}
			}
		}
		return ret;
	}	
	

	public static boolean isYVUEnabled(Context context) {

		return CommonUtil.getSharedPreferenceBoolean(context, "color_compatiablity", false);
	}

	public static void setYVUEnabled(Context context, boolean switchOn) {

		CommonUtil.putSharedPreferenceBoolean(context, "color_compatiablity", switchOn);
	}

	public static boolean isPhoneCalledOnPauseAtVideoList(Context context) {
		return CommonUtil.getSharedPreferenceBoolean(context, "KEY_PHONE_CALLED_AND_PAUSE_AT_VIDEO_LIST", false);
	}

	public static void setPhoneCalledOnPauseAtVideoList(Context context, boolean bool) {
		CommonUtil.putSharedPreferenceBoolean(context, "KEY_PHONE_CALLED_AND_PAUSE_AT_VIDEO_LIST", bool);
	}

}
