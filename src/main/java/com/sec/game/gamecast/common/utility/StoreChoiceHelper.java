/*
 * Checks which store apps are installed and picks a store URI resource from that. Each check
 * relies on PackageManager lookups that throw when the package is absent, so the catch blocks
 * carry the "not installed" result.
 */
package com.sec.game.gamecast.common.utility;

import android.content.Context;

import com.sec.game.gamecast.common.R;

public class StoreChoiceHelper {

	public static String getStoreUri(Context context) {
		// Defaults to the Play URI; it is replaced only when the com.android.vending lookup
		// throws.
		String storeUri = context.getString(R.string.oobe_google_play_uri);

		try {
			context.getPackageManager().getApplicationInfo("com.android.vending", 0);
		} catch (Exception e) {
			storeUri = context.getString(R.string.oobe_galaxy_apps_uri);
		}

		return storeUri;
	}

	public static boolean isGalaxyAppsInstalled(Context context) {
		boolean isInstalled = true;

		try {
			context.getPackageManager().getApplicationInfo("com.sec.android.app.samsungapps", 0);
			// The package must also expose a launch intent to count as installed.
			isInstalled = context.getPackageManager().getLaunchIntentForPackage("com.sec.android.app.samsungapps") != null ? true : false;
		} catch (Exception e) {
			isInstalled = false;
		}

		return isInstalled;
	}

	public static boolean isPlayStoreInstalled(Context context) {
		boolean isInstalled = true;

		try {
			context.getPackageManager().getApplicationInfo("com.android.vending", 0);
		} catch (Exception e) {
			isInstalled = false;
		}

		return isInstalled;
	}

}
