/*
 * Drives SettingActivity under Robolectric on a small display and checks what its dialogs store
 * through SettingData and show in the settings rows. Each test opens a fresh activity with open()
 * and taps a row button. It then idles the main looper so the dialog is shown, and taps a row
 * inside ShadowDialog.getLatestDialog(). The stored value is read back from SettingData on the
 * same Application the activity uses. The profile-image tests answer the gallery pick and the crop
 * request through ShadowActivity.receiveResult, and the version test builds each next activity
 * from the intent the previous one started.
 */
package com.sec.game.gamecastglobal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.sec.game.gamecast.common.model.SettingData;
import com.sec.game.gamecastglobal.activity.SettingActivity;
import com.sec.game.gamecastglobal.activity.VersionInfoActivity;
import com.sec.game.gamecastglobal.activity.VersionInfoOpenSourceLicenseActivity;
import com.sec.game.gamecastglobal.activity.VersionInfoTermsAndConditionActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/** The settings screen, its profile image and the version screens. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
// A phone of 720 x 1280 pixels: 1080p recording does not fit its display, the smaller sizes do.
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SettingActivityTest {
	/**
	 * Set before each test so every SettingData read and getString call goes to the Application
	 * the activities were built in.
	 */
	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
	}

	@Test
	public void aBitrateChoiceIsStoredAndShown() {
		SettingActivity settings = open();
		// chooseBitrate taps the row that holds this radio button, not the button itself.
		chooseBitrate(settings, R.id.popup_case_bitrate_radioitem_3Mbps);

		assertEquals(SettingData.BITRATE_3MBPS, SettingData.getBitrate(app));
		String shown = app.getString(R.string.setting_recording_bitrate_3Mbps);
		assertEquals(shown, text(settings, R.id.setting_recording_bitrate_text));
		// Opening a second, newly created activity checks that the choice is read back from
		// storage, not only kept on the screen that made it.
		assertEquals(shown, text(open(), R.id.setting_recording_bitrate_text));
	}

	@Test
	public void eachBitrateRowStandsForItsRateAndAutoFollowsTheResolution() {
		SettingActivity settings = open();
		chooseBitrate(settings, R.id.popup_case_bitrate_radioitem_1_5Mbps);
		assertEquals(SettingData.BITRATE_1_5MBPS, SettingData.getBitrate(app));
		// Reopening the dialog checks that the dialog marks the stored rate as checked. The
		// dismiss afterwards means the next getLatestDialog call sees the dialog chooseResolution
		// opens.
		settings.findViewById(R.id.setting_recording_bitrate_btn).performClick();
		idle();
		assertTrue(((RadioButton) ShadowDialog.getLatestDialog().findViewById(R.id.popup_case_bitrate_radioitem_1_5Mbps)).isChecked());
		ShadowDialog.getLatestDialog().dismiss();

		// Auto stores BITRATE_AUTO as the choice, while getAutoBitrate derives the rate from the
		// resolution: 960x540 gives 3 Mbps, and switching to 640x360 afterwards gives 1.5 Mbps
		// with the auto choice left as it was.
		chooseResolution(settings, "960x540");
		chooseBitrate(settings, R.id.popup_case_bitrate_radioitem_auto);
		assertEquals(SettingData.BITRATE_AUTO, SettingData.getBitrate(app));
		assertEquals(SettingData.BITRATE_3MBPS, SettingData.getAutoBitrate(app));
		chooseResolution(settings, "640x360");
		assertEquals(SettingData.BITRATE_1_5MBPS, SettingData.getAutoBitrate(app));
		// The row text joins the auto label with the derived rate in parentheses, so a resolution
		// change alone must also refresh the bitrate row.
		assertEquals(app.getString(R.string.MIDS_GC_OPT_AUTO) + "(" + app.getString(R.string.setting_recording_bitrate_1_5Mbps) + ")",
				text(settings, R.id.setting_recording_bitrate_text));
	}

	@Test
	public void theResolutionListOffersOnlySizesTheDisplayHolds() {
		SettingActivity settings = open();
		settings.findViewById(R.id.setting_recording_resolution_btn).performClick();
		idle();
		// Resolution rows are found by their tag, the same WxH string that SettingData stores once
		// a row is clicked.
		View rows = ShadowDialog.getLatestDialog().findViewById(R.id.popup_case4_radiogroup);
		// On this 720 x 1280 display the 1920x1080 row is only set to GONE; it stays in the group,
		// so findViewWithTag still finds it.
		assertEquals(View.GONE, rows.findViewWithTag("1920x1080").getVisibility());
		for (String fits : new String[] {"1280x720", "960x540", "854x480", "640x360"}) {
			assertEquals(fits, View.VISIBLE, rows.findViewWithTag(fits).getVisibility());
		}
		rows.findViewWithTag("1280x720").performClick();
		assertEquals("1280x720", SettingData.getResolution(app));
		assertEquals(app.getString(R.string.setting_recording_resolution_720p), text(settings, R.id.setting_recording_resolution_text));
	}

	@Test
	public void aPickedImageBecomesTheProfileImage() throws Exception {
		// The device's gallery app crops images.
		ComponentName crop = new ComponentName("com.sec.android.gallery3d", "com.sec.android.gallery3d.app.CropImage");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(crop);
		IntentFilter cropFilter = new IntentFilter("com.android.camera.action.CROP");
		cropFilter.addCategory(Intent.CATEGORY_DEFAULT);
		cropFilter.addDataType("image/*");
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(crop, cropFilter);

		SettingActivity settings = open();
		ShadowActivity shadow = shadowOf(settings);
		Intent pick = pickFromGallery(settings);
		File picked = writeImage(new File(app.getCacheDir(), "holiday.png"), 800, 600, Color.BLUE);
		// The pick result is a file: URI, and the crop request is expected to carry it on
		// unchanged as its data.
		shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

		Intent cropRequest = shadow.getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", cropRequest.getAction());
		assertEquals(Uri.fromFile(picked), cropRequest.getData());
		// The test writes a 600 x 600 image to the file named by the request's output extra, doing
		// the crop app's part, so the result intent itself carries no data.
		Uri output = cropRequest.getParcelableExtra("output");
		writeImage(new File(output.getPath()), 600, 600, Color.BLUE);
		shadow.receiveResult(cropRequest, Activity.RESULT_OK, new Intent());

		assertTrue(SettingData.getUserProfileImageEnable(app));
		File profile = new File(SettingData.getUserProfileImage(app));
		assertEquals("icon_profile.jpg", profile.getName());
		Bitmap saved = BitmapFactory.decodeFile(profile.getPath());
		assertEquals(600, saved.getWidth());
		// The centre pixel is checked within a margin rather than for exact blue, since the
		// profile is stored as JPEG, whose lossy compression can shift colours slightly.
		int centre = saved.getPixel(300, 300);
		assertTrue(Color.blue(centre) > 240 && Color.red(centre) < 16 && Color.green(centre) < 16);
	}

	@Test
	public void withoutACropAppAGalleryImageIsScaledAndShown() throws Exception {
		SettingActivity settings = open();
		Intent pick = pickFromGallery(settings);
		// The gallery answers with a content: address.
		Uri picked = Uri.parse("content://media/external/images/media/7");
		File image = writeImage(new File(app.getCacheDir(), "holiday.png"), 800, 600, Color.BLUE);
		// The content resolver shadow serves the PNG's bytes for this content URI, so the activity
		// can read the image without any file path.
		shadowOf(app.getContentResolver()).registerInputStream(picked, new FileInputStream(image));
		shadowOf(settings).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));

		Bitmap shown = ((BitmapDrawable) ((ImageView) settings.findViewById(R.id.setting_profile_size_icon)).getDrawable()).getBitmap();
		// The 800 x 600 pick comes out as 600 x 450: both sides are scaled by 600 / 800 = 0.75,
		// which keeps the 4:3 shape.
		assertEquals(600, shown.getWidth());
		assertEquals(450, shown.getHeight());
	}

	@Test
	public void versionInfoShowsTheVersionAndOpensItsTexts() {
		open().findViewById(R.id.setting_version_btn).performClick();
		// getNextStartedActivity removes the intent it returns, so each later call sees only the
		// activity started by the click just before it.
		Intent version = shadowOf(app).getNextStartedActivity();
		VersionInfoActivity info = Robolectric.buildActivity(VersionInfoActivity.class, version).setup().get();
		assertEquals("v.1.0.0", text(info, R.id.setting_version_text));

		info.findViewById(R.id.setting_terms_and_condition_link).performClick();
		Intent terms = shadowOf(app).getNextStartedActivity();
		Activity termsScreen = Robolectric.buildActivity(VersionInfoTermsAndConditionActivity.class, terms).setup().get();
		// The terms text is compared with the string resource as a whole.
		assertEquals(app.getString(R.string.tnc_us), text(termsScreen, R.id.setting_versioninfo_terms_and_conditions_content));

		info.findViewById(R.id.setting_open_source_license_link).performClick();
		Intent licences = shadowOf(app).getNextStartedActivity();
		Activity licenceScreen = Robolectric.buildActivity(VersionInfoOpenSourceLicenseActivity.class, licences).setup().get();
		assertTrue(text(licenceScreen, R.id.setting_versioninfo_terms_and_conditions_content).contains("YouTube Data API"));
	}

	private static SettingActivity open() {
		// setup() runs create, start, postCreate, resume and visible. The idle afterwards runs
		// work the activity posted during those steps before the test looks at it.
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		idle();
		return settings;
	}

	/** Profile source "Image" (the first time, the picture dialog opens by itself), then its gallery row. */
	private static Intent pickFromGallery(SettingActivity settings) {
		settings.findViewById(R.id.setting_profile_source_btn).performClick();
		idle();
		ShadowDialog.getLatestDialog().findViewById(R.id.popup_case3_radiolayout2).performClick();
		idle();
		ShadowDialog.getLatestDialog().findViewById(R.id.popup_case5_content1).performClick();
		// The pick is started for a result, so it is taken from the activity's queue and later
		// answered through receiveResult with this same intent.
		Intent pick = shadowOf(settings).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		return pick;
	}

	private static void chooseBitrate(SettingActivity settings, int radioId) {
		settings.findViewById(R.id.setting_recording_bitrate_btn).performClick();
		idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((View) dialog.findViewById(radioId).getParent()).performClick();
		idle();
	}

	private static void chooseResolution(SettingActivity settings, String resolution) {
		settings.findViewById(R.id.setting_recording_resolution_btn).performClick();
		idle();
		ShadowDialog.getLatestDialog().findViewById(R.id.popup_case4_radiogroup).findViewWithTag(resolution).performClick();
		idle();
	}

	private static File writeImage(File file, int width, int height, int color) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		// The parent folder is made first because the crop output path may point into a folder
		// that does not exist yet. The quality of 100 has no effect for PNG, which is lossless.
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file;
	}

	private static String text(Activity activity, int id) {
		// The view must be a TextView, or the cast throws ClassCastException.
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static void idle() {
		// Advances the main looper clock by 10 ms and runs everything due by then; work posted
		// with a longer delay stays queued.
		shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.MILLISECONDS);
	}
}
