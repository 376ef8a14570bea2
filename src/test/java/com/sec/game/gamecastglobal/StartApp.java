/*
 * Launches the app as a launcher would and walks the chain of activities it starts, one screen per
 * step. start() builds each activity from the intent the last one started, prints it, and lets
 * actAsUser tap through the first-run screens. waitForNextActivity then pumps the main looper in
 * real time while background threads work, until a new intent appears or the wait runs out. Output
 * goes to standard out, and the last screen, or its showing dialog, is drawn into a PNG.
 */
package com.sec.game.gamecastglobal;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sec.game.gamecastglobal.activity.IntroActivity;
import com.sec.game.gamecastglobal.activity.TermsAndConditionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The README's start command (mvn test -Dtest=StartApp): starts the app under Robolectric as a
 * launcher would, from the manifest's launcher activity through the real Application, follows
 * the activities it starts, prints each screen's activity and visible texts and saves a
 * screenshot of the last one (its dialog when one shows) as target/screenshot.png. Not part of the test run.
 * Before the Application is created it starts the local stand-ins (stubs/localserver), writes the
 * developer config (server=0: the local app server) and makes the device a recordable model with
 * one installed game; on the first run it taps Intro's Next and accepts the terms as a user does.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class StartApp {
	/**
	 * The limit is 15 000 ms of wall-clock time per screen, because background threads need real
	 * time and not just looper time.
	 */
	private static final long WAIT_MS = 15000;

	@Test
	public void start() throws Exception {
		// prepare must come before getApplication: with the lazy Application, the app is created
		// on that first call and reads the prepared device then.
		LocalDevice.prepare("samsung", LocalDevice.RECORDABLE_MODEL, "server=0");
		Application app = RuntimeEnvironment.getApplication();
		System.out.println("Application: " + app.getClass().getName());
		LocalDevice.install(app, "com.gamestudio.racer", "Turbo Racer");

		// The first intent comes from the package manager, so the walk begins at whatever activity
		// the manifest marks as the launcher.
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity screen = null;
		// At most 10 screens are followed, which ends the walk even if screens keep starting each
		// other; a null intent ends it sooner.
		for (int step = 0; intent != null && step < 10; step++) {
			// The component's class name is turned back into the class Robolectric builds;
			// asSubclass throws ClassCastException if it is not an Activity.
			Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			screen = Robolectric.buildActivity(type, intent).setup().get();
			// Runs all work queued on the main looper, so the screen has settled before its texts
			// are read.
			shadowOf(Looper.getMainLooper()).idle();
			print(screen);
			actAsUser(screen);
			intent = waitForNextActivity(app);
		}
		if (screen != null) {
			// The screenshot is taken from the last screen built, whether or not it started
			// anything.
			screenshot(topView(screen), new File("target", "screenshot.png"));
		}
	}

	/** Taps what a user taps on the first-run screens that wait for them. */
	private static void actAsUser(Activity screen) {
		if (screen instanceof IntroActivity) {
			// The terms box is ticked before the start layout is tapped, because a tap on start
			// with the box unticked starts nothing.
			screen.findViewById(R.id.intro_next_btn).performClick();
		} else if (screen instanceof TermsAndConditionActivity) {
			screen.findViewById(R.id.tnc_agreement).performClick();
			screen.findViewById(R.id.start_layout).performClick();
		}
	}

	/** Runs the main looper while the app's background work goes on, until it starts an activity. */
	private static Intent waitForNextActivity(Application app) throws InterruptedException {
		long end = System.currentTimeMillis() + WAIT_MS;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
			Intent next = shadowOf(app).getNextStartedActivity();
			if (next != null) {
				// An intent without a component, such as an implicit view intent, cannot be built
				// into an activity here, so it ends the walk as null.
				return next.getComponent() != null ? next : null;
			}
			// The sleep gives the app's worker threads real time to progress between rounds of
			// looper time.
			Thread.sleep(100);
		}
		return null;
	}

	private static void print(Activity screen) {
		System.out.println("Screen: " + screen.getClass().getName() + (screen.isFinishing() ? " (finished)" : ""));
		List<String> texts = new ArrayList<String>();
		collectTexts(screen.getWindow().getDecorView(), texts);
		// A dialog has its own window, apart from the activity's decor view, so its texts are
		// gathered in a second pass.
		if (topView(screen) != screen.getWindow().getDecorView()) {
			collectTexts(topView(screen), texts);
		}
		for (String text : texts) {
			System.out.println("  | " + text);
		}
	}

	/** The showing dialog's window, else the activity's. */
	private static View topView(Activity screen) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// getLatestDialog still returns a dialog after it has been dismissed, hence the isShowing
		// check.
		return dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : screen.getWindow().getDecorView();
	}

	private static void collectTexts(View view, List<String> texts) {
		// isShown is false when this view or any ancestor is not visible, so a whole hidden
		// subtree is skipped at its root.
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			if (text != null && text.toString().trim().length() > 0) {
				// Blank texts are left out, and newlines become spaces so each text prints on one
				// line.
				texts.add(text.toString().trim().replace('\n', ' '));
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collectTexts(group.getChildAt(i), texts);
			}
		}
	}

	private static void screenshot(View root, File file) throws Exception {
		// Math.max(1, …) keeps createBitmap from throwing on a view that was never laid out and
		// still has zero size.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		try {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} finally {
			out.close();
		}
		System.out.println("Screenshot: " + file.getAbsolutePath());
	}
}
