/*
 * Runs a recording through the YouTube upload path. A test writes a small MP4 file into the
 * recordings folder, registers it in the database and taps the row's YouTube button on the
 * all-games video list. It then fills the YoutubeUploadActivity form and runs the UploadService
 * the form asked for against the local YouTubeServer, whose address setUp stores in the
 * youtube_root_url preference. Results are read from the notifications the upload posts, polled
 * while the main looper is stepped, and from the bytes the server received. Other tests cover the
 * form's field limits, the network checks before the form opens, a refused upload, and restarting
 * the upload after an authorization result.
 */
package com.sec.game.gamecastglobal;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.sec.game.gamecast.common.constant.Define;
import com.sec.game.gamecast.common.controller.GameCastDBManager;
import com.sec.game.gamecast.common.model.LocalVideoMetaData;
import com.sec.game.gamecast.common.model.SettingData;
import com.sec.game.gamecast.common.utility.CommonUtil;
import com.sec.game.gamecastglobal.activity.VideolistActivity;
import com.sec.game.gamecastglobal.activity.YoutubeUploadActivity;
import com.sec.game.gamecastglobal.activity.util.YouTubeUpload.UploadService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import localserver.YouTubeServer;

/** A recorded video goes from the video list through the upload form and UploadService to the YouTube stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {PlayServicesShadows.InstalledPlayServices.class, PlayServicesShadows.SignInTokens.class})
public class YoutubeUploadTest {
	private static final String ACCOUNT = "gamer@example.com";

	private Application app;

	@Before
	public void setUp() throws Exception {
		// Each test starts the server first; the preference set below points the app's YouTube
		// root at the server's port.
		YouTubeServer.start();
		app = RuntimeEnvironment.getApplication();
		// The device gets one Google-type account, which the picker offers and the tests store as
		// the chosen account.
		shadowOf(AccountManager.get(app)).addAccount(new Account(ACCOUNT, "com.google"));
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("youtube_root_url", "http://localhost:" + YouTubeServer.PORT + "/").commit();
	}

	@Test
	public void recordedVideoIsUploadedAndTheDoneNotificationShows() throws Exception {
		// Wi-Fi is on, so the YouTube button opens the form without the mobile-data question.
		setWifi(true);
		// More than one 10 MiB chunk of the resumable upload.
		File video = recordVideo("GameRecorder_20240101_120000.mp4", 11 * 1024 * 1024);

		YoutubeUploadActivity form = openUploadFormFromVideoList(video.getName());
		((EditText) form.findViewById(R.id.et_youtube_upload_inner1_content)).setText("My best run");
		((EditText) form.findViewById(R.id.et_youtube_upload_inner2_content)).setText("Level 3 in one go");
		// No account is stored yet, so tapping upload brings up the account picker first.
		shadowOf(form).clickMenuItem(R.id.action_upload);
		idle();
		// Account picker: the device's Google account is the first row and is checked.
		Dialog picker = ShadowDialog.getLatestDialog();
		// popup_case4_button2 confirms the picker, and the chosen name must end up under
		// ACCOUNT_KEY.
		picker.findViewById(R.id.popup_case4_button2).performClick();
		assertEquals(ACCOUNT, PreferenceManager.getDefaultSharedPreferences(app).getString(YoutubeUploadActivity.ACCOUNT_KEY, null));

		// The form only requested the service; the test builds and starts it itself so the upload
		// runs.
		runUploadService();
		// The body text must match too, so an earlier notification under the same id with other
		// text does not end the wait.
		Notification done = waitForNotification(Define.UPLOAD_NOTIFICATION_ID, app.getString(R.string.MIDS_GC_SBODY_YOUR_VIDEO_HAS_BEEN_UPLOADED));
		assertEquals(video.getName(), shadowOf(done).getContentTitle().toString());
		assertTrue(form.isFinishing());

		Notification watch = waitForNotification(Define.PLAYBACK_NOTIFICATION_ID, "See the newly updated video");
		// The playback notification's intent carries the new video's id, which keys the bytes the
		// server kept; they must equal the whole file across both chunks.
		String videoId = shadowOf(watch.contentIntent).getSavedIntent().getStringExtra(YoutubeUploadActivity.YOUTUBE_ID);
		assertArrayEquals(Files.readAllBytes(video.toPath()), YouTubeServer.getUploadedBytes(videoId));
		// Tapping it opens the video on YouTube.
		Robolectric.buildActivity(YoutubeUploadActivity.class, shadowOf(watch.contentIntent).getSavedIntent()).create();
		// Creating the form from that intent must start a view of the watch page for the same id.
		assertEquals(Uri.parse("https://www.youtube.com/watch?v=" + videoId), shadowOf(app).getNextStartedActivity().getData());
	}

	@Test
	public void titleIsRequiredAndBothFieldsKeepTheirLimits() throws Exception {
		recordVideo("GameRecorder_20240101_130000.mp4", 4096);
		YoutubeUploadActivity form = open("GameRecorder_20240101_130000.mp4");
		EditText title = (EditText) form.findViewById(R.id.et_youtube_upload_inner1_content);
		EditText description = (EditText) form.findViewById(R.id.et_youtube_upload_inner2_content);
		TextView titleHeader = (TextView) form.findViewById(R.id.tv_youtube_upload_inner1_title);

		// A title of blanks counts as empty: the header shows the required text and upload stays
		// disabled.
		title.setText("   ");
		assertEquals(app.getString(R.string.MIDS_GC_HEADER_TITLE_HREQUIRED_ABB), titleHeader.getText().toString());
		assertFalse(uploadItemEnabled(form));

		// 70 characters is the title's limit: 70 enables upload, while a 71st is dropped and a
		// toast names the limit.
		title.setText(repeat('t', 70));
		assertTrue(uploadItemEnabled(form));
		title.append("u");
		assertEquals(repeat('t', 70), title.getText().toString());
		assertEquals(String.format(app.getString(R.string.MIDS_GC_TPOP_MAXIMUM_NUMBER_OF_CHARACTERS_HPD_EXCEEDED), 70), ShadowToast.getTextOfLatestToast());

		// The description stops at 500 characters, and its counter shows the count against that
		// limit.
		description.setText(repeat('d', 500));
		description.append("e");
		assertEquals(repeat('d', 500), description.getText().toString());
		assertEquals(" (500/500)", ((TextView) form.findViewById(R.id.tv_youtube_upload_inner2_cnt)).getText().toString());
	}

	@Test
	public void withoutNetworkTheYouTubeButtonOnlyTellsSo() throws Exception {
		File video = recordVideo("GameRecorder_20240101_140000.mp4", 4096);
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No active network at all; the tap must only show the toast and start nothing.
		shadowOf(cm).setActiveNetworkInfo(null);

		tapYouTubeButtonOf(video.getName());
		assertEquals(app.getString(R.string.MIDS_GC_TPOP_CHECK_NETWORK_CONNECTION_AND_TRY_AGAIN), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void onMobileDataTheUserIsAskedFirstUnlessMobileDataIsAllowed() throws Exception {
		File video = recordVideo("GameRecorder_20240101_150000.mp4", 4096);
		// With Wi-Fi marked disconnected, the tap must ask first and start nothing until
		// confirmed.
		setWifi(false);

		tapYouTubeButtonOf(video.getName());
		Dialog ask = ShadowDialog.getLatestDialog();
		assertNotNull(ask.findViewById(R.id.popup_case8_1_content1));
		assertNull(shadowOf(app).getNextStartedActivity());
		// Confirming with popup_case8_button1 starts the form.
		ask.findViewById(R.id.popup_case8_button1).performClick();
		assertEquals(YoutubeUploadActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

		// Once mobile data use is allowed in the settings, the same tap starts the form with no
		// question.
		SettingData.setMobileDataUse(app, true);
		tapYouTubeButtonOf(video.getName());
		assertEquals(YoutubeUploadActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void anUploadTheStandInRefusesGivesTheFailedNotification() throws Exception {
		File video = recordVideo("GameRecorder_20240101_160000.mp4", 4096);
		// YouTube takes no '<' or '>' in a title.
		submitWithAccount(video, "<best run>");

		// The server refuses the title, so the same upload notification id ends with the failure
		// text, titled with the file name.
		runUploadService();
		Notification failed = waitForNotification(Define.UPLOAD_NOTIFICATION_ID, app.getString(R.string.MIDS_GC_SBODY_FAILED_TO_UPLOAD_YOUR_VIDEO));
		assertEquals(video.getName(), shadowOf(failed).getContentTitle().toString());
	}

	@Test
	public void aGrantedAuthorizationStartsTheUploadAgain() throws Exception {
		File video = recordVideo("GameRecorder_20240101_170000.mp4", 4096);
		YoutubeUploadActivity form = submitWithAccount(video, "My best run");
		// Storing the account beforehand lets the upload tap start UploadService at once; this
		// first start is consumed here, so the later check sees only the restart.
		assertEquals(UploadService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

		// UploadService's request for the user's consent, as it sends it.
		LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent(YoutubeUploadActivity.REQUEST_AUTHORIZATION_INTENT)
				.putExtra(YoutubeUploadActivity.REQUEST_AUTHORIZATION_INTENT_PARAM, new Intent("com.google.android.gms.auth.CONSENT")));
		// The form answers the local broadcast by starting the consent intent for a result.
		idle();
		Intent consent = shadowOf(form).getNextStartedActivityForResult().intent;
		// An OK result naming the account must start UploadService a second time.
		shadowOf(form).receiveResult(consent, Activity.RESULT_OK, new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, ACCOUNT));
		assertEquals(UploadService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	/** Writes an MP4 file into the recordings folder and registers it as a finished recording does. */
	private File recordVideo(String name, int size) throws Exception {
		// Parent folders are made first, since FileOutputStream does not create them.
		File file = new File(Define.GAMECAST_VIDEO_STRORAGE_FOLDER, name);
		file.getParentFile().mkdirs();
		// The header below takes 32 bytes, a 24-byte ftyp box plus the 8-byte mdat header, so the
		// file is exactly size bytes; 4096 leaves 4064 bytes of media.
		byte[] media = new byte[size - 32];
		// Seeding with the size makes the content the same on every run for a given size.
		new Random(size).nextBytes(media);
		DataOutputStream out = new DataOutputStream(new FileOutputStream(file));
		// The ftyp box holds its own length of 24, its type, a major brand, a minor version and
		// the compatible brands; each box length counts its 8-byte header.
		out.writeInt(24);
		out.writeBytes("ftypisom");
		out.writeInt(512);
		out.writeBytes("isommp41");
		// The mdat length is its 8-byte header plus the random payload.
		out.writeInt(8 + media.length);
		out.writeBytes("mdat");
		out.write(media);
		out.close();

		LocalVideoMetaData meta = new LocalVideoMetaData();
		meta.setFileName(name);
		meta.setAbsolutePath(file.getAbsolutePath());
		// The record date is the name with prefix and extension cut off and the underscore
		// removed, leaving fourteen digits.
		meta.setRecordDate(name.substring("GameRecorder_".length(), name.length() - ".mp4".length()).replace("_", ""));
		meta.setRunningTime(12);
		meta.setPkgName("com.example.game");
		meta.setGameTitle("Example Game");
		meta.setFrameWidth(1280);
		meta.setFrameHeight(720);
		meta.setVideoThumbFileName("thumb_" + name);
		meta.setDeviceId("deviceId");
		meta.setOrientation(0);
		meta.setGameIconFileName("icon_com.example.game.png");
		// The hash is taken from the finished file, so the stream must be closed first.
		meta.setVideoHash(CommonUtil.makeFileHash(file));
		GameCastDBManager.getInstance().insertLocalVideoData(app, meta);
		return file;
	}

	private YoutubeUploadActivity openUploadFormFromVideoList(String fileName) {
		// Needs Wi-Fi on or mobile data allowed; otherwise a dialog comes up and no activity is
		// queued to read.
		tapYouTubeButtonOf(fileName);
		Intent intent = shadowOf(app).getNextStartedActivity();
		return Robolectric.buildActivity(YoutubeUploadActivity.class, intent).setup().get();
	}

	private YoutubeUploadActivity open(String fileName) {
		// Opens the form straight from an intent with the file name, passing by the list and its
		// network checks.
		Intent intent = new Intent(app, YoutubeUploadActivity.class).putExtra("filename", fileName);
		return Robolectric.buildActivity(YoutubeUploadActivity.class, intent).setup().get();
	}

	/** Opens the upload form for the video with the test account chosen, enters the title and taps upload. */
	private YoutubeUploadActivity submitWithAccount(File video, String title) {
		// With the account already stored, tapping upload starts the service with no picker.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString(YoutubeUploadActivity.ACCOUNT_KEY, ACCOUNT).commit();
		YoutubeUploadActivity form = open(video.getName());
		((EditText) form.findViewById(R.id.et_youtube_upload_inner1_content)).setText(title);
		shadowOf(form).clickMenuItem(R.id.action_upload);
		return form;
	}

	/** Taps the YouTube button on the video list's row of the named recording. */
	private void tapYouTubeButtonOf(String fileName) {
		// The all-games list, opened from inside the app rather than as a deep link.
		Intent intent = new Intent(app, VideolistActivity.class)
				.putExtra("packagename", Define.GAMELIST_ALL)
				.putExtra("gametitle", "All")
				.putExtra("isdeeplink", false);
		VideolistActivity list = Robolectric.buildActivity(VideolistActivity.class, intent).setup().get();
		idle();
		RecyclerView rows = (RecyclerView) list.findViewById(R.id.lv_videolist);
		// The RecyclerView has no child rows until it is measured and laid out; a 1080 by 1920
		// frame gives the rows room.
		rows.measure(0, 0);
		rows.layout(0, 0, 1080, 1920);
		// A row's title is the file name without prefix and .mp4, underscore kept. Every row with
		// that title gets its button tapped, and no match taps nothing.
		String title = fileName.substring("GameRecorder_".length(), fileName.length() - ".mp4".length());
		for (int i = 0; i < rows.getChildCount(); i++) {
			TextView rowTitle = (TextView) rows.getChildAt(i).findViewById(R.id.tv_videolist_title);
			if (rowTitle != null && title.equals(rowTitle.getText().toString())) {
				rows.getChildAt(i).findViewById(R.id.ib_videolist_youtube).performClick();
			}
		}
		// Lets the work posted by the click, a dialog or a start, run before the caller looks.
		idle();
	}

	private void runUploadService() {
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(UploadService.class.getName(), service.getComponent().getClassName());
		// Flags 0 and start id 1; the service only runs because the test creates and starts it
		// here.
		Robolectric.buildService(UploadService.class, service).create().startCommand(0, 1);
	}

	private Notification waitForNotification(int id, String text) throws InterruptedException {
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Polls for up to 60 s, idling the main looper each round so its posted work can run
		// between checks while the upload proceeds.
		long end = System.currentTimeMillis() + 60000;
		while (System.currentTimeMillis() < end) {
			idle();
			Notification n = shadowOf(nm).getNotification(id);
			if (n != null && text.equals(String.valueOf(shadowOf(n).getContentText()))) {
				return n;
			}
			Thread.sleep(50);
		}
		// Timing out fails the test with the id and the text it waited for.
		throw new AssertionError("no notification " + id + " saying " + text);
	}

	private void setWifi(boolean on) {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Only the Wi-Fi entry changes, with both state fields connected or both disconnected; the
		// active network is left as it was.
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(on ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, on ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
	}

	/** The upload action as the action bar shows it. */
	private static boolean uploadItemEnabled(YoutubeUploadActivity form) {
		// Idles first so a pending menu update is applied; a missing, hidden or disabled item
		// counts as not enabled.
		idle();
		View item = form.getWindow().getDecorView().findViewById(R.id.action_upload);
		return item != null && item.isShown() && item.isEnabled();
	}

	private static void idle() {
		// Advances the main looper's clock by 10 ms, so tasks posted with short delays run as well
		// as those due now.
		shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.MILLISECONDS);
	}

	private static String repeat(char c, int n) {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < n; i++) {
			s.append(c);
		}
		return s.toString();
	}
}
