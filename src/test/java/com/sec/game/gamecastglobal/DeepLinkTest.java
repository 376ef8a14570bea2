package com.sec.game.gamecastglobal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.sec.game.gamecast.common.utility.CommonUtil;
import com.sec.game.gamecastglobal.activity.DeepLinkActivity;
import com.sec.game.gamecastglobal.activity.GamelistActivity;
import com.sec.game.gamecastglobal.activity.SettingActivity;
import com.sec.game.gamecastglobal.activity.UpdatePopupActivity;
import com.sec.game.gamecastglobal.activity.VideolistActivity;
import com.sec.game.gamecastglobal.activity.YoutubeUploadActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import localserver.DynamoDbServer;

/** Each gamecast:// link opens its screen through DeepLinkActivity, then the update check runs. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class DeepLinkTest {
	/**
	 * Set in setUp after the device is prepared. follow() uses its package manager to resolve
	 * links and its shadow to read started activities.
	 */
	private Application app;

	@Before
	public void setUp() throws Exception {
		// TB_UPDATE_APP_VERSION of the DynamoDB stand-in asks this model to update version 1.0.0.
		LocalDevice.prepare("samsung", "SM-G920F", "server=0");
		DynamoDbServer.start();
		app = RuntimeEnvironment.getApplication();
	}

	@Test
	public void eachDeepLinkOpensItsScreenThenChecksForAnUpdate() throws Exception {
		// An empty Intent carries no extras, so only the path chooses the target here.
		assertTrue(follow("home", new Intent()).containsKey(GamelistActivity.class.getName()));

		// The settings open over the home screen.
		Map<String, Intent> opened = follow("setting", new Intent());
		assertTrue(opened.containsKey(GamelistActivity.class.getName()));
		assertTrue(opened.containsKey(SettingActivity.class.getName()));

		// With the list shown by game, a recording's link opens that game's videos.
		CommonUtil.putSharedPreferenceString(app, "gamelist_current", "gamelist_by_game");
		Intent videos = follow("recorded", new Intent().putExtra("packageName", "com.example.game").putExtra("gameName", "Example Game"))
				.get(VideolistActivity.class.getName());
		// The extras arrive under other keys than they were sent with: packageName becomes
		// packagename and gameName becomes gametitle. These asserts pin that mapping.
		assertEquals("com.example.game", videos.getStringExtra("packagename"));
		assertEquals("Example Game", videos.getStringExtra("gametitle"));
		assertTrue(videos.getBooleanExtra("isdeeplink", false));

		Intent upload = follow("youtube_upload", new Intent().putExtra("filename", "GameRecorder_20240101_120000.mp4"))
				.get(YoutubeUploadActivity.class.getName());
		assertEquals("GameRecorder_20240101_120000.mp4", upload.getStringExtra("filename"));
	}

	/** Opens the link as the system does and gives the activities started, once the update popup came. */
	private Map<String, Intent> follow(String path, Intent intent) throws InterruptedException {
		intent.setAction(Intent.ACTION_VIEW).setData(Uri.parse("gamecast://com.sec.game.gamecast.global/" + path));
		// Resolving through the package manager lets the manifest's intent filters pick the
		// component, so the next assert fails if DeepLinkActivity stops handling the URI.
		intent.setComponent(intent.resolveActivity(app.getPackageManager()));
		assertEquals(DeepLinkActivity.class.getName(), intent.getComponent().getClassName());
		// Drops activities left over from an earlier follow() call, so the returned map holds only
		// what this link started.
		shadowOf(app).clearNextStartedActivities();
		Activity link = Robolectric.buildActivity(DeepLinkActivity.class, intent).setup().get();
		// DeepLinkActivity must finish itself during setup instead of staying on screen.
		assertTrue(link.isFinishing());

		Map<String, Intent> started = new HashMap<String, Intent>();
		// A wall-clock bound of 20 seconds is used because the sleep below lets work off the main
		// thread progress between looper runs.
		long end = System.currentTimeMillis() + 20000;
		while (!started.containsKey(UpdatePopupActivity.class.getName()) && System.currentTimeMillis() < end) {
			// Advances the paused main looper by 50 ms so posted and delayed tasks run, then
			// drains every activity start they caused.
			shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
			Intent next;
			while ((next = shadowOf(app).getNextStartedActivity()) != null) {
				// Keyed by class name, so a screen started twice keeps only its latest intent.
				started.put(next.getComponent().getClassName(), next);
			}
			Thread.sleep(50);
		}
		// Also reached on timeout, so a missing popup fails with the path in the message instead
		// of returning a partial map.
		assertTrue("update popup after " + path, started.containsKey(UpdatePopupActivity.class.getName()));
		return started;
	}
}
