/*
 * Checks the app's content provider from outside the app's own resolver. The provider entry
 * resolved by its authority must be exported and guarded by the app's read and write permissions.
 * Rows written through GameCastDBManager must come back when queried through the resolver of a
 * second package context. The allow-game table gets two inserts, an update and a delete, to show
 * which row survives, and a path naming an unknown table must be refused with
 * IllegalArgumentException.
 */
package com.sec.game.gamecastglobal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;

import com.sec.game.gamecast.common.controller.GameCastDBManager;
import com.sec.game.gamecast.common.controller.network.data.GamesAllowData;
import com.sec.game.gamecast.common.database.GameCastContentProvider;
import com.sec.game.gamecast.connectivity.model.DDBForbiddenGame;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class VideoProviderTest {
	private Application app;

	@Before
	public void setUp() throws Exception {
		app = VideoFixtures.startApp();
	}

	/**
	 * Builds an allow-game row; the status letter is passed through unchanged to whichever DB
	 * manager call receives it.
	 */
	private static GamesAllowData allow(int seq, String name, String pkg, String status) {
		GamesAllowData d = new GamesAllowData();
		d.setGame_seq(seq);
		d.setGame_name(name);
		d.setPkg_name(pkg);
		d.setStatus(status);
		return d;
	}

	@Test
	public void providerIsDeclaredAndAnswersAnotherContext() throws Exception {
		ProviderInfo info = app.getPackageManager().resolveContentProvider(GameCastContentProvider.AUTHORITY, 0);
		assertEquals(GameCastContentProvider.class.getName(), info.name);
		assertTrue(info.exported);
		assertEquals(Manifest.permission.READ_CONTENT, info.readPermission);
		assertEquals(Manifest.permission.WRITE_CONTENT, info.writePermission);

		VideoFixtures.record(app, "clip_a.mp4", "com.example.game", "Example Game");
		// Games 1 and 2 go in, game 2 is renamed to Two v2 and game 1 is removed, so the allow
		// query below must find exactly one row, under the new name.
		GameCastDBManager.insertAllowGameBulk(app, Arrays.asList(allow(1, "One", "com.one", "I"), allow(2, "Two", "com.two", "I")), 0);
		GameCastDBManager.updateAllowGameData(app, allow(2, "Two v2", "com.two", "U"));
		GameCastDBManager.deleteAllowGameData(app, allow(1, "One", "com.one", "D"));
		DDBForbiddenGame banned = new DDBForbiddenGame();
		banned.setGameName("Bad");
		banned.setPkgName("com.bad");
		GameCastDBManager.insertForbiddenGameBulk(app, Arrays.asList(banned));

		// The queries run through the resolver of a separate context created for this same
		// package.
		Context other = app.createPackageContext(app.getPackageName(), 0);
		ContentResolver resolver = other.getContentResolver();
		try (Cursor c = resolver.query(Uri.parse(GameCastContentProvider.LOCAL_VIDEO_DATA_URI), new String[] {"FILE_NAME", "VIDEO_RUNNING_TIME"}, null, null, null)) {
			assertTrue(c.moveToFirst());
			assertEquals("clip_a.mp4", c.getString(0));
			// 6 is clip_a's running time, the same duration VideoRulesTest reads from clip_a.mp4.
			assertEquals(6, c.getInt(1));
		}
		try (Cursor c = resolver.query(Uri.parse(GameCastContentProvider.ALLOW_GAME_DATA_URI), new String[] {"GAMENAME"}, null, null, null)) {
			assertEquals(1, c.getCount());
			c.moveToFirst();
			assertEquals("Two v2", c.getString(0));
		}
		try (Cursor c = resolver.query(Uri.parse(GameCastContentProvider.FORBIDDEN_GAME_DATA_URI), new String[] {"PKGNAME"}, null, null, null)) {
			c.moveToFirst();
			assertEquals("com.bad", c.getString(0));
		}
	}

	@Test(expected = IllegalArgumentException.class)
	public void providerRefusesAnUnknownTable() {
		// settings is not one of the provider's tables, so the query must throw.
		app.getContentResolver().query(Uri.parse(GameCastContentProvider.CONTENT_URI + "/settings"), null, null, null, null);
	}
}
