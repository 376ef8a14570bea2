/*
 * Holds static constants plus a few mutable static strings that the app fills in at start-up and
 * reads everywhere; until then the mutable ones are empty.
 */
package com.sec.game.gamecast.common.constant;

/**
 * App-wide constants and the paths and server addresses that GameCastApplication sets at start.
 */
public class Define {
	// Set by GameCastApplication.setAppdataPath(); each ends with a separator.
	public static String GAMECAST_VIDEO_STRORAGE_FOLDER = "";
	public static String GAMECAST_TEMP_FOLDER = "";
	public static String GAMECAST_HIGHLIGHT_CACHE_FOLDER = "";
	public static String GAMECAST_VIDEO_TRIM_FOLDER = "";

	// Put between the external storage path and a file name when a video is saved to the gallery.
	public static final String GAMECAST_VIDEO_OUTER_STORAGE_FOLDER = "/DCIM/GameRecorder/";

	// Set by GameCastApplication.setServerAddresses() from the R.array.server_* arrays.
	public static String SERVER_URL = "";
	public static String AWS_ACCESSKEY = "";
	public static String AWS_SECRETKEY = "";
	public static String SERVER_MUSE = "";

	public static String COUNTRY_CODE = "";

	public static boolean DATABASE_CREATED = false;

	public static final String TAPJOY_KEY = "";

	// Markers stored in the "game_list_view_new_package" preference in place of a package name.
	public static final String GAMELIST_ALL = "gamelist_all";
	public static final String GAMELIST_FAVORITE = "gamelist_favorite";
	public static final String GAMELIST_DELETE = "gamelist_delete";

	// Tag of the "add account" row of the Google account dialog.
	public static final String VALUE_ADD_GOOGLE_ACCOUNT = "add_google_account";

	/**
	 * The two ids differ, so the upload and playback notifications can be posted, updated and
	 * cancelled independently.
	 */
	public static final int UPLOAD_NOTIFICATION_ID = 4001;
	public static final int PLAYBACK_NOTIFICATION_ID = 4002;

	public enum ANIMATION_MODE {
		START_POPUP_GAMELIST, END_POPUP_GAMELIST
	}

	public enum LIST_FRAGMENTS {
		NO_VIDEO_INSTALLED_GAME, INSTALLED_GAMES, All_VIDEOS, ALL_VIDEOS_BY_GAMES, ALL_VIDEOS_BY_TIME
	}
}
