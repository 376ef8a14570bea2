package com.ixdeno.gamecastlib;

/**
 * IN_APP_SOUND is used both as an audio source id and as the argument to isSystemAudioSupported.
 */
public class GameCastDefine {
	/**
	 * Main screen capturing define for integrated audio
	 */
	public static final int MAIN_SCREEN = 0;
	/**
	 * sub screen capturing define for integrated audio
	 */
	public static final int SUB_SCREEN = 1;
	/**
	 * in app sound capturing
	 */
	public final static int IN_APP_SOUND = 1001;
}
