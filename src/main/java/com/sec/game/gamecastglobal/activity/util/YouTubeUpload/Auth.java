package com.sec.game.gamecastglobal.activity.util.YouTubeUpload;

/**
 * Static container class for the OAuth scopes used for YouTube access.
 */
public class Auth {

	/**
	 * OAuth scopes requested when authorizing the user's account.
	 */
	public static final String[] SCOPES = { "profile",
			"https://www.googleapis.com/auth/youtube" };
}
