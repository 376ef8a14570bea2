/*
 * Holds two Robolectric shadow classes that replace static Play services methods. They take effect
 * only for tests whose Robolectric configuration lists them. isInAndroidSdk = false marks the
 * shadowed classes as coming from a library, not the Android framework.
 */
package com.sec.game.gamecastglobal;

import android.content.Context;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;

import localserver.GoogleSignIn;

/**
 * Robolectric shadows that make the test device one with Google Play services: the availability
 * check answers that they are installed and current, and the tokens GoogleAuthUtil asks the Play
 * services app for come from the sign-in stand-in (localserver.GoogleSignIn).
 */
public final class PlayServicesShadows {

	private PlayServicesShadows() {
	}

	@Implements(value = GooglePlayServicesUtil.class, isInAndroidSdk = false)
	public static class InstalledPlayServices {
		@Implementation
		protected static int isGooglePlayServicesAvailable(Context context) {
			// Always returns SUCCESS, so every availability check passes, whatever the context.
			return ConnectionResult.SUCCESS;
		}
	}

	@Implements(value = GoogleAuthUtil.class, isInAndroidSdk = false)
	public static class SignInTokens {
		@Implementation
		protected static String getToken(Context context, String accountName, String scope) throws IOException, GoogleAuthException {
			// Account and scope pass straight through. The signature keeps the real method's
			// checked exceptions, so callers handle them as they would with the real call.
			return GoogleSignIn.getToken(accountName, scope);
		}
	}
}
