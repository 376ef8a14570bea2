/*
 * Single no-argument callback, invoked here when media volume reaches the target during recording.
 */
package com.ixdeno.gamecastlib;

public interface IEventCallback {
	public void onEvent();
}
