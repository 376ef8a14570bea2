/*
 * Tests the video list screens over two recorded clips of one game: listing, select mode, delete,
 * rename, details, save to gallery and trim. setUp creates a fresh app and records clip_a then
 * clip_b. Most tests long-press row 0 through selectFirst, pick a menu item through clickMenuItem,
 * and then check the dialog, toast, files and database row that result. Saving to the gallery runs
 * as AsyncTask work, so those tests set free space through StatFs. They then wait with
 * VideoFixtures.waitFor, or run held tasks on their own threads.
 */
package com.sec.game.gamecastglobal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.sec.game.gamecast.common.constant.Define;
import com.sec.game.gamecast.common.controller.GameCastDBManager;
import com.sec.game.gamecast.common.model.LocalVideoMetaData;
import com.sec.game.gamecast.common.utility.CommonUtil;
import com.sec.game.gamecast.view.activity.TrimVideoActivity;
import com.sec.game.gamecastglobal.activity.GamelistActivity;
import com.sec.game.gamecastglobal.activity.VideolistActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class VideoListTest {
	/**
	 * Recreated by startApp before each test, after the static singletons from the last test are
	 * cleared.
	 */
	private Application app;

	@Before
	public void setUp() throws Exception {
		app = VideoFixtures.startApp();
		VideoFixtures.record(app, "clip_a.mp4", "com.example.game", "Example Game");
		// clip_b is recorded second, so it is the newest and shows as row 0.
		VideoFixtures.record(app, "clip_b.mp4", "com.example.game", "Example Game");
	}

	private VideolistActivity openGame() {
		return VideoFixtures.openGameVideos(app, "com.example.game", "Example Game");
	}

	@Test
	public void listShowsTheGamesVideosUnderTheirDateHeader() {
		VideolistActivity activity = openGame();
		RecyclerView list = (RecyclerView) activity.findViewById(R.id.lv_videolist);
		assertEquals(2, list.getAdapter().getItemCount());
		View first = list.findViewHolderForAdapterPosition(0).itemView;
		View second = list.findViewHolderForAdapterPosition(1).itemView;
		// Newest first; ".mp4" is not shown; both are new.
		assertEquals("clip_b", ((TextView) first.findViewById(R.id.tv_videolist_title)).getText().toString());
		assertEquals("clip_a", ((TextView) second.findViewById(R.id.tv_videolist_title)).getText().toString());
		assertEquals(View.VISIBLE, first.findViewById(R.id.tv_videolist_new).getVisibility());

		// One sticky header for the day both were recorded, counting both.
		List<?> decorations = ReflectionHelpers.getField(list, "mItemDecorations");
		Object headers = ReflectionHelpers.getField(decorations.get(0), "headerStore");
		RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(0);
		View header = ReflectionHelpers.callInstanceMethod(headers, "getHeaderViewByItem",
				ReflectionHelpers.ClassParameter.from(RecyclerView.ViewHolder.class, holder));
		// The expected header is built as the app formats days: a yyyyMMdd string of a fixed time
		// passed through getDateFormatDateString, then the day's video count in parentheses.
		String day = CommonUtil.getDateFormatDateString(new java.text.SimpleDateFormat("yyyyMMdd").format(new java.util.Date(1773489600000L)));
		assertEquals(day + " (2)", ((TextView) header).getText().toString());
		// Row 1 has the same day as row 0, so it does not start a header of its own.
		assertFalse(ReflectionHelpers.<Boolean>callInstanceMethod(headers, "isHeader",
				ReflectionHelpers.ClassParameter.from(RecyclerView.ViewHolder.class, list.findViewHolderForAdapterPosition(1))));
		assertTrue(activity.getTitle().toString().equals("Example Game"));
	}

	@Test
	public void homeListsTheVideosOfAllGames() throws Exception {
		// The clip of another game is recorded last, so it is the newest and comes first on the
		// home list, which mixes all games.
		VideoFixtures.record(app, "clip_c.mp4", "com.example.other", "Other Game");
		GamelistActivity home = Robolectric.buildActivity(GamelistActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		RecyclerView list = (RecyclerView) home.findViewById(R.id.lv_videolist);
		assertEquals(3, list.getAdapter().getItemCount());
		assertEquals("Other Game", ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_videolist_gametitle)).getText().toString());
	}

	/** Long press on a row enters select mode with that row checked; the action bar shows the count. */
	private RecyclerView selectFirst(VideolistActivity activity) {
		RecyclerView list = (RecyclerView) activity.findViewById(R.id.lv_videolist);
		list.findViewHolderForAdapterPosition(0).itemView.performLongClick();
		shadowOf(Looper.getMainLooper()).idle();
		TextView count = (TextView) activity.getSupportActionBar().getCustomView().findViewById(R.id.tv_actionbar_custom_title);
		// The action bar title counts the selected rows, so "1" shows the long-pressed row is
		// checked.
		assertEquals("1", count.getText().toString());
		return list;
	}

	private static Dialog latestDialog() {
		// Idling first runs posted work, so a dialog shown from it exists before the lookup.
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void deleteRemovesTheFileAndItsRow() throws Exception {
		VideolistActivity activity = openGame();
		File newest = new File(Define.GAMECAST_VIDEO_STRORAGE_FOLDER, "clip_b.mp4");
		RecyclerView list = selectFirst(activity);

		shadowOf(activity).clickMenuItem(R.id.action_delete);
		// Delete asks first; popup_case1_button1 confirms it.
		latestDialog().findViewById(R.id.popup_case1_button1).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		// The file, its database row and its list row all go, while the other clip is untouched.
		assertFalse(newest.exists());
		assertNull(GameCastDBManager.getInstance().getLocalVideoDataFromFileName(app, "clip_b.mp4"));
		assertEquals(1, list.getAdapter().getItemCount());
		assertTrue(new File(Define.GAMECAST_VIDEO_STRORAGE_FOLDER, "clip_a.mp4").exists());
	}

	@Test
	public void renameRenamesTheFileAndItsRow() throws Exception {
		VideolistActivity activity = openGame();
		RecyclerView list = selectFirst(activity);

		shadowOf(activity).clickMenuItem(R.id.acting_rename);
		Dialog dialog = latestDialog();
		EditText name = (EditText) dialog.findViewById(R.id.popup_case6_content);
		// The rename field starts with the current title, without its .mp4 extension.
		assertEquals("clip_b", name.getText().toString());
		name.setText("Boss fight");
		dialog.findViewById(R.id.popup_case6_button1).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		// .mp4 is added back to the typed name, and the space is kept as typed.
		File renamed = new File(Define.GAMECAST_VIDEO_STRORAGE_FOLDER, "Boss fight.mp4");
		assertTrue(renamed.exists());
		assertFalse(new File(Define.GAMECAST_VIDEO_STRORAGE_FOLDER, "clip_b.mp4").exists());
		LocalVideoMetaData row = GameCastDBManager.getInstance().getLocalVideoDataFromFileName(app, "Boss fight.mp4");
		// The row's stored path moves to the new file as well, not only its name.
		assertEquals(renamed.getAbsolutePath(), row.getAbsolutePath());
		assertNull(GameCastDBManager.getInstance().getLocalVideoDataFromFileName(app, "clip_b.mp4"));
		assertEquals("Boss fight", ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_videolist_title)).getText().toString());
	}

	/** The rename dialog's checks: the unchanged, empty and over-long names, bad characters, a taken name. */
	@Test
	public void renameChecksTheNewName() throws Exception {
		VideolistActivity activity = openGame();
		selectFirst(activity);
		shadowOf(activity).clickMenuItem(R.id.acting_rename);
		Dialog dialog = latestDialog();
		EditText name = (EditText) dialog.findViewById(R.id.popup_case6_content);
		View confirm = dialog.findViewById(R.id.popup_case6_button1);
		// Confirm stays disabled while the name is unchanged, and again while it is empty.
		assertFalse(confirm.isEnabled());

		name.setText("");
		assertFalse(confirm.isEnabled());
		name.setText("x");
		assertTrue(confirm.isEnabled());

		String fifty = "12345678901234567890123456789012345678901234567890";
		// The 51st character is refused, so names stop at 50 characters.
		name.setText(fifty);
		name.append("1");
		assertEquals(fifty, name.getText().toString());

		name.setText("a");
		// A slash is refused, leaving the text as it was.
		name.append("/");
		assertEquals("a", name.getText().toString());

		name.setText("clip_a");
		// A name another clip already has is refused with a toast; the dialog stays open and
		// clip_b keeps its name.
		confirm.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(activity.getString(R.string.MIDS_GC_TPOP_FILE_NAME_ALREADY_IN_USE), ShadowToast.getTextOfLatestToast());
		assertTrue(dialog.isShowing());
		assertTrue(new File(Define.GAMECAST_VIDEO_STRORAGE_FOLDER, "clip_b.mp4").exists());
	}

	@Test
	public void detailsShowTheSelectedVideo() throws Exception {
		VideolistActivity activity = openGame();
		selectFirst(activity);
		shadowOf(activity).clickMenuItem(R.id.action_details);
		Dialog dialog = latestDialog();
		List<String> texts = new ArrayList<String>();
		collectTexts(dialog.getWindow().getDecorView(), texts);
		String all = texts.toString();
		// Each value in the details dialog ends with a newline inside its text, which these
		// contains checks rely on.
		assertTrue(all, all.contains("clip_b\n"));
		assertTrue(all, all.contains("32 x 32\n"));
		assertTrue(all, all.contains("00:04\n"));
		assertTrue(all, all.contains(new File(Define.GAMECAST_VIDEO_STRORAGE_FOLDER, "clip_b.mp4").getAbsolutePath()));
	}

	private static void collectTexts(View view, List<String> out) {
		// Unlike StartApp's version, hidden views are included and texts are kept untrimmed.
		if (view instanceof TextView) out.add(((TextView) view).getText().toString());
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collectTexts(((ViewGroup) view).getChildAt(i), out);
		}
	}

	/** The device's free space on the external storage, through Robolectric's StatFs. */
	private static void setFreeExternalSpace(long bytes) {
		// Blocks are counted at 4096 bytes: 64 MiB gives 16 384 free and available blocks, with
		// one more in total. The cast to int limits the blocks to the int range.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), (int) (bytes / 4096) + 1, (int) (bytes / 4096), (int) (bytes / 4096));
	}

	@Test
	public void saveToGalleryCopiesUnderAFreeName() throws Exception {
		// 64L << 20 is 64 MiB, room for both small clips.
		setFreeExternalSpace(64L << 20);
		File gallery = new File(Environment.getExternalStorageDirectory(), Define.GAMECAST_VIDEO_OUTER_STORAGE_FOLDER);
		gallery.mkdirs();
		// A file already named clip_b.mp4 in the gallery folder makes clip_b's copy take the next
		// free name, clip_b_01.mp4, while clip_a keeps its own name.
		VideoFixtures.copy("clip_a.mp4", new File(gallery, "clip_b.mp4"));
		VideolistActivity activity = openGame();
		RecyclerView list = selectFirst(activity);
		// In select mode a plain click adds row 1, so both clips are selected.
		list.findViewHolderForAdapterPosition(1).itemView.performClick();
		TextView count = (TextView) activity.getSupportActionBar().getCustomView().findViewById(R.id.tv_actionbar_custom_title);
		assertEquals("2", count.getText().toString());

		shadowOf(activity).clickMenuItem(R.id.action_export);
		// Waits until the first toast appears, which here is the saved message checked below.
		VideoFixtures.waitFor(() -> ShadowToast.getLatestToast() != null);

		File b = new File(Define.GAMECAST_VIDEO_STRORAGE_FOLDER, "clip_b.mp4");
		File a = new File(Define.GAMECAST_VIDEO_STRORAGE_FOLDER, "clip_a.mp4");
		// Copies are compared by hash, and both originals are still in the recordings folder
		// afterwards.
		assertEquals(CommonUtil.makeFileHash(b), CommonUtil.makeFileHash(new File(gallery, "clip_b_01.mp4")));
		assertEquals(CommonUtil.makeFileHash(a), CommonUtil.makeFileHash(new File(gallery, "clip_a.mp4")));
		assertEquals(activity.getString(R.string.MIDS_GC_TMBODY_PD_VIDEOS_SAVED, 2), ShadowToast.getTextOfLatestToast());
		assertTrue(a.exists() && b.exists());
	}

	/** A file that cannot be read stops the save: nothing more is copied and the user is told. */
	@Test
	public void saveToGalleryStopsAtAFileItCannotRead() throws Exception {
		setFreeExternalSpace(64L << 20);
		File gallery = new File(Environment.getExternalStorageDirectory(), Define.GAMECAST_VIDEO_OUTER_STORAGE_FOLDER);
		gallery.mkdirs();
		VideolistActivity activity = openGame();
		RecyclerView list = selectFirst(activity);
		list.findViewHolderForAdapterPosition(1).itemView.performClick();
		// The newest video's file is gone from the storage while its row is still listed.
		assertTrue(new File(Define.GAMECAST_VIDEO_STRORAGE_FOLDER, "clip_b.mp4").delete());

		shadowOf(activity).clickMenuItem(R.id.action_export);
		// The wait also requires the AsyncTask pool to have no active threads, so no copy still
		// running could create clip_a after the check.
		VideoFixtures.waitFor(() -> ShadowToast.getLatestToast() != null
				&& ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() == 0);

		assertEquals(activity.getString(R.string.toast_save_to_gallery_fail), ShadowToast.getTextOfLatestToast());
		// The last dialog shown is no longer showing once the failure is reported.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// clip_b comes first in the selection, so its failure ends the save before clip_a is
		// copied.
		assertFalse(new File(gallery, "clip_a.mp4").exists());
	}

	/** Turning the device while a video is being saved goes on with that one copy to its end. */
	@Test
	public void saveToGalleryGoesOnThroughARotation() throws Exception {
		setFreeExternalSpace(64L << 20);
		new File(Environment.getExternalStorageDirectory(), Define.GAMECAST_VIDEO_OUTER_STORAGE_FOLDER).mkdirs();
		VideolistActivity activity = openGame();
		selectFirst(activity);
		// The copy and its progress checker are held until the device has turned.
		List<Runnable> held = new ArrayList<Runnable>();
		// Every AsyncTask the export starts goes into the held list instead of running.
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		shadowOf(activity).clickMenuItem(R.id.action_export);
		shadowOf(Looper.getMainLooper()).idle();
		// recreate destroys the activity and builds a new one, as a device rotation does.
		activity.recreate();
		shadowOf(Looper.getMainLooper()).idle();
		// The executor is restored before the held tasks run, so any task they start goes to the
		// normal executor.
		ShadowPausedAsyncTask.overrideExecutor(null);
		List<Thread> threads = new ArrayList<Thread>();
		for (Runnable task : held) {
			// Each held task gets its own thread because the copy and its progress checker must
			// run side by side; each join waits at most 10 s.
			Thread thread = new Thread(task);
			thread.start();
			threads.add(thread);
		}
		for (Thread thread : threads) {
			thread.join(10000);
		}
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(activity.getString(R.string.MIDS_GC_TPOP_VIDEO_SAVED), ShadowToast.getTextOfLatestToast());
		int scans = 0;
		for (Intent sent : shadowOf(app).getBroadcastIntents()) {
			if (Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(sent.getAction())) scans++;
		}
		// Exactly one media scan request shows the single saved file was announced once across the
		// rotation.
		assertEquals(1, scans);
	}

	@Test
	public void trimFromTheMenuOpensTheSelectedVideo() {
		VideolistActivity activity = openGame();
		selectFirst(activity);
		shadowOf(activity).clickMenuItem(R.id.action_trim);
		Intent trim = shadowOf(activity).getNextStartedActivity();
		assertEquals(TrimVideoActivity.class.getName(), trim.getComponent().getClassName());
		// The filename extra carries the video's absolute path, not just its name.
		assertEquals(new File(Define.GAMECAST_VIDEO_STRORAGE_FOLDER, "clip_b.mp4").getAbsolutePath(), trim.getStringExtra("filename"));
	}

	@Test
	public void saveToGalleryRefusesWithoutSpace() throws Exception {
		// 4096 bytes is one block, too little for either clip.
		setFreeExternalSpace(4096);
		VideolistActivity activity = openGame();
		RecyclerView list = (RecyclerView) activity.findViewById(R.id.lv_videolist);

		// The row's own save button works without select mode and saves just that row.
		list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ib_videolist_savetogallery).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(activity.getString(R.string.MIDS_GC_TPOP_NOT_ENOUGH_DEVICE_MEMORY_TO_SAVE_VIDEO), ShadowToast.getTextOfLatestToast());
		// The refusal happens before any dialog is created.
		assertNull(ShadowDialog.getLatestDialog());
		assertFalse(new File(Environment.getExternalStorageDirectory(), Define.GAMECAST_VIDEO_OUTER_STORAGE_FOLDER + "clip_b.mp4").exists());
	}
}
