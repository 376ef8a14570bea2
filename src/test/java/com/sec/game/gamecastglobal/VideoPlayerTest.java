/*
 * Drives the game's video player under Robolectric, starting from a tap on the video list. Each
 * test records two clips for one game, opens that game's list and taps the first row. It then
 * starts GameVideoPlayerActivity from the intent the list fired and fires the platform player's
 * prepared callback by hand. With the player open, the tests check play and pause, seeking,
 * rotation, the YouTube hand-off and deletion. They also check a start position given in the
 * intent, recreation, pausing on a call, and the trim flow down to the new file, its database row
 * and the analytics events.
 */
package com.sec.game.gamecastglobal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.widget.SeekBar;
import android.widget.VideoView;

import com.sec.game.gamecast.common.analytics.Analytics;
import com.sec.game.gamecast.common.constant.Define;
import com.sec.game.gamecast.common.controller.GameCastDBManager;
import com.sec.game.gamecast.common.model.LocalVideoMetaData;
import com.sec.game.gamecast.common.utility.MP4ParserVideoUtils;
import com.sec.game.gamecast.movieplayer.GameVideoPlayerActivity;
import com.sec.game.gamecast.view.activity.TrimVideoActivity;
import com.sec.game.gamecastglobal.activity.VideolistActivity;
import com.tapjoy.Tapjoy;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class VideoPlayerTest {
	private Application app;
	/**
	 * The second clip recorded in setUp; prepared() asserts that the player was handed this file's
	 * path, and the delete and trim tests check this file and its row.
	 */
	private File video;

	@Before
	public void setUp() throws Exception {
		app = VideoFixtures.startApp();
		VideoFixtures.record(app, "clip_a.mp4", "com.example.game", "Example Game");
		// Recorded after clip_a for the same game; tapping row 0 of the list must open this one,
		// which prepared() checks on every open.
		video = VideoFixtures.record(app, "clip_b.mp4", "com.example.game", "Example Game");
	}

	/**
	 * Taps the newest video in the game's list and starts the player the list asked for, with a
	 * start position (ms) in its intent when startPosition is not 0.
	 */
	private ActivityController<GameVideoPlayerActivity> openPlayer(int startPosition) {
		VideolistActivity list = VideoFixtures.openGameVideos(app, "com.example.game", "Example Game");
		RecyclerView rows = (RecyclerView) list.findViewById(R.id.lv_videolist);
		// Row 0 must already be laid out when the list is returned, or
		// findViewHolderForAdapterPosition gives null and this line throws.
		rows.findViewHolderForAdapterPosition(0).itemView.performClick();
		Intent play = shadowOf(list).getNextStartedActivity();
		assertEquals(GameVideoPlayerActivity.class.getName(), play.getComponent().getClassName());
		// A 0 adds no extra, so playback starts wherever the list's own intent puts it; the second
		// test passes 1500, which must become the first playback position.
		if (startPosition != 0) {
			play.putExtra("current_position", startPosition);
		}
		// setup() runs create, start and resume, but the player only counts as ready once
		// prepared() fires its listener.
		ActivityController<GameVideoPlayerActivity> player = Robolectric.buildActivity(GameVideoPlayerActivity.class, play).setup();
		prepared(player.get());
		return player;
	}

	private void prepared(GameVideoPlayerActivity player) {
		// Runs the work the activity posted to the main looper, so the video URI and listeners are
		// set before they are read below.
		shadowOf(Looper.getMainLooper()).idle();
		// The platform's player has the file ready (VideoView is Robolectric's).
		ShadowVideoView videoView = shadowOf((VideoView) player.findViewById(R.id.videoview));
		assertEquals(video.getAbsolutePath(), videoView.getVideoURIString());
		// Must come before onPrepared: the seek bar max of 4000 asserted in the first test depends
		// on this duration being in place when the callback runs.
		videoView.setDuration(4000);
		// Calls the activity's own OnPreparedListener directly, since Robolectric's VideoView
		// never prepares a file by itself.
		videoView.getOnPreparedListener().onPrepared(new MediaPlayer());
	}

	@Test
	public void playerPlaysPausesSeeksRotatesAndDeletes() {
		GameVideoPlayerActivity player = openPlayer(0).get();
		VideoView videoView = (VideoView) player.findViewById(R.id.videoview);
		assertTrue(videoView.isPlaying());
		// The file opened was the row's one; it is no longer marked new.
		assertEquals(0, GameCastDBManager.getInstance().getLocalVideoDataFromFileName(app, "clip_b.mp4").getIsNew());

		// Playback started on prepare, so one tap of the play button pauses it.
		player.findViewById(R.id.btn_play).performClick();
		assertFalse(videoView.isPlaying());

		SeekBar seekBar = (SeekBar) player.findViewById(R.id.seekbar);
		assertEquals(4000, seekBar.getMax());
		// The seek goes through the listener's start and stop callbacks around setProgress, as a
		// drag would. Progress is in milliseconds because the max equals the 4000 ms duration, so
		// 2500 lands at 2500 ms.
		shadowOf(seekBar).getOnSeekBarChangeListener().onStartTrackingTouch(seekBar);
		seekBar.setProgress(2500);
		shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
		assertEquals(2500, videoView.getCurrentPosition());

		player.findViewById(R.id.btn_rotation).performClick();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, player.getRequestedOrientation());

		// YouTube hands the file on to the upload deep link (on mobile data after the user's OK).
		player.findViewById(R.id.btn_youtube).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// popup_case8_button1 confirms the mobile-data question; only then is the upload deep link
		// started, and it is read from the application's queue, not the player's.
		ShadowDialog.getLatestDialog().findViewById(R.id.popup_case8_button1).performClick();
		Intent upload = shadowOf(app).getNextStartedActivity();
		assertEquals("gamecast://com.sec.game.gamecast.global/youtube_upload", upload.getDataString());
		assertEquals("clip_b.mp4", upload.getStringExtra("filename"));

		// Deleting also asks first; popup_case1_button1 confirms, after which the file, its
		// database row and the player all go.
		player.findViewById(R.id.btn_delete).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ShadowDialog.getLatestDialog().findViewById(R.id.popup_case1_button1).performClick();
		assertFalse(video.exists());
		assertNull(GameCastDBManager.getInstance().getLocalVideoDataFromFileName(app, "clip_b.mp4"));
		assertTrue(player.isFinishing());
	}

	/** The intent's start position is where playback begins; a recreated player keeps its file, title and place. */
	@Test
	public void playerStartsWhereAskedAndKeepsItsPlaceWhenRecreated() {
		// 1500 ms goes into the intent as current_position.
		ActivityController<GameVideoPlayerActivity> controller = openPlayer(1500);
		VideoView videoView = (VideoView) controller.get().findViewById(R.id.videoview);
		assertEquals(1500, videoView.getCurrentPosition());
		// Moves past the start, so the recreated player must restore the place it reached rather
		// than the intent's 1500.
		videoView.seekTo(2500);

		// recreate() builds a new activity from the saved state; its VideoView is new, so
		// prepared() must be fired again before the position is read.
		controller.recreate();
		GameVideoPlayerActivity player = controller.get();
		prepared(player);
		assertEquals(2500, ((VideoView) player.findViewById(R.id.videoview)).getCurrentPosition());
		// Drops intents left from the first instance, so the one read next is the intent this trim
		// tap starts.
		shadowOf(player).clearNextStartedActivities();
		player.findViewById(R.id.btn_trim).performClick();
		assertEquals("Example Game", shadowOf(player).getNextStartedActivityForResult().intent.getStringExtra("filename_trim"));
	}

	/** Phone state broadcasts share one call-state listener, which pauses on ringing and goes with the player. */
	@Test
	public void oneCallStateListenerPausesOnRingingUntilThePlayerCloses() {
		ActivityController<GameVideoPlayerActivity> controller = openPlayer(0);
		ShadowTelephonyManager phone = shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));
		// Two broadcasts in a row: the listener seen after the first is the same object after the
		// second, so a repeat broadcast registers no second listener.
		app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
		shadowOf(Looper.getMainLooper()).idle();
		PhoneStateListener listener = phone.getListener();
		app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
		shadowOf(Looper.getMainLooper()).idle();
		assertSame(listener, phone.getListener());

		// Setting the shadow's call state notifies the registered listener at once, and ringing
		// must pause playback.
		phone.setCallState(TelephonyManager.CALL_STATE_RINGING);
		assertFalse(((VideoView) controller.get().findViewById(R.id.videoview)).isPlaying());
		// Taking the player through pause, stop and destroy leaves no listened events, which the
		// shadow shows as LISTEN_NONE.
		controller.pause().stop().destroy();
		assertEquals(PhoneStateListener.LISTEN_NONE, phone.getEventFlags());
	}

	@Test
	public void trimWritesAShorterVideoAndClosesThePlayer() throws Exception {
		GameVideoPlayerActivity player = openPlayer(0).get();
		player.findViewById(R.id.btn_trim).performClick();
		// The player starts TrimVideoActivity for a result, so the test can hand that result back
		// at the end.
		Intent trimIntent = shadowOf(player).getNextStartedActivityForResult().intent;
		assertEquals(TrimVideoActivity.class.getName(), trimIntent.getComponent().getClassName());
		final TrimVideoActivity trim = Robolectric.buildActivity(TrimVideoActivity.class, trimIntent).setup().get();

		// The user keeps seconds 2 to 3 of the 4 s video.
		((SeekBar) trim.findViewById(R.id.trim_start_seekbar)).setProgress(2);
		((SeekBar) trim.findViewById(R.id.trim_end_seekbar)).setProgress(3);
		// clip_b_01 is the next free name after clip_b under the getProperNextFileName rule that
		// VideoRulesTest checks, placed in the trim folder.
		File trimmed = new File(Define.GAMECAST_VIDEO_TRIM_FOLDER, "clip_b_01.mp4");
		VideoFixtures.giveThumbnailFrameAt(trimmed, 1000000L);
		trim.findViewById(R.id.trim_save_button).performClick();
		// The save does not finish within the click, so the test polls until the trim screen
		// finishes before checking anything.
		VideoFixtures.waitFor(() -> trim.isFinishing());

		assertEquals(TrimVideoActivity.RESULT_TRIMMED, shadowOf(trim).getResultCode());
		// A 1 s cut of a 4 s clip must be a non-empty file smaller than its source.
		assertTrue(trimmed.length() > 0 && trimmed.length() < video.length());
		MP4ParserVideoUtils parsed = new MP4ParserVideoUtils();
		parsed.executeSyncMetaData(trimmed.getAbsolutePath(), app);
		// Keeping seconds 2 to 3 gives 3 - 2 = 1 second, both in the parsed file and in the new
		// row.
		assertEquals(1, parsed.getDuration());
		LocalVideoMetaData row = GameCastDBManager.getInstance().getLocalVideoDataFromFileName(app, "clip_b_01.mp4");
		assertEquals(trimmed.getAbsolutePath(), row.getAbsolutePath());
		// The new row takes the package of the clip it was cut from, and the source file stays on
		// disk.
		assertEquals("com.example.game", row.getPkgName());
		assertEquals(1, row.getRunningTime());
		assertTrue(video.exists());
		// Tapjoy's tracked events must hold both the trim click and the trim save, each with value
		// 1.
		assertTrue(Tapjoy.getTrackedEvents().contains(Arrays.<Object>asList(Analytics.VALUE_ANALY_CATEGORY_TRIM, Analytics.VALUE_ANALY_EVENT_CLICK, 1L)));
		assertTrue(Tapjoy.getTrackedEvents().contains(Arrays.<Object>asList(Analytics.VALUE_ANALY_CATEGORY_TRIM, Analytics.VALUE_ANALY_EVENT_SAVE, 1L)));

		// Handing the trim result back to the player makes it finish.
		shadowOf(player).receiveResult(trimIntent, shadowOf(trim).getResultCode(), shadowOf(trim).getResultIntent());
		assertTrue(player.isFinishing());
	}
}
