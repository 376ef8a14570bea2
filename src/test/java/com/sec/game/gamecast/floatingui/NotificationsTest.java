/*
 * Tests of the two notifications the detector service posts: the saved-video notification, which
 * counts saves and opens the recorded list, and the foreground quick-panel notification with its
 * quick-recorder toggle. recordingSaved stands in for a finished recording by setting the
 * notification flag and sending the recorded broadcast that the detector's receiver handles. Each
 * test needs startDetector first, so that a receiver and a foreground notification exist. The
 * checks read the shadow NotificationManager, the started intents and the shared preferences.
 */
package com.sec.game.gamecast.floatingui;

import static com.sec.game.gamecast.floatingui.FloatingRig.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.sec.game.gamecast.common.model.SettingData;
import com.sec.game.gamecast.common.utility.CommonUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

/** The detector service's saved-video and quick-panel notifications. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = FloatingRig.SCREEN)
public class NotificationsTest {
    /**
     * Built anew for every test, so static state reset by the rig's constructor never leaks
     * between tests.
     */
    private FloatingRig rig;

    @Before
    public void setUp() {
        rig = new FloatingRig().device();
    }

    @After
    public void tearDown() {
        rig.release();
    }

    /** A finished recording: the controller raises the flag, GameCast announces the saved video. */
    private void recordingSaved() {
        // Without this flag set first, the detector would not announce the saved video.
        SettingData.setNotificationActive(rig.app, true);
        rig.app.sendBroadcast(new Intent("com.sec.game.gamecast.broadcast.recorded")
                .putExtra("package", FloatingRig.GAME).putExtra("title", FloatingRig.GAME_TITLE));
        // Lets the main looper deliver the broadcast to the detector's receiver.
        idle(Duration.ofMillis(10));
    }

    @Test
    public void savedVideoNotificationCountsAndOpensTheRecordedList() throws Exception {
        // Only a running detector has a receiver registered, so it has to start before any
        // broadcast.
        rig.startDetector();
        NotificationManager notifications = (NotificationManager) rig.app.getSystemService(Context.NOTIFICATION_SERVICE);
        recordingSaved();
        // The first save uses the singular title on notification id 1.
        assertEquals(rig.app.getString(R.string.MIDS_GC_TMBODY_VIDEO_SAVED),
                shadowOf(shadowOf(notifications).getNotification(1)).getContentTitle());
        recordingSaved();
        Notification saved = shadowOf(notifications).getNotification(1);
        // A second save replaces id 1 with the plural title, formatted with the count 2.
        assertEquals(String.format(rig.app.getString(R.string.MIDS_GC_TMBODY_PD_VIDEOS_SAVED), 2),
                shadowOf(saved).getContentTitle());

        saved.contentIntent.send();
        idle(Duration.ofMillis(10));
        // the app restarted on its launcher, then the recorded list opened by deep link
        Intent recorded = shadowOf(rig.app).getNextStartedActivity();
        assertEquals("gamecast://com.sec.game.gamecast.global/recorded", recorded.getDataString());
        assertEquals(FloatingRig.GAME, recorded.getStringExtra("packageName"));
        Intent launcher = shadowOf(rig.app).getNextStartedActivity();
        assertEquals(rig.app.getPackageManager().getLaunchIntentForPackage(rig.app.getPackageName()).getComponent(),
                launcher.getComponent());

        recordingSaved();
        // Every save sets the toastable flag, and swiping the notification away (its deleteIntent)
        // clears it again.
        assertTrue(CommonUtil.getSharedPreferenceBoolean(rig.app, "notification_count_toastable", false));
        shadowOf(notifications).getNotification(1).deleteIntent.send();
        idle(Duration.ofMillis(10));
        assertFalse(CommonUtil.getSharedPreferenceBoolean(rig.app, "notification_count_toastable", false));
    }

    @Test
    public void quickPanelToggleFlipsQuickRecorder() {
        AlwaysPlayAppDetectorService detector = rig.startDetector();
        // The quick recorder is on by default, and the panel shows the matching ON label.
        assertTrue(SettingData.isQuickRecorderOn(rig.app));
        View panel = quickPanel(detector);
        assertEquals(rig.app.getString(R.string.MIDS_GC_BUTTON_ON_ABB), text(panel, R.id.noti_quick_recoder_text));

        panel.findViewById(R.id.noti_quick_recoder_check).performClick();
        idle(Duration.ofMillis(10));
        assertFalse(SettingData.isQuickRecorderOn(rig.app));
        // Both labels are read from a freshly applied panel, because the service posts a new
        // notification after the toggle.
        assertEquals(rig.app.getString(R.string.MIDS_GC_BUTTON_OFF_ABB), text(quickPanel(detector), R.id.noti_quick_recoder_text));
        // The booster's label stays ON: the toggle flips only the quick recorder.
        assertEquals(rig.app.getString(R.string.MIDS_GC_BUTTON_ON_ABB), text(quickPanel(detector), R.id.noti_game_booster_text));
    }

    /** The foreground notification's views as the quick panel shows them. */
    private View quickPanel(AlwaysPlayAppDetectorService detector) {
        Notification notification = shadowOf(detector).getLastForegroundNotification();
        // Every quick-panel check also pins the foreground notification to id 3001.
        assertEquals(3001, shadowOf(detector).getLastForegroundNotificationId());
        // Inflates the RemoteViews into a throwaway parent, so the test can read the texts the
        // notification shows.
        return notification.contentView.apply(rig.app, new FrameLayout(rig.app));
    }

    private static String text(View panel, int id) {
        return ((TextView) panel.findViewById(id)).getText().toString();
    }
}
