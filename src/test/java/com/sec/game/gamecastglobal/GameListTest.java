/*
 * Exercises the game list screens and game registration under Robolectric. Each test first calls
 * start(), which prepares a recordable-model device, installs fake apps in the shadow package
 * manager and runs StartActivity so the game lists load. Screens are then built and clicked, with
 * the main looper idled by hand after each step. Registration goes through openRegisterScreen(),
 * register() and then waitFor() or assertRefused(), which poll the looper in real time until a
 * toast or the failure popup shows. list() measures and lays out each RecyclerView so its rows are
 * bound and can be looked up.
 */
package com.sec.game.gamecastglobal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.sec.game.gamecast.common.controller.GameCastDBManager;
import com.sec.game.gamecast.common.controller.GamePackageManager;
import com.sec.game.gamecast.common.model.GamePackageInfo;
import com.sec.game.gamecast.common.model.LocalVideoMetaData;
import com.sec.game.gamecast.common.model.SettingData;
import com.sec.game.gamecastglobal.activity.GamelistActivity;
import com.sec.game.gamecastglobal.activity.RegisterGamelistActivity;
import com.sec.game.gamecastglobal.activity.StartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import localserver.AppServer;

/** The game list screens and registering a game through the app-server stand-in. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class GameListTest {
	/**
	 * Installed by every test; the asserts treat it as a recordable game while it is installed.
	 */
	private static final String RACER = "com.gamestudio.racer";
	private Application app;
	/**
	 * Kept so a test can drive the register screen's lifecycle (pause, resume) after
	 * openRegisterScreen has returned only the activity.
	 */
	private ActivityController<RegisterGamelistActivity> registerScreen;

	/** Installs the apps (package, label pairs), runs the start's first run (it loads the game lists). */
	private void start(String... apps) throws Exception {
		// Must run before getApplication, so the config file and device model already exist when
		// the Application is created.
		LocalDevice.prepare("samsung", LocalDevice.RECORDABLE_MODEL, "server=0");
		app = RuntimeEnvironment.getApplication();
		// apps holds pairs, so i steps by two: {RACER, "Turbo Racer"} installs one package with
		// that label. An odd count throws ArrayIndexOutOfBoundsException.
		for (int i = 0; i < apps.length; i += 2) {
			LocalDevice.install(app, apps[i], apps[i + 1]);
		}
		Robolectric.buildActivity(StartActivity.class).setup();
		// Discards what StartActivity launched, so later getNextStartedActivity calls see only the
		// test's own starts.
		shadowOf(app).clearNextStartedActivities();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static RecyclerView list(View root, int id) {
		RecyclerView list = (RecyclerView) root.findViewById(id);
		// Exact 1080 x 1920 specs give the list a phone-sized viewport, so several rows are bound.
		// Without measure and layout, getChildAt and findViewHolderForAdapterPosition find no
		// rows.
		list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 1080, 1920);
		return list;
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void gridByGameShowsAnInstalledGameWithItsVideos() throws Exception {
		start(RACER, "Turbo Racer");
		// One recording of RACER is stored before the screen loads, so the by-game cell shows the
		// count (1) and the tv_gamelist_new view.
		LocalVideoMetaData video = new LocalVideoMetaData();
		video.setPkgName(RACER);
		video.setGameTitle("Turbo Racer");
		video.setDeviceId("device");
		video.setVideoHash("hash1");
		video.setFileName("Turbo Racer_20160301.mp4");
		video.setRecordDate("20160301120000");
		video.setAbsolutePath(app.getFilesDir() + "/Turbo Racer_20160301.mp4");
		GameCastDBManager.getInstance().insertLocalVideoData(app, video);

		GamelistActivity screen = Robolectric.buildActivity(GamelistActivity.class).setup().get();
		idle();
		// Switches to the by-game grid before gv_gamelist is read.
		shadowOf(screen).clickMenuItem(R.id.action_viewbygame);
		idle();
		RecyclerView grid = list(screen.getWindow().getDecorView(), R.id.gv_gamelist);
		assertEquals(1, grid.getAdapter().getItemCount());
		View row = grid.getChildAt(0);
		assertEquals("Turbo Racer", text(row, R.id.tv_gamelist_title));
		assertEquals("(1)", text(row, R.id.tv_gamelist_count));
		assertEquals(View.VISIBLE, row.findViewById(R.id.tv_gamelist_new).getVisibility());
	}

	@Test
	public void installedPopupListsTheRecordableGameAndItsTapLaunchesIt() throws Exception {
		start(RACER, "Turbo Racer", "com.gamestudio.casino", "Lucky Casino", "com.example.notes", "Quick Notes");
		GamelistActivity screen = Robolectric.buildActivity(GamelistActivity.class).setup().get();
		// Building the screen starts the detector service. Reading it here also removes it from
		// the started-services queue.
		assertEquals("com.sec.game.gamecast.floatingui.AlwaysPlayAppDetectorService",
				shadowOf(app).getNextStartedService().getComponent().getClassName());
		screen.findViewById(R.id.ib_recbutton).performClick();
		idle();

		Dialog popup = ShadowDialog.getLatestDialog();
		RecyclerView games = list(popup.getWindow().getDecorView(), R.id.view_installedgamelist_items);
		// With these same three apps, getInstalledGameList holds only RACER (see the next test),
		// yet the popup adapter has three items. The game's row sits at position 1.
		assertEquals(3, games.getAdapter().getItemCount());
		View row = games.findViewHolderForAdapterPosition(1).itemView;
		assertEquals("Turbo Racer", text(row, R.id.textview_installedgameitem_title));
		row.performClick();
		// The tap records that the game was started from inside the app, then launches an activity
		// of the game's package.
		assertTrue(SettingData.isInAppStartGame(app));
		assertEquals(RACER, shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
	}

	@Test
	public void installedGamesAreTheAllowedOnesLessTheForbidden() throws Exception {
		start(RACER, "Turbo Racer", "com.gamestudio.casino", "Lucky Casino", "com.example.notes", "Quick Notes");
		GamePackageManager games = GamePackageManager.getInstance(app);
		// Of the three installed apps only RACER counts as a game. The casino app is installed but
		// not recordable, and the notes app lands in the not-allowed list.
		assertEquals(names(RACER), names(games.getInstalledGameList()));
		assertFalse(games.isRecordableGame("com.gamestudio.casino"));
		assertEquals(names("com.example.notes"), names(games.getNotAllowAppList()));
	}

	@Test
	public void uninstalledGameLeavesTheListOnReturnToTheGameList() throws Exception {
		start(RACER, "Turbo Racer", "com.gamestudio.puzzle", "Block Puzzle");
		GamePackageManager games = GamePackageManager.getInstance(app);
		assertTrue(games.isRecordableGame("com.gamestudio.puzzle"));

		// The package is removed after the lists were loaded. Building GamelistActivity again
		// refreshes the list that getInstalledGameList returns.
		shadowOf(app.getPackageManager()).removePackage("com.gamestudio.puzzle");
		Robolectric.buildActivity(GamelistActivity.class).setup();
		assertEquals(names(RACER), names(games.getInstalledGameList()));
	}

	@Test
	public void registeringAStoreGameMakesItRecordable() throws Exception {
		start(RACER, "Turbo Racer", "com.gamestudio.runner", "Sky Runner");
		// Installed but not yet recordable, so registering it is what changes the assert below.
		assertFalse(GamePackageManager.getInstance(app).isRecordableGame("com.gamestudio.runner"));

		RegisterGamelistActivity screen = openRegisterScreen();
		assertEquals("Sky Runner", register(screen, 1));
		waitFor("Game registered you can record now");
		assertTrue(GamePackageManager.getInstance(app).isRecordableGame("com.gamestudio.runner"));
		screen.finish();
		// The result is read after finish(), so the flag the screen set on a successful
		// registration is what gets checked.
		assertTrue(shadowOf(screen).getResultIntent().getBooleanExtra("pref_installedgamelist_registered_success", false));
	}

	@Test
	public void aRefusalArrivingAfterABriefPauseIsShownAtOnce() throws Exception {
		start(RACER, "Turbo Racer", "com.example.notes", "Quick Notes");
		assertEquals("Quick Notes", register(openRegisterScreen(), 1));
		// Pausing and resuming while the request is in flight must not hold back the refusal popup
		// that assertRefused waits for.
		registerScreen.pause().resume();
		assertRefused(R.string.MIDS_GC_POP_YOU_CAN_ONLY_REGISTER_GAME_APPS_DOWNLOADED_FROM_THE_GAMES_CATEGORY);
	}

	@Test
	public void backOnTheEmptyVideoListClosesTheGameList() throws Exception {
		start(RACER, "Turbo Racer");
		GamelistActivity screen = Robolectric.buildActivity(GamelistActivity.class).setup().get();
		idle();
		screen.onBackPressed();
		assertTrue(screen.isFinishing());
	}

	@Test
	public void refusalsAndNoInternetAreReported() throws Exception {
		start(RACER, "Turbo Racer", "com.gamestudio.archery", "Archery Master", "com.example.notes", "Quick Notes", "com.indie.maze", "Maze Quest");
		RegisterGamelistActivity screen = openRegisterScreen();
		// A baseline of requests counted by AppServer, so the checks below measure only this
		// test's registrations.
		int requests = AppServer.requests();
		assertEquals("Quick Notes", register(screen, 3));
		assertRefused(R.string.MIDS_GC_POP_YOU_CAN_ONLY_REGISTER_GAME_APPS_DOWNLOADED_FROM_THE_GAMES_CATEGORY);
		assertEquals("Maze Quest", register(screen, 2));
		assertRefused(R.string.MIDS_GC_POP_YOU_CANNOT_REGISTER_GAME_APPS_DOWNLOADED_FROM_UNKNOWN_SOURCES);
		// Each refusal cost exactly one server request.
		assertEquals(requests + 2, AppServer.requests());

		// Registering the first row leaves no row selected: Register then sends nothing.
		assertEquals("Archery Master", register(screen, 1));
		waitFor("Game registered you can record now");
		shadowOf(screen).clickMenuItem(R.id.action_register);
		idle();
		// A real-time pause gives any request sent by the second Register click time to reach the
		// server before the count is read.
		Thread.sleep(500);
		// Only the Archery registration added a request; the second Register click sent nothing.
		assertEquals(requests + 3, AppServer.requests());

		// With a null active network the app sees no connection, and the next registration ends
		// with the check-network toast.
		shadowOf((ConnectivityManager) app.getSystemService(app.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		register(screen, 1);
		idle();
		assertEquals(app.getString(R.string.MIDS_GC_TPOP_CHECK_NETWORK_CONNECTION_AND_TRY_AGAIN), ShadowToast.getTextOfLatestToast());
	}

	/** Waits for the registration's failure notice and checks that it carries the given message. */
	private void assertRefused(int message) throws InterruptedException {
		// Passing null makes waitFor stop once the failure popup's content view exists, instead of
		// waiting for a toast.
		waitFor(null);
		assertEquals(app.getString(message), text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.popup_case1_content));
		ShadowDialog.getLatestDialog().dismiss();
	}

	/** The game list's record button, then the installed-games popup's footer link. */
	private RegisterGamelistActivity openRegisterScreen() {
		GamelistActivity list = Robolectric.buildActivity(GamelistActivity.class).setup().get();
		list.findViewById(R.id.ib_recbutton).performClick();
		idle();
		// The popup's footer starts RegisterGamelistActivity. Robolectric only queues that start,
		// so the intent is taken from the queue and the screen is built from it.
		ShadowDialog.getLatestDialog().findViewById(R.id.textView_footer).performClick();
		Intent intent = shadowOf(app).getNextStartedActivity();
		registerScreen = Robolectric.buildActivity(RegisterGamelistActivity.class, intent).setup();
		idle();
		return registerScreen.get();
	}

	/** Taps the row and the register action; returns the row's label. */
	private String register(RegisterGamelistActivity screen, int position) {
		RecyclerView apps = list(screen.getWindow().getDecorView(), R.id.view_registergame_list);
		View row = apps.findViewHolderForAdapterPosition(position).itemView;
		// The row click selects the app, and the Register menu action then submits the selection.
		row.performClick();
		shadowOf(screen).clickMenuItem(R.id.action_register);
		idle();
		// The label is read after the click, so it names the app that was submitted.
		return text(row, R.id.textview_registergame_title);
	}

	/** Runs the main looper until the registration request ends (or the given toast shows). */
	private static void waitFor(String toast) throws InterruptedException {
		// Polls at most 100 times with 100 ms sleeps, about 10 seconds of real time, so a request
		// result coming from off the main thread can reach the looper.
		for (int i = 0; i < 100; i++) {
			idle();
			// With a toast text, only an exact match of the latest toast ends the wait. With null,
			// the wait ends once the latest dialog contains popup_case1_content.
			if (toast != null ? toast.equals(ShadowToast.getTextOfLatestToast())
					: ShadowDialog.getLatestDialog().findViewById(R.id.popup_case1_content) != null) {
				return;
			}
			Thread.sleep(100);
		}
		throw new AssertionError("the registration did not end");
	}

	private static List<String> names(String... packages) {
		List<String> list = new ArrayList<String>();
		for (String p : packages) {
			list.add(p);
		}
		return list;
	}

	/**
	 * Reduces infos to package names in order, so lists compare directly with assertEquals.
	 */
	private static List<String> names(List<GamePackageInfo> infos) {
		List<String> list = new ArrayList<String>();
		for (GamePackageInfo info : infos) {
			list.add(info.getPackageName());
		}
		return list;
	}
}
