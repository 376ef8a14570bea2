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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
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
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	private static final long WAIT_MS = 15000;

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		System.out.println("Application: " + app.getClass().getName());

		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity screen = null;
		for (int step = 0; intent != null && step < 10; step++) {
			Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			screen = Robolectric.buildActivity(type, intent).setup().get();
			intent = waitForNextActivity(app);
			print(screen);
		}
		if (screen != null) {
			screenshot(topView(screen), new File("target", "screenshot.png"));
		}
	}

	/** Runs the main looper while the app's background work goes on, until it starts an activity. */
	private static Intent waitForNextActivity(Application app) throws InterruptedException {
		long end = System.currentTimeMillis() + WAIT_MS;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
			Intent next = shadowOf(app).getNextStartedActivity();
			if (next != null) {
				return next.getComponent() != null ? next : null;
			}
			Thread.sleep(100);
		}
		return null;
	}

	private static void print(Activity screen) {
		System.out.println("Screen: " + screen.getClass().getName() + (screen.isFinishing() ? " (finished)" : ""));
		List<String> texts = new ArrayList<String>();
		collectTexts(screen.getWindow().getDecorView(), texts);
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
		return dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : screen.getWindow().getDecorView();
	}

	private static void collectTexts(View view, List<String> texts) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			if (text != null && text.toString().trim().length() > 0) {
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
