/*
 * Stand-in for the Tapjoy SDK (an ads and analytics service that is not served here): only the
 * members the app calls. connect() reports success to its listener at once, and each tracked event
 * is kept in memory, in order, instead of being sent anywhere.
 */
package com.tapjoy;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

public class Tapjoy {
	private static final List<List<Object>> sEvents = new ArrayList<List<Object>>();

	/**
	 * The key, flags and context are ignored and failure is never reported, whereas the real SDK
	 * connects over the network and can call onConnectFailure.
	 */
	public static void connect(Context context, String sdkKey, Hashtable<String, ?> flags, TJConnectListener listener) {
		if (listener != null) {
			listener.onConnectSuccess();
		}
	}

	public static void setDebugEnabled(boolean enabled) {
	}

	public static void onActivityStart(Activity activity) {
	}

	public static void onActivityStop(Activity activity) {
	}

	public static void trackEvent(String category, String name, long value) {
		track(category, name, value);
	}

	public static void trackEvent(String category, String name, String parameter1, String parameter2) {
		track(category, name, parameter1, parameter2);
	}

	public static void trackEvent(String category, String name, String parameter1, String parameter2,
			String valueName, long value) {
		track(category, name, parameter1, parameter2, valueName, value);
	}

	/** The events tracked so far, each as its category, name and values. */
	public static synchronized List<List<Object>> getTrackedEvents() {
		return new ArrayList<List<Object>>(sEvents);
	}

	private static synchronized void track(Object... event) {
		sEvents.add(Arrays.asList(event));
	}
}
