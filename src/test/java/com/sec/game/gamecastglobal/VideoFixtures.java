/*
 * Sets up state for the video tests. startApp clears static singletons and then creates the
 * Application. record copies an MP4 from test resources into the recordings folder and inserts its
 * metadata row. openGameVideos opens one game's list. record depends on giveThumbnailFrame having
 * registered a frame with the MediaMetadataRetriever shadow before MovieMetaParser reads the file.
 * waitFor lets AsyncTask work finish by pumping the main looper between checks.
 */
package com.sec.game.gamecastglobal;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.os.Looper;

import com.ixdeno.gamecast.MovieMetaParser;
import com.sec.game.gamecast.common.constant.Define;
import com.sec.game.gamecast.common.controller.GameCastDBManager;
import com.sec.game.gamecast.common.model.LocalVideoMetaData;
import com.sec.game.gamecast.common.utility.BitmapFileCache;
import com.sec.game.gamecast.common.utility.CommonUtil;
import com.sec.game.gamecast.common.utility.MP4ParserVideoUtils;

import com.sec.game.gamecastglobal.activity.VideolistActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Arrangement for the video tests: a fresh app process, and small real MP4 files (test resources
 * made with ffmpeg) put where a recording lands and registered the way GameCast registers a
 * finished recording.
 */
final class VideoFixtures {
	/**
	 * No instances; every member is static.
	 */
	private VideoFixtures() {
	}

	/**
	 * Robolectric keeps static fields from test to test, so the app's process-wide singletons that
	 * hold a Context or the database are dropped first, as in a new process. Call it before the
	 * Application is created (tests run with a lazily created Application).
	 */
	static Application startApp() throws ClassNotFoundException {
		Class<?> dbHelper = Class.forName("com.sec.game.gamecast.common.database.DBHelper");
		// The old helper is closed before its field is cleared, so its database connection is
		// released and the next test's helper opens a new one.
		SQLiteOpenHelper previous = ReflectionHelpers.getStaticField(dbHelper, "mTelematicsDBHelper");
		if (previous != null) {
			previous.close();
		}
		ReflectionHelpers.setStaticField(dbHelper, "mTelematicsDBHelper", null);
		ReflectionHelpers.setStaticField(MovieMetaParser.class, "mInstance", null);
		ReflectionHelpers.setStaticField(BitmapFileCache.class, "mInstance", null);
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * Copies the test MP4 into the recordings folder and registers it as GameCast.java does after a
	 * recording: MovieMetaParser's metadata and thumbnail, the game, the frame size and the hash.
	 */
	static File record(Context context, String resource, String pkgName, String gameTitle) throws IOException {
		File file = new File(Define.GAMECAST_VIDEO_STRORAGE_FOLDER, resource);
		copy(resource, file);
		// Must come before getSyncMetaData, which asks the retriever for this frame.
		giveThumbnailFrame(file);
		LocalVideoMetaData meta = MovieMetaParser.getInstance(context).getSyncMetaData(file.getAbsolutePath());
		meta.setDeviceId("deviceId");
		meta.setPkgName(pkgName);
		// A 32 x 32 frame size and orientation 0 match the 32 x 32 thumbnail bitmap; the details
		// dialog later shows "32 x 32".
		meta.setFrameWidth(32);
		meta.setFrameHeight(32);
		meta.setOrientation(0);
		meta.setGameIconFileName("icon_" + pkgName);
		meta.setGameTitle(gameTitle);
		// The hash is taken from the copied file, so copies made later can be compared against it.
		meta.setVideoHash(CommonUtil.makeFileHash(file));
		GameCastDBManager.getInstance().insertLocalVideoData(context, meta);
		return file;
	}

	/**
	 * The device's frame grabber (Robolectric's MediaMetadataRetriever) gets a frame at the time
	 * MovieMetaParser asks for: the end of the video, at most 10 s in.
	 */
	static void giveThumbnailFrame(File file) {
		MP4ParserVideoUtils parser = new MP4ParserVideoUtils();
		parser.executeSyncMetaData(file.getAbsolutePath(), null);
		// Duration in seconds times 1 000 000 gives microseconds, capped at 10 000 000: a 4 s clip
		// asks for 4 000 000 and a 25 s clip for 10 000 000.
		giveThumbnailFrameAt(file, Math.min(parser.getDuration() * 1000000L, 10000000L));
	}

	static void giveThumbnailFrameAt(File file, long timeUs) {
		// The shadow returns a frame only for the exact path and time it was registered under.
		ShadowMediaMetadataRetriever.addFrame(file.getAbsolutePath(), timeUs, Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888));
	}

	static void copy(String resource, File to) throws IOException {
		to.getParentFile().mkdirs();
		// getResourceAsStream returns null for a missing resource, which then throws
		// NullPointerException on the first read.
		try (InputStream in = VideoFixtures.class.getResourceAsStream("/video/" + resource);
				OutputStream out = new FileOutputStream(to)) {
			byte[] buf = new byte[8192];
			// read returns -1 at the end of the stream, which ends the loop.
			for (int n; (n = in.read(buf)) > 0; ) {
				out.write(buf, 0, n);
			}
		}
	}

	/** Runs the main looper until cond holds, while background tasks (AsyncTask) go on. */
	static void waitFor(java.util.concurrent.Callable<Boolean> cond) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!cond.call()) {
			// The deadline is only checked between calls to cond, so one slow round can run past
			// the 10 s.
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
			// idle runs what the background tasks posted to the main thread, and the short sleep
			// gives their worker threads real time.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	/** Opens the video list of one game the way the game list does (GamelistAdapter's row click). */
	static VideolistActivity openGameVideos(Context context, String pkgName, String gameTitle) {
		// These preferences are set as the game list row click sets them before it opens the list.
		CommonUtil.putSharedPreferenceBoolean(context, "gamelist_checkbox_available", false);
		CommonUtil.putSharedPreferenceInt(context, "gamelist_actionbar_mode", -1);
		Intent i = new Intent(context, VideolistActivity.class);
		// SINGLE_TOP with CLEAR_TOP is the flag pair the game list uses, so the activity sees the
		// same intent.
		i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		i.putExtra("packagename", pkgName);
		i.putExtra("gametitle", gameTitle);
		i.putExtra("isdeeplink", false);
		VideolistActivity activity = Robolectric.buildActivity(VideolistActivity.class, i).setup().get();
		// Runs work the list posted during setup, so rows are bound before the test reads them.
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}
}
