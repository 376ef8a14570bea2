/*
 * Tests of the recorder's rules and the app's refusals. Some tests call GameCastMgr.startRecord
 * directly with built metadata and a callback, then check how the audio source is picked and how
 * the storage watcher, the time watcher and a bad output path end the recording. Others go through
 * the record button and the consent screen to check the refusal toasts for low battery, low
 * storage, a missing camera, calls and a held microphone. The rest cover call-state listener
 * counts, a headset check after the button closes, a game dropped from the allow list, and keeping
 * the default crash handler. Recorder callbacks arrive on other threads, so the tests wait with
 * FloatingRig.await and then advance the main looper.
 */
package com.sec.game.gamecast.floatingui;

import static com.sec.game.gamecast.floatingui.FloatingRig.await;
import static com.sec.game.gamecast.floatingui.FloatingRig.idle;
import static com.sec.game.gamecast.floatingui.FloatingRig.recordButton;
import static com.sec.game.gamecast.floatingui.FloatingRig.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothHeadset;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Parcel;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.ixdeno.gamecastlib.GameCastError;
import com.ixdeno.gamecastlib.GameCastMgr;
import com.ixdeno.gamecastlib.ICallback;
import com.sec.game.gamecast.common.constant.Define;
import com.sec.game.gamecast.common.controller.GameCastDBManager;
import com.sec.game.gamecast.common.controller.GamePackageManager;
import com.sec.game.gamecast.common.controller.network.data.GamesAllowData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The screen qualifiers give the same 1080x1920 screen as the other floating-UI tests.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = FloatingRig.SCREEN)
public class RecordRulesTest {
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

    /** What the recorder reports through its ICallback. */
    private static class Result implements ICallback {
        volatile GCMetadata success;
        volatile GCMetadata fail;

        @Override
        public void executeOnSuccess(GCMetadata result) {
            success = result;
        }

        @Override
        public void executeOnFail(GCMetadata result) {
            fail = result;
        }
    }

    private static ICallback.GCMetadata metadata(boolean mic, boolean systemAudio) {
        ICallback.GCMetadata m = new ICallback.GCMetadata();
        // Always the same file name in the app's video folder. Tests that need a bad path override
        // dstFileName.
        m.dstFileName = new File(Define.GAMECAST_VIDEO_STRORAGE_FOLDER, "GameRecorder_rule.mp4").getPath();
        m.screenSize = "1080x1920";
        m.bitrate = 5000000;
        m.displayFrameRate = 30;
        m.timeLimit = 2398;
        // 200 is the storage reserve the watcher stops at, as the storage tests rely on.
        m.dutyFreeSpace = 200;
        m.recMic = mic;
        m.recSystemAudio = systemAudio;
        return m;
    }

    @Test
    public void audioSourceFollowsTheSettingAndWhatTheDeviceSupports() throws Exception {
        // Copy-on-write because the provider runs on the recorder's thread while the test thread
        // reads the list.
        List<AudioRecord> readFrom = new CopyOnWriteArrayList<>();
        ShadowAudioRecord.AudioRecordSource microphone = FloatingRig.microphone();
        ShadowAudioRecord.setSourceProvider(record -> {
            // Only the first AudioRecord is kept, so the assertions below see the one the
            // recording opened first.
            if (readFrom.isEmpty()) {
                readFrom.add(record);
            }
            return microphone;
        });
        // mic only: the device has no in-app sound source (1001), so the plain microphone is used
        Result mic = new Result();
        GameCastMgr.getInstance().startRecord(rig.app, metadata(true, false), mic);
        await("microphone read", () -> !readFrom.isEmpty());
        AudioRecord record = readFrom.get(0);
        // A mic-only recording opens the plain microphone: voice recognition source, 44100 Hz,
        // mono.
        assertEquals(MediaRecorder.AudioSource.VOICE_RECOGNITION, record.getAudioSource());
        assertEquals(44100, record.getSampleRate());
        assertEquals(1, record.getChannelCount());
        GameCastMgr.getInstance().stopRecord();
        // Either outcome will do: the test only needs the recorder idle before the next start.
        await("stopped", () -> mic.fail != null || mic.success != null);

        // game sound asked for on a device without it: refused before anything starts
        Result system = new Result();
        GameCastMgr.getInstance().startRecord(rig.app, metadata(false, true), system);
        await("refused", () -> system.fail != null);
        // The refusal comes through executeOnFail, and no recording starts.
        assertEquals(GameCastError.SYSTEM_AUDIO_IS_NOT_SUPPORTED, system.fail.errCode);
        assertFalse(GameCastMgr.isRecording());
    }

    @Test
    public void storageWatcherStopsWhenFreeSpaceReachesTheReserve() throws Exception {
        // 150 MB is already under the 200 MB reserve, so the watcher stops the recording right
        // after it starts.
        rig.freeSpaceMB(150); // the reserve is 200 MB
        Result result = new Result();
        GameCastMgr.getInstance().startRecord(rig.app, metadata(false, false), result);
        await("stop", () -> result.success != null);
        // A watcher stop reports through success, with the storage error code.
        assertEquals(GameCastError.NOT_ENOUGHT_STORAGE, result.success.errCode);
    }

    @Test
    public void timeWatcherStopsAfterTheLimit() throws Exception {
        ICallback.GCMetadata m = metadata(false, false);
        m.timeLimit = 0;
        Result result = new Result();
        GameCastMgr.getInstance().startRecord(rig.app, m, result);
        await("recording", GameCastMgr::isRecording);
        // Real time has passed the limit of 0, but nothing is reported yet because the watcher
        // runs on the main looper, which has not advanced.
        Thread.sleep(1100);
        assertNull(result.success);
        // Advancing the main looper by one second lets the watcher's tick run and see the limit
        // passed.
        idle(Duration.ofSeconds(1)); // the watcher looks once a second
        await("stop", () -> result.success != null);
        assertEquals(GameCastError.TIME_LIMIT_REACHED, result.success.errCode);
    }

    @Test
    public void unsetSizeRecordsTheScreenAndAnUnopenableFileFailsTheStart() throws Exception {
        rig.freeSpaceMB(150); // the storage watcher ends the recording
        ICallback.GCMetadata unset = metadata(false, false);
        // A null size makes the recorder take the screen's own size. The storage watcher then ends
        // the recording, which proves it started.
        unset.screenSize = null;
        Result screen = new Result();
        GameCastMgr.getInstance().startRecord(rig.app, unset, screen);
        await("stop", () -> screen.success != null);
        assertEquals(GameCastError.NOT_ENOUGHT_STORAGE, screen.success.errCode);

        ICallback.GCMetadata m = metadata(false, false);
        // The subfolders do not exist, so the output file cannot be opened and the start fails
        // with the media-record error.
        m.dstFileName = new File(Define.GAMECAST_VIDEO_STRORAGE_FOLDER, "gone/away/GameRecorder_rule.mp4").getPath();
        Result file = new Result();
        GameCastMgr.getInstance().startRecord(rig.app, m, file);
        await("refused", () -> file.fail != null);
        assertEquals(GameCastError.LOLLIPOP_MEDIA_RECORD_ERROR, file.fail.errCode);
        assertFalse(GameCastMgr.isRecording());
    }

    @Test
    public void ringingCallStopsATooShortRecordingWhichFailsWithItsToast() throws Exception {
        // showButton returns the button, so the tap asks for consent at once and the consent
        // starts the recording.
        tap(rig.showButton());
        FloatingRig.giveConsent();
        assertTrue(GameCastMgr.isRecording());
        TelephonyManager telephony = (TelephonyManager) rig.app.getSystemService(Context.TELEPHONY_SERVICE);
        // A ringing call stops the recording before its 2-second minimum, and that counts as a
        // failure with the not-enough-time toast.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING, "0123");
        await("toast", () -> ShadowToast.showedToast(rig.app.getString(R.string.toast_record_fail_not_enought_time)));
        assertFalse(GameCastMgr.isRecording());
    }

    @Test
    public void preRecordChecksRefuseWithTheirToasts() throws Exception {
        tap(rig.showButton());
        // Lowered only after the tap and before the consent, so the battery check refuses at the
        // moment consent arrives.
        rig.battery(5);
        FloatingRig.giveConsent();
        assertTrue(ShadowToast.showedToast(rig.app.getString(R.string.MIDS_GC_TPOP_UNABLE_TO_RECORD_LOW_BATTERY)));

        rig.battery(80);
        // Each step undoes the previous failing condition and sets the next one, so exactly one
        // check fails at a time. 300 MB is also the number formatted into the toast.
        rig.freeSpaceMB(300);
        refusedWith(String.format(rig.app.getString(R.string.MIDS_GC_TPOP_NOT_ENOUGH_DEVICE_MEMORY_TO_RECORD), 300));

        rig.freeSpaceMB(2048);
        // Without camera info, the check treats the camera as in use.
        ShadowCamera.clearCameraInfo();
        refusedWith(rig.app.getString(R.string.MIDS_GC_TPOP_UNABLE_TO_RECORD_CAMERA_IN_USE));

        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, front);
        TelephonyManager telephony = (TelephonyManager) rig.app.getSystemService(Context.TELEPHONY_SERVICE);
        // Restores the front camera first, so only the call in progress makes the check refuse.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_OFFHOOK, "0123");
        refusedWith(rig.app.getString(R.string.MIDS_GC_TPOP_UNABLE_TO_USE_DURING_CALLS));
    }

    /** Another app holds the microphone: the system cannot set up a recording from it. */
    @Implements(AudioRecord.class)
    public static class HeldMicrophone {
        /**
         * A positive minimum buffer size lets the AudioRecord constructor go on to native_setup.
         */
        @Implementation
        protected static int native_get_min_buff_size(int sampleRate, int channelCount, int audioFormat) {
            return 4096;
        }

        /**
         * Failing setup leaves the AudioRecord uninitialized, and the app reports that as a
         * microphone already in use.
         */
        @Implementation
        protected int native_setup(Object record, Object attributes, int[] sampleRate, int channelMask, int channelIndexMask,
                int audioFormat, int buffSizeInBytes, int[] session, Parcel attributionSource, long nativeRecord,
                int maxSharedAudioHistoryMs, int halInputFlags) {
            return AudioRecord.ERROR;
        }
    }

    @Test
    @Config(shadows = HeldMicrophone.class)
    public void heldMicrophoneRefusesWithItsToast() throws Exception {
        tap(rig.showButton());
        FloatingRig.giveConsent();
        assertEquals(rig.app.getString(R.string.MIDS_GC_TPOP_UNABLE_TO_RECORD_MICROPHONE_IN_USE), ShadowToast.getTextOfLatestToast());
        assertFalse(GameCastMgr.isRecording());
    }

    private void refusedWith(String toast) {
        // Without this pause the tap could land while the top menu is still hiding.
        idle(Duration.ofSeconds(1)); // the top menu's hide animation after the last tap
        tap(recordButton());
        // Each refusal shows its toast and leaves the recorder idle.
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
        assertFalse(GameCastMgr.isRecording());
    }

    /** The call-state listeners the device's telephony service holds. */
    private int callStateListeners() {
        TelephonyManager telephony = (TelephonyManager) rig.app.getSystemService(Context.TELEPHONY_SERVICE);
        // getListenersForFlags is reached by reflection on the telephony shadow. The count comes
        // from walking the returned Iterable.
        Iterable<?> listeners = ReflectionHelpers.callInstanceMethod(shadowOf(telephony), "getListenersForFlags",
                ClassParameter.from(int.class, PhoneStateListener.LISTEN_CALL_STATE));
        int count = 0;
        for (Object listener : listeners) {
            count++;
        }
        return count;
    }

    @Test
    public void phoneStateBroadcastsKeepOneCallListenerPerServiceUntilItEnds() {
        rig.showButton();
        int before = callStateListeners();
        // Two identical broadcasts must not add a listener each: the count rises by one per
        // service, not per broadcast.
        for (int i = 0; i < 2; i++) {
            rig.app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                    .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_IDLE));
            idle(Duration.ofMillis(10));
        }
        assertEquals(before + 2, callStateListeners()); // the detector's and the button service's
        // Ending the button service removes only its own listener; the detector's stays.
        rig.gameLeavesFront();                           // the button service ends
        assertEquals(before + 1, callStateListeners());
    }

    @Test
    public void bluetoothHeadsetCheckAfterTheButtonClosedDoesNothing() throws Exception {
        tap(rig.showButton());
        FloatingRig.giveConsent();
        assertTrue(GameCastMgr.isRecording());
        idle(Duration.ofSeconds(4)); // start animation
        rig.app.sendBroadcast(new Intent(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED)
                .putExtra(BluetoothHeadset.EXTRA_STATE, BluetoothHeadset.STATE_CONNECTED));
        idle(Duration.ofMillis(10));
        // The button closes before the check that runs 2.5 s after the headset connects. That
        // check must then do nothing, and the recording still stops once the button is gone.
        rig.gameLeavesFront();       // the button closes before the check 2.5 s after the headset
        idle(Duration.ofSeconds(2));
        await("stopped", () -> !GameCastMgr.isRecording());
    }

    @Test
    public void gameNoLongerRecordableWhenTheRecordingStartsRecordsNothing() {
        // Saved first, so the test can check that the handler is unchanged after the failed start.
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        tap(rig.showButton());
        GamesAllowData game = new GamesAllowData();
        game.setGame_seq(1);
        // Only game_seq is set, since that alone identifies the allow row to delete.
        GameCastDBManager.deleteAllowGameData(rig.app, game); // a reload of the allow list drops it
        // the game lists built afresh from it (refreshGameLists keeps the filtered list it made)
        ReflectionHelpers.setStaticField(GamePackageManager.class, "_instance", null);
        // The consent arrives for a game no longer allowed: the button closes, nothing records,
        // and the crash handler stays as it was.
        FloatingRig.giveConsent();
        assertNull(recordButton());
        assertFalse(GameCastMgr.isRecording());
        assertSame(handler, Thread.getDefaultUncaughtExceptionHandler());
    }

    @Test
    public void screenLockedBeforeAnyRecordingKeepsTheCrashHandler() {
        Thread.UncaughtExceptionHandler platform = Thread.getDefaultUncaughtExceptionHandler();
        Thread.UncaughtExceptionHandler handler = (thread, e) -> { };
        // Installed in place of the platform's handler; it must still be the default handler after
        // the screen locks and the button closes.
        Thread.setDefaultUncaughtExceptionHandler(handler); // Android always sets one
        try {
            rig.showButton();
            rig.app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
            idle(Duration.ofMillis(10));
            rig.gameLeavesFront(); // the button closes
            assertSame(handler, Thread.getDefaultUncaughtExceptionHandler());
        } finally {
            // Restores the handler that was there before, so later tests see it.
            Thread.setDefaultUncaughtExceptionHandler(platform);
        }
    }
}
