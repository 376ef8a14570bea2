/*
 * Holds one screen-capture consent in static fields guarded by the class lock and turns it into
 * MediaProjections. getMediaProjection reuses the last projection, builds a new one from the held
 * consent, or starts the Permission activity and returns null. The activity later hands the
 * prompt's result to setScreenCaptureResult, and after that a new getMediaProjection call can
 * succeed. mRequested keeps a second prompt from being launched while one is pending.
 */
package com.ixdeno.gamecastlib.mediaprojection;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.util.Log;

import com.sec.game.gamecast.floatingui.view.activity.Permission;

/**
 * Keeps the screen-capture consent (result code and data of the system prompt, handed on by the
 * Permission activity) and makes MediaProjections from it. While no consent is held, the
 * Permission activity is started to ask for it and null is returned.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class MediaProjectionGetter {
	private static final String TAG = "MediaProjectionGetter";

	private static int mResultCode = Activity.RESULT_CANCELED;
	private static Intent mResultData;
	private static MediaProjection mMediaProjection;
	private static boolean mRequested = false;

	/**
	 * Called with the result of the screen-capture prompt.
	 */
	public static synchronized void setScreenCaptureResult(int resultCode, Intent data) {
		Log.i(TAG, "setScreenCaptureResult resultCode=" + resultCode);
		// Any answer, even a refusal, ends the pending request, so the next getMediaProjection
		// call that fails prompts again.
		mRequested = false;
		mResultCode = resultCode;
		// Data from a refused or cancelled prompt is dropped, so only a granted consent is ever
		// turned into a projection.
		mResultData = (resultCode == Activity.RESULT_OK) ? data : null;
	}

	/**
	 * @param fresh true makes a new projection from the held consent (the previous one may have
	 *              been stopped); false returns the last projection made, if any.
	 */
	public static synchronized MediaProjection getMediaProjection(Context context, boolean fresh) {
		if (!fresh && mMediaProjection != null) {
			return mMediaProjection;
		}
		if (mResultCode == Activity.RESULT_OK && mResultData != null) {
			MediaProjectionManager manager = (MediaProjectionManager) context.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
			try {
				// A copy of the held data is passed, which leaves mResultData itself for later
				// fresh calls.
				mMediaProjection = manager.getMediaProjection(mResultCode, (Intent) mResultData.clone());
				return mMediaProjection;
			} catch (SecurityException e) {
				// the consent can no longer be used (newer Android allows one projection per consent)
				Log.e(TAG, "consent not usable: " + e);
				mResultCode = Activity.RESULT_CANCELED;
				mResultData = null;
			}
		}
		requestConsent(context);
		return null;
	}

	private static void requestConsent(Context context) {
		if (mRequested) {
			return;
		}
		mRequested = true;
		Intent intent = new Intent(context, Permission.class);
		// Needed because context need not be an Activity; starting an activity from any other
		// context requires a new task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
