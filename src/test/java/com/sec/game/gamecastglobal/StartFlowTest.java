/*
 * Checks the launcher's first run: launch() prepares a device model and installed packages,
 * creates the Application, runs StartActivity and returns the intent it started. The tests follow
 * that intent through Intro and Terms to the game list, through the update popup to the store, or
 * to the unregistered toast; the model name alone picks the path. Game tables are read back
 * through the app's content provider, and one test clears the game manager singleton to act as a
 * later process start.
 */
package com.sec.game.gamecastglobal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.sec.game.gamecast.common.controller.GamePackageManager;
import com.sec.game.gamecast.common.utility.CommonUtil;
import com.sec.game.gamecastglobal.activity.GamelistActivity;
import com.sec.game.gamecastglobal.activity.IntroActivity;
import com.sec.game.gamecastglobal.activity.StartActivity;
import com.sec.game.gamecastglobal.activity.TermsAndConditionActivity;
import com.sec.game.gamecastglobal.activity.UpdatePopupActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import localserver.DynamoDbServer;

/** The launcher's first run against the DynamoDB stand-in (stubs/localserver/tables.json). */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class StartFlowTest {
	/**
	 * Set by launch(), so it is only valid once launch has run.
	 */
	private Application app;

	/**
	 * Must run first in a test, since prepare has to come before the lazy Application is created.
	 * Each installed package gets its own name as its title.
	 */
	private Intent launch(String model, String... installed) throws Exception {
		LocalDevice.prepare("samsung", model, "server=0");
		app = RuntimeEnvironment.getApplication();
		for (String pkg : installed) {
			LocalDevice.install(app, pkg, pkg);
		}
		ActivityController<StartActivity> start = Robolectric.buildActivity(StartActivity.class).setup();
		// StartActivity finishes once it has forwarded, so this assertion confirms its work is
		// done before the started intent is read.
		assertTrue(start.get().isFinishing());
		return shadowOf(app).getNextStartedActivity();
	}

	private static String started(Intent intent) {
		// Returns null for no intent, which lets tests compare the no-start case with
		// assertEquals.
		return intent == null ? null : intent.getComponent().getClassName();
	}

	@Test
	public void firstRunStoresSpecAndReachesGameListThroughIntroAndTerms() throws Exception {
		Intent intro = launch(LocalDevice.RECORDABLE_MODEL);
		assertEquals(IntroActivity.class.getName(), started(intro));
		// The device spec is already in shared preferences by the time Intro is started.
		assertEquals("1920x1080", CommonUtil.getSharedPreferenceString(app, "pref_setting_resolution_high", null));
		assertEquals("1280x720", CommonUtil.getSharedPreferenceString(app, "pref_setting_resolution_low", null));

		Robolectric.buildActivity(IntroActivity.class, intro).setup().get().findViewById(R.id.intro_next_btn).performClick();
		Intent terms = shadowOf(app).getNextStartedActivity();
		TermsAndConditionActivity tnc = Robolectric.buildActivity(TermsAndConditionActivity.class, terms).setup().get();
		// A tap on start before the agreement box is ticked starts nothing, which the null result
		// confirms.
		tnc.findViewById(R.id.start_layout).performClick();
		assertEquals(null, shadowOf(app).getNextStartedActivity());
		tnc.findViewById(R.id.tnc_agreement).performClick();
		tnc.findViewById(R.id.start_layout).performClick();
		assertEquals(GamelistActivity.class.getName(), started(shadowOf(app).getNextStartedActivity()));

		// Later runs open the game list at once.
		Robolectric.buildActivity(StartActivity.class).setup();
		assertEquals(GamelistActivity.class.getName(), started(shadowOf(app).getNextStartedActivity()));
	}

	@Test
	public void introAnimationEndsByHidingTheRecordButtonViews() throws Exception {
		IntroActivity intro = Robolectric.buildActivity(IntroActivity.class, launch(LocalDevice.RECORDABLE_MODEL)).setup().get();
		// Red dot, overlay and fade take about 4 s, then a 710 ms hold.
		shadowOf(Looper.getMainLooper()).idleFor(6, TimeUnit.SECONDS);
		// Both record-button views end GONE once the animation has run; 6 s of looper time covers
		// the roughly 4 s plus 710 ms = 4.71 s sequence.
		assertEquals(View.GONE, intro.findViewById(R.id.rec_record_view).getVisibility());
		assertEquals(View.GONE, intro.findViewById(R.id.rec_camera_black).getVisibility());
	}

	@Test
	public void updateRowForTheModelShowsThePopupWhoseButtonOpensTheStore() throws Exception {
		Intent popup = launch("SM-G920F");
		// For this model StartActivity goes to the update popup instead of Intro.
		assertEquals(UpdatePopupActivity.class.getName(), started(popup));

		UpdatePopupActivity screen = Robolectric.buildActivity(UpdatePopupActivity.class, popup).setup().get();
		ShadowDialog.getLatestDialog().findViewById(R.id.popup_case1_button1).performClick();
		Intent store = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals(app.getString(R.string.oobe_galaxy_apps_uri), store.getDataString());
		// The popup's button both opens the store view and finishes the popup activity.
		assertTrue(screen.isFinishing());
	}

	@Test
	public void unknownModelTakesTheUnregisteredPath() throws Exception {
		// An unknown model starts no activity, so launch returns null and only a toast tells the
		// user.
		assertEquals(null, launch("SM-X999"));
		assertEquals("Unregistered Device", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void allowedAndForbiddenGamesLandInTheDatabase() throws Exception {
		launch(LocalDevice.RECORDABLE_MODEL, "com.gamestudio.racer", "com.gamestudio.casino", "com.example.notes");
		// Only installed packages on the allow list are stored, so the notes app is left out. The
		// forbidden table, by contrast, holds the whole list, including a package that is not
		// installed.
		assertEquals(set("com.gamestudio.racer", "com.gamestudio.casino"), packages("allowgmes"));
		assertEquals(set("com.gamestudio.casino", "com.gamestudio.cheat"), packages("forbiddengames"));
	}

	@Test
	public void forbiddenListArrivingAfterTheGamesWereReadStillApplies() throws Exception {
		launch(LocalDevice.RECORDABLE_MODEL, "com.gamestudio.racer", "com.gamestudio.casino");
		// Accepting the terms here makes the next StartActivity take the returning-user path.
		TermsAndConditionActivity tnc = Robolectric.buildActivity(TermsAndConditionActivity.class).setup().get();
		tnc.findViewById(R.id.tnc_agreement).performClick();
		tnc.findViewById(R.id.start_layout).performClick();

		// A later start in a new process; the stand-in holds its answers back until the games were read.
		ReflectionHelpers.setStaticField(GamePackageManager.class, "_instance", null);
		GamePackageManager games;
		// The sleep inside the lock gives StartActivity's background requests time to reach the
		// server and wait, so the forbidden list can only arrive after getInstalledGameList has
		// run.
		synchronized (DynamoDbServer.class) {
			Robolectric.buildActivity(StartActivity.class).setup();
			Thread.sleep(1000);
			games = GamePackageManager.getInstance(app);
			games.getInstalledGameList();
		}
		// Polls for up to 50 × 100 ms = 5 s for the late forbidden list to make the casino game
		// unrecordable.
		for (int i = 0; i < 50 && games.isRecordableGame("com.gamestudio.casino"); i++) {
			Thread.sleep(100);
		}
		assertFalse(games.isRecordableGame("com.gamestudio.casino"));
	}

	private Set<String> packages(String table) {
		Set<String> found = new HashSet<String>();
		// Reads the single PKGNAME column of the table named by the URI's last path segment.
		Cursor c = app.getContentResolver().query(Uri.parse("content://com.sec.game.gamecast.global.db/" + table),
				new String[] {"PKGNAME"}, null, null, null);
		while (c.moveToNext()) {
			found.add(c.getString(0));
		}
		c.close();
		return found;
	}

	private static Set<String> set(String... values) {
		Set<String> s = new HashSet<String>();
		for (String v : values) {
			s.add(v);
		}
		return s;
	}
}
