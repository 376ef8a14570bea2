/*
 * Arranges the simulated device for the tests in this package. prepare() must run before
 * RuntimeEnvironment.getApplication(), since the Application reads the Build values and the config
 * file it sets up when it is created. install() is called afterwards with the Application as
 * context. Each package it adds carries a MAIN/LAUNCHER activity, so launcher queries find it.
 */
package com.sec.game.gamecastglobal;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;

import com.sec.game.gamecast.common.controller.utility.Config;

import org.robolectric.shadows.ShadowBuild;

import java.io.File;
import java.io.FileWriter;

import localserver.AppServer;

/**
 * The device the start command and the tests arrange through Robolectric before the app starts:
 * the local stand-ins running, a device of the given vendor and model, the developer config file
 * (written before the Application is created, so use it with @LazyApplication ON) and installed
 * game packages with a launcher activity.
 */
final class LocalDevice {
	/** A model listed in TB_RECORDABLE_MODEL of stubs/localserver/tables.json. */
	static final String RECORDABLE_MODEL = "SM-G935F";

	private LocalDevice() {
	}

	/** Starts the stand-ins, sets vendor and model and writes the config lines (e.g. "server=0"). */
	static void prepare(String manufacturer, String model, String... configLines) throws Exception {
		AppServer.start();
		ShadowBuild.setManufacturer(manufacturer);
		ShadowBuild.setModel(model);
		// The file is overwritten on each call. With no configLines, an empty file is still
		// written.
		FileWriter out = new FileWriter(new File(Environment.getExternalStorageDirectory(), Config.CONFIG_FILE_NAME));
		try {
			for (String line : configLines) {
				// One entry per line, in the order given.
				out.write(line + "\n");
			}
		} finally {
			out.close();
		}
	}

	/** Installs a user app with a launcher activity. */
	static void install(Context context, String packageName, String label) throws Exception {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		info.applicationInfo.nonLocalizedLabel = label;
		// Set to the current time, so code reading firstInstallTime sees each package as freshly
		// installed.
		info.firstInstallTime = System.currentTimeMillis();
		shadowOf(context.getPackageManager()).installPackage(info);

		// The activity name is derived from the package: com.gamestudio.racer gets
		// com.gamestudio.racer.MainActivity.
		ComponentName main = new ComponentName(packageName, packageName + ".MainActivity");
		shadowOf(context.getPackageManager()).addActivityIfNotPresent(main);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		// This filter lets getLaunchIntentForPackage and launcher queries find the package, which
		// the game list's tap-to-launch relies on.
		shadowOf(context.getPackageManager()).addIntentFilterForActivity(main, filter);
	}
}
