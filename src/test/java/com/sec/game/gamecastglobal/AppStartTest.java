/*
 * Boots the app under Robolectric and checks that the manifest makes GameCastApplication the
 * Application class and StartActivity the package's launcher. It then drives StartActivity through
 * create, start and resume with that same launch intent, so the test fails if the first screen
 * throws on startup.
 */
package com.sec.game.gamecastglobal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.sec.game.gamecastglobal.activity.StartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
	@Test
	public void applicationAndLauncherComeUpFromTheManifest() {
		Application app = RuntimeEnvironment.getApplication();
		assertTrue(app instanceof GameCastApplication);

		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// getLaunchIntentForPackage returns null when no activity carries a MAIN/LAUNCHER filter,
		// so a missing launcher also fails here, with a NullPointerException.
		assertEquals(StartActivity.class.getName(), launch.getComponent().getClassName());
		Robolectric.buildActivity(StartActivity.class, launch).setup();
	}
}
