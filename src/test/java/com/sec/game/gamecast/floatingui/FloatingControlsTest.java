/*
 * Robolectric tests that drive the floating record button's top menu, its settings popup, the
 * memory booster and the first-run guide through simulated touches and keys. Each test gets a
 * fresh FloatingRig device in setUp and releases it in tearDown. Most tests first call showButton
 * so the button window exists, then find windows by a view id and check what the app stored or
 * started. The checks read Robolectric shadows: started intents, the activity manager and window
 * visibility.
 */
package com.sec.game.gamecast.floatingui;

import static com.sec.game.gamecast.floatingui.FloatingRig.await;
import static com.sec.game.gamecast.floatingui.FloatingRig.dragOnto;
import static com.sec.game.gamecast.floatingui.FloatingRig.idle;
import static com.sec.game.gamecast.floatingui.FloatingRig.recordButton;
import static com.sec.game.gamecast.floatingui.FloatingRig.window;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.sec.game.gamecast.common.model.SettingData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

/** The floating button's top menu, its settings popup and the memory booster. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = FloatingRig.SCREEN)
public class FloatingControlsTest {
    /**
     * Built anew for every test, so static state reset by the rig's constructor never leaks
     * between tests.
     */
    private FloatingRig rig;

    @Before
    public void setUp() {
        // device() has to run before any service starts, because the detector reads the
        // permissions, allow list and processes it sets up.
        rig = new FloatingRig().device();
    }

    @After
    public void tearDown() {
        // Clears the system properties and compat overrides, so later test classes in the same JVM
        // do not inherit them.
        rig.release();
    }

    @Test
    public void topMenuHomeOpensTheAppByItsHomeDeepLink() {
        rig.showButton();
        // Dropping the button on the home item is the only action here; the assertions below read
        // the intent that drop started.
        dragOnto(R.id.gamecast_home_btn);
        Intent home = shadowOf(rig.app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, home.getAction());
        assertEquals("gamecast://com.sec.game.gamecast.global/home", home.getDataString());
    }

    @Test
    public void settingsPopupChoicesLandInSettingData() {
        rig.showButton();
        dragOnto(R.id.setting_btn);
        // The popup is its own window, found by one of its view ids. While it shows, the record
        // button window is hidden with GONE.
        View popup = window(R.id.area_record_setting);
        assertEquals(View.VISIBLE, popup.getVisibility());
        assertEquals(View.GONE, recordButton().getVisibility());

        // The four clicks pick the image profile, game sound, the largest profile-size progress
        // and the next resolution. The right arrow commits these choices to SettingData.
        popup.findViewById(R.id.qsetting_image).performClick();
        popup.findViewById(R.id.qsetting_gamesound).performClick();
        ((SeekBar) popup.findViewById(R.id.seekbar)).setProgress(100);
        popup.findViewById(R.id.qsettings_btn_right_arrow).performClick();
        assertEquals(SettingData.PROFILE_IMAGE, SettingData.getProfileSource(rig.app));
        // this device has no in-app sound, so "game sound" records no audio
        assertEquals(SettingData.AUDIO_NONE, SettingData.getAudioSource(rig.app));
        // The size the app stores for progress 100, asserted as a plain value.
        assertEquals(175, SettingData.getUserProfileSize(rig.app));
        assertEquals("1280x720", SettingData.getResolution(rig.app));

        popup.findViewById(R.id.btn_close).performClick();
        // Closing hides the popup as INVISIBLE rather than GONE, and the record button shows
        // again.
        assertEquals(View.INVISIBLE, popup.getVisibility());
        assertEquals(View.VISIBLE, recordButton().getVisibility());
    }

    @Test
    public void boosterKillsBackgroundAppsAndAnimatesOnlyUnderTheThreshold() throws Exception {
        rig.showButton(); // 2 GB free: no boost
        assertNull(shadowOf(rig.activityManager).getBackgroundPackage());
        // With 2048 MB free, above the 350 MB threshold, nothing is killed and the boost view
        // stays gone.
        assertEquals(View.GONE, recordButton().findViewById(R.id.rec_boost_view).getVisibility());

        // The game must first leave the front so that its return counts as a new entry, which is
        // when memory is checked again.
        rig.gameLeavesFront();
        rig.availableMemoryMB(200); // under the 350 MB threshold
        rig.gameToFront();
        // The chat app is the only process at IMPORTANCE_CACHED, so it is the one expected as the
        // killed background package. The check polls in real time.
        await("killed", () -> FloatingRig.CHAT.equals(shadowOf(rig.activityManager).getBackgroundPackage()));
        // Gives the main looper half a second of simulated time, so the boost view is shown and
        // its animation is started.
        idle(Duration.ofMillis(500));
        View boost = recordButton().findViewById(R.id.rec_boost_view);
        assertEquals(View.VISIBLE, boost.getVisibility());
        assertTrue(((AnimationDrawable) ((ImageView) recordButton().findViewById(R.id.rec_boost_image)).getDrawable()).isRunning());
    }

    @Test
    public void aKeyTheGuideHandlesIsReportedHandled() {
        rig.showButton();
        View guide = window(R.id.guide_protect_msg); // shown until first closed
        guide.requestFocusFromTouch();               // a hardware key leaves touch mode
        assertTrue(guide.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER)));
        assertTrue(guide.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER)));
        assertEquals(View.GONE, guide.getVisibility()); // the one click the key made
    }
}
