/*
 * End-to-end test of a recording. The detector starts, the allowed game comes to the front, the
 * record button appears, a tap asks for screen-capture consent, and the consent starts recording
 * into the video folder. The test waits in real time for the mp4 to appear and registers the
 * metadata and frame that the media framework would report for it. A second tap stops the
 * recording. The checks then follow the saved database row, the cached icon and thumbnail, the
 * recorded broadcast, the saved-video count and the notification.
 */
package com.sec.game.gamecast.floatingui;

import static com.sec.game.gamecast.floatingui.FloatingRig.await;
import static com.sec.game.gamecast.floatingui.FloatingRig.idle;
import static com.sec.game.gamecast.floatingui.FloatingRig.recordButton;
import static com.sec.game.gamecast.floatingui.FloatingRig.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import com.ixdeno.gamecastlib.GameCastMgr;
import com.sec.game.gamecast.common.constant.Define;
import com.sec.game.gamecast.common.controller.GameCastDBManager;
import com.sec.game.gamecast.common.model.FloatingSettingData;
import com.sec.game.gamecast.common.model.LocalVideoMetaData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = FloatingRig.SCREEN)
public class RecordGameTest {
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

    @Test
    public void recordableGameInFrontIsRecordedSavedAndAnnounced() throws Exception {
        rig.startDetector();
        // The detector runs, but this app is still in front, so there is no button yet.
        assertNull(recordButton());
        rig.gameToFront();
        idle(Duration.ofSeconds(5)); // the button's intro
        assertNotNull("record button shown", recordButton());

        tap(recordButton());                 // asks for the screen-capture consent first
        // The tap alone does not record; recording waits for the projection grant.
        assertFalse(GameCastMgr.isRecording());
        FloatingRig.giveConsent();           // the consent starts the recording
        File folder = new File(Define.GAMECAST_VIDEO_STRORAGE_FOLDER);
        // Both conditions are needed: the recording flag says the encoder started, and exactly one
        // mp4 means this run created one file.
        await("recording", () -> GameCastMgr.isRecording() && folder.listFiles((d, n) -> n.endsWith(".mp4")).length == 1);
        File video = folder.listFiles((d, n) -> n.endsWith(".mp4"))[0];
        // what the device's media framework reports about the recorded file
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "3000");
        ShadowMediaMetadataRetriever.addFrame(video.getPath(), 3000000L, Bitmap.createBitmap(16, 9, Bitmap.Config.ARGB_8888));

        idle(Duration.ofSeconds(4));         // start animation; the button takes touches again
        // Real time is needed here: 2100 ms clears the 2-second minimum by 100 ms.
        Thread.sleep(2100);                  // a stop needs 2 s of recording
        tap(recordButton());
        await("announced", () -> recordedBroadcast() != null);

        // The row is found by the recorded file's name and must point back to the game.
        LocalVideoMetaData row = GameCastDBManager.getInstance().getLocalVideoDataFromFileName(rig.app, video.getName());
        assertEquals(FloatingRig.GAME, row.getPkgName());
        assertEquals(3, row.getRunningTime());
        assertTrue(video.length() > 0); // the microphone's samples, muxed
        // The cache directory as the app names it. The icon and the thumbnail must both be
        // non-empty files in it.
        File cache = new File(rig.app.getFilesDir(), "chche");
        assertTrue(new File(cache, row.getGameIconFileName()).length() > 0);
        assertTrue(new File(cache, row.getVideoThumbFileName()).length() > 0);
        Intent recorded = recordedBroadcast();
        assertEquals(FloatingRig.GAME, recorded.getStringExtra("package"));
        assertEquals(FloatingRig.GAME_TITLE, recorded.getStringExtra("title"));
        // Lets the recorded broadcast reach the detector, which counts the save and posts
        // notification 1.
        idle(Duration.ofMillis(10));
        assertEquals(1, FloatingSettingData.savedVideoCount(rig.app));
        NotificationManager notifications = (NotificationManager) rig.app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(shadowOf(notifications).getNotification(1));
    }

    /**
     * Returns the first recorded broadcast the app sent, or null before it is sent.
     */
    private Intent recordedBroadcast() {
        for (Intent i : shadowOf(rig.app).getBroadcastIntents()) {
            if ("com.sec.game.gamecast.broadcast.recorded".equals(i.getAction())) {
                return i;
            }
        }
        return null;
    }
}
