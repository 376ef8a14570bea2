package com.ixdeno.gamecastlib.v2.exception;

/**
 * 기본 Exception 을 Wrapping 하고 있는 클래스 
 */
public class GameCastException extends Exception {
	/**
	 * Carries only a message; this constructor attaches no underlying cause.
	 */
	public GameCastException(String detailMessage) {
		super(detailMessage);
	}
}
