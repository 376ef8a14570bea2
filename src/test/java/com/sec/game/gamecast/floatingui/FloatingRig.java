/*
 * Builds a simulated phone for the floating-UI tests: it resets process-wide singletons, then sets
 * permissions, storage, battery, camera, microphone, an installed and allowed game, running
 * processes and free memory through Robolectric shadows. Tests call the constructor, then
 * device(), then helpers such as startDetector, gameToFront or showButton that move the game in
 * and out of the front and advance the main looper. Static helpers find the shown windows through
 * the shadow window manager, send raw touches, answer the screen-capture consent with a proxied
 * projection binder, and wait in real time for recorder threads. release undoes the JVM-wide
 * properties and compat overrides that the constructor set.
 */
package com.sec.game.gamecast.floatingui;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Application;
import android.compat.Compatibility;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.media.AudioRecord;
import android.media.MediaFormat;
import android.media.projection.IMediaProjection;
import android.os.BatteryManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.ixdeno.gamecast.GameCast;
import com.ixdeno.gamecast.MovieMetaParser;
import com.ixdeno.gamecastlib.GameCastMgr;
import com.ixdeno.gamecastlib.mediaprojection.MediaProjectionGetter;
import com.sec.game.gamecast.common.controller.GameCastDBManager;
import com.sec.game.gamecast.common.controller.GamePackageManager;
import com.sec.game.gamecast.common.controller.network.data.GamesAllowData;
import com.sec.game.gamecast.common.utility.BitmapFileCache;
import com.sec.game.gamecast.floatingui.animation.BoostAnimation;
import com.sec.game.gamecast.floatingui.view.activity.Permission;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.Callable;

/**
 * The device of the floating-UI tests, set through Robolectric's own means: an installed,
 * allowed game, granted permissions, free space, battery, a front camera and the running
 * processes; then the app's detector service as GamelistActivity starts it, and the system's
 * screen-capture consent.
 */
class FloatingRig {
    /** A phone screen of 1080x1920 px, on which the recording resolutions fit. */
    static final String SCREEN = "w360dp-h640dp-xxhdpi";
    /**
     * The game package that device() installs and puts on the allow list. Tests compare intent
     * extras and database rows against it.
     */
    static final String GAME = "com.example.racinggame";
    static final String GAME_TITLE = "Racing Game";
    static final int APP_PID = 1000;
    static final int GAME_PID = 2000;
    /**
     * Listed as a cached process, which makes it the candidate the booster kills.
     */
    static final String CHAT = "com.example.chat";
    static final int CHAT_PID = 3000;

    /**
     * Shared application of the current Robolectric test; every shadow set up below is installed
     * on it.
     */
    final Application app = RuntimeEnvironment.getApplication();
    final ActivityManager activityManager = (ActivityManager) app.getSystemService(Application.ACTIVITY_SERVICE);
    /**
     * Set only by startDetector; null until a test starts the service.
     */
    AlwaysPlayAppDetectorService detector;

    FloatingRig() {
        // Process-wide singletons (holding the last test's Context or database) outlive a
        // Robolectric test; each test starts as a fresh process would.
        for (Class<?> c : new Class<?>[] {GameCast.class, GameCastMgr.class, BitmapFileCache.class,
                MovieMetaParser.class, BoosterMgr.class, BoostAnimation.class, ProcessTopMonitor.class}) {
            // Each of these classes keeps its singleton in a static field named mInstance.
            // Clearing it makes the next getInstance build one for this test's Context.
            ReflectionHelpers.setStaticField(c, "mInstance", null);
        }
        // Cleared before device() calls getInstance, so the game lists are built from this test's
        // database.
        ReflectionHelpers.setStaticField(GamePackageManager.class, "_instance", null);
        ReflectionHelpers.setStaticField(ReflectionHelpers.loadClass(getClass().getClassLoader(),
                "com.sec.game.gamecast.common.database.DBHelper"), "mTelematicsDBHelper", null);
        // A recording flag left true by an earlier test would make the record button think a
        // recording is already running.
        ReflectionHelpers.setStaticField(GameCastMgr.class, "mIsRecording", false);
        // Resets the stored consent result to cancelled, so no projection is carried over from an
        // earlier test.
        MediaProjectionGetter.setScreenCaptureResult(Activity.RESULT_CANCELED, null);
        // AlwaysFloatingUiService is bound, and so created, the way Android does it.
        System.setProperty("robolectric.bindRealServices", "true");
        // Makes Robolectric's window manager lay out floating windows at the size the app asks
        // for. The touch coordinates in dragOnto depend on those sizes.
        System.setProperty("robolectric.windowManager.useRequestedSize", "true");
        // Robolectric enables every compat change; Android gates the projection callback rule by
        // targetSdk 34 and this app targets 25.
        Compatibility.setOverrides(new Compatibility.ChangeConfig(Collections.emptySet(),
                Collections.singleton(269849258L /* MediaProjection.MEDIA_PROJECTION_REQUIRES_CALLBACK */)));
    }

    /**
     * Has to run after every test: the properties and compat overrides are JVM-wide, not per test.
     */
    void release() {
        System.clearProperty("robolectric.bindRealServices");
        System.clearProperty("robolectric.windowManager.useRequestedSize");
        Compatibility.clearOverrides();
    }

    /** A device ready to record: every check of the record button passes. */
    FloatingRig device() {
        // the permissions GameCastUtil.checkPermission asks for; and the detector's receiver takes
        // broadcasts only from holders of "permission.ALLOW_BROADCAST", which the system (sender of
        // the battery broadcast) is: Robolectric checks it on the app itself
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, "android.permission.ACCESS_SURFACE_FLINGER",
                Manifest.permission.READ_PHONE_STATE, "permission.ALLOW_BROADCAST");
        // 2048 MB is above every storage reserve the record checks use. Tests lower it later to
        // trigger the refusals.
        freeSpaceMB(2048);
        battery(80);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        // Camera id 0 as a front camera; the record checks refuse when no camera info is
        // registered.
        ShadowCamera.addCameraInfo(0, front);
        ShadowAudioRecord.setSource(microphone());
        // the AAC encoder takes a quarter second of 48 kHz audio per buffer (Robolectric's
        // AudioRecord minimum buffer size)
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_AUDIO_AAC,
                new ShadowMediaCodec.CodecConfig(32 * 1024, 32 * 1024, (in, out) -> out.put(in)));

        // A minimal PackageInfo with a label, so the app can read the game's title from the
        // package manager.
        PackageInfo game = new PackageInfo();
        game.packageName = GAME;
        game.applicationInfo = new ApplicationInfo();
        game.applicationInfo.packageName = GAME;
        game.applicationInfo.nonLocalizedLabel = GAME_TITLE;
        shadowOf(app.getPackageManager()).installPackage(game);
        Bitmap icon = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
        shadowOf(app.getPackageManager()).setApplicationIcon(GAME, new BitmapDrawable(app.getResources(), icon));
        // the allow list as the game list stores it after loading it from the server
        GamesAllowData allowed = new GamesAllowData();
        allowed.setGame_seq(1);
        allowed.setGame_name(GAME_TITLE);
        allowed.setPkg_name(GAME);
        allowed.setStatus("I");
        GameCastDBManager.insertAllowGameBulk(app, Collections.singletonList(allowed), 1);
        // Has to follow the database insert: the lists are built from the allow table at the
        // moment of this call.
        GamePackageManager.getInstance(app).refreshGameLists();

        // This app starts in front and the game behind it, so no record button shows until
        // gameToFront.
        processes(RunningAppProcessInfo.IMPORTANCE_FOREGROUND, RunningAppProcessInfo.IMPORTANCE_BACKGROUND);
        availableMemoryMB(2048);
        return this;
    }

    void availableMemoryMB(long mb) {
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // mb is a long, so the product does not overflow: 200 gives 209715200 bytes.
        memory.availMem = mb * 1024 * 1024;
        shadowOf(activityManager).setMemoryInfo(memory);
    }

    /**
     * A microphone that delivers its buffers in real time, as a device's does; once its reading
     * thread is interrupted it fails its reads, as a stopped device's does, instead of spinning.
     */
    static ShadowAudioRecord.AudioRecordSource microphone() {
        // Every read first sleeps 20 ms, which paces the recorder's reading loop like real audio.
        return new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInDirectBuffer(ByteBuffer buffer, int sizeInBytes, boolean isBlocking) {
                return pause() ? ShadowAudioRecord.AudioRecordSource.super.readInDirectBuffer(buffer, sizeInBytes, isBlocking)
                        : AudioRecord.ERROR_INVALID_OPERATION;
            }

            @Override
            public int readInShortArray(short[] data, int offset, int sizeInShorts, boolean isBlocking) {
                // Reports a full read without writing into data, so the samples are whatever the
                // array already holds.
                return pause() ? sizeInShorts : AudioRecord.ERROR_INVALID_OPERATION;
            }
        };
    }

    private static boolean pause() {
        try {
            // If the thread is interrupted here, the catch sets the interrupt flag again, so the
            // reader's own loop can still see it after the failed read.
            Thread.sleep(20);
            return true;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return false;
        }
    }

    void freeSpaceMB(int mb) {
        // ShadowStatFs blocks are 4096 bytes, so 256 blocks make one MB: 2048 MB registers 524288
        // total, free and available blocks.
        ShadowStatFs.registerStats("/", mb * 256, mb * 256, mb * 256);
    }

    void battery(int level) {
        // Sent sticky, so a receiver registered later still gets the last level at once. The level
        // is out of a scale of 100.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, 100));
    }

    /** The running app processes: this app, the game and a chat app in the background. */
    void processes(int appImportance, int gameImportance) {
        // The list is replaced, not merged: every call has to restate all three processes. The
        // chat app is always cached.
        shadowOf(activityManager).setProcesses(Arrays.asList(
                process(APP_PID, app.getPackageName(), appImportance), process(GAME_PID, GAME, gameImportance),
                process(CHAT_PID, CHAT, RunningAppProcessInfo.IMPORTANCE_CACHED)));
    }

    private static RunningAppProcessInfo process(int pid, String name, int importance) {
        // The process name doubles as its only package, which is how the code matches a process to
        // a game.
        RunningAppProcessInfo info = new RunningAppProcessInfo(name, pid, new String[] {name});
        info.importance = importance;
        return info;
    }

    /** The detector service, started as GamelistActivity starts it. */
    AlwaysPlayAppDetectorService startDetector() {
        ServiceController<AlwaysPlayAppDetectorService> controller =
                Robolectric.buildService(AlwaysPlayAppDetectorService.class, new Intent(app, AlwaysPlayAppDetectorService.class));
        // startCommand with flags 0 and start id 1 runs onStartCommand the way a startService call
        // would.
        detector = controller.create().startCommand(0, 1).get();
        // binding it later (the consent screen does) reaches this running instance
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, AlwaysPlayAppDetectorService.class),
                new ComponentName(app, AlwaysPlayAppDetectorService.class), detector.onBind(null));
        // Lets the work the service posted during creation run before the test goes on.
        idle(Duration.ofMillis(100));
        return detector;
    }

    /** The game comes to the front; the detector polls once a second. */
    void gameToFront() {
        processes(RunningAppProcessInfo.IMPORTANCE_BACKGROUND, RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
        // 1100 ms is just over one poll interval, so at least one poll sees the new importances.
        idle(Duration.ofMillis(1100));
    }

    /** The game leaves the front for this app. */
    void gameLeavesFront() {
        processes(RunningAppProcessInfo.IMPORTANCE_FOREGROUND, RunningAppProcessInfo.IMPORTANCE_BACKGROUND);
        idle(Duration.ofMillis(1100));
    }

    /** The detector running, the game in front and the record button past its intro. */
    View showButton() {
        startDetector();
        gameToFront();
        // Five more seconds of simulated time run the button's intro, after which it takes
        // touches.
        idle(Duration.ofSeconds(5));
        return recordButton();
    }

    /** Drags the record button over the top-menu item of this id and lets it go there. */
    static void dragOnto(int menuItemId) {
        View button = recordButton();
        // Raw screen coordinates: the button window moves with the finger, so each later point is
        // an offset from this one.
        float x = 300, y = 300;
        touch(button, MotionEvent.ACTION_DOWN, x, y);
        x += 40;
        touch(button, MotionEvent.ACTION_MOVE, x, y); // the top menu slides in
        idle(Duration.ofSeconds(1));
        // Both centers are measured after the menu has slid in. The last move shifts the finger by
        // their difference, so the record view's center ends on the item. For example, item (540,
        // 120) and record view (350, 310) put the finger at x = 340 + 190 = 530 and y = 300 − 190
        // = 110.
        int[] item = center(window(menuItemId).findViewById(menuItemId));
        int[] rec = center(button.findViewById(R.id.rec_record_view));
        x += item[0] - rec[0];
        y += item[1] - rec[1];
        touch(button, MotionEvent.ACTION_MOVE, x, y);
        idle(Duration.ofMillis(100));
        touch(button, MotionEvent.ACTION_UP, x, y);
    }

    static int[] center(View v) {
        int[] loc = new int[2];
        v.getLocationOnScreen(loc);
        // Center in screen pixels: the on-screen origin plus half the width and height, rounded
        // down by integer division.
        return new int[] {loc[0] + v.getWidth() / 2, loc[1] + v.getHeight() / 2};
    }

    static void idle(Duration duration) {
        // Runs main-looper tasks due within this span of simulated time; it does not wait in real
        // time.
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    /** The root of the floating record button window, or null while none is shown. */
    static View recordButton() {
        return window(R.id.rec_record_view);
    }

    /** The shown window holding the view of this id, or null. */
    static View window(int id) {
        WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        // Walks every view the shadow window manager holds and returns the first root that has the
        // id and is still attached.
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
            if (v.findViewById(id) != null && v.isAttachedToWindow()) {
                return v;
            }
        }
        return null;
    }

    static void touch(View v, int action, float rawX, float rawY) {
        long t = SystemClock.uptimeMillis();
        // The raw point is the event's own x and y, with down time equal to event time and no meta
        // state.
        MotionEvent e = MotionEvent.obtain(t, t, action, rawX, rawY, 0);
        v.dispatchTouchEvent(e);
        // Recycled after dispatch, so the receiving view must not keep the event.
        e.recycle();
    }

    static void tap(View v) {
        // Down and up at the same point with no simulated time between them, which views take as a
        // click.
        touch(v, MotionEvent.ACTION_DOWN, 10, 10);
        touch(v, MotionEvent.ACTION_UP, 10, 10);
    }

    /**
     * The system's answer on the consent screen the app opened: a projection grant. Robolectric
     * has no media projection service, so the grant is a binder of IMediaProjection here.
     */
    static void giveConsent() {
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Fails loudly unless the most recent started activity is the Permission screen. A null
        // component would fail this check as well.
        if (started == null || !Permission.class.getName().equals(started.getComponent().getClassName())) {
            throw new AssertionError("no consent screen started: " + started);
        }
        // setup() takes the screen through create, start and resume; the brief idle then lets it
        // post its own request for the system prompt.
        ActivityController<Permission> controller = Robolectric.buildActivity(Permission.class, started).setup();
        idle(Duration.ofMillis(10));
        ShadowActivity screen = shadowOf(controller.get());
        // The projection prompt the screen asked for. It is answered with RESULT_OK and the grant
        // under the extra key the projection manager reads.
        ShadowActivity.IntentForResult prompt = screen.getNextStartedActivityForResult();
        Intent grant = new Intent();
        Bundle extras = new Bundle();
        extras.putBinder("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", projectionGrant());
        grant.putExtras(extras);
        screen.receiveResult(prompt.intent, Activity.RESULT_OK, grant);
    }

    private static IBinder projectionGrant() {
        Binder binder = new Binder();
        // A dynamic proxy stands in for the projection. asBinder returns the same binder that
        // carries it, so the interface lookup and asBinder stay consistent.
        IMediaProjection projection = (IMediaProjection) Proxy.newProxyInstance(IMediaProjection.class.getClassLoader(),
                new Class<?>[] {IMediaProjection.class}, (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "asBinder": return binder;
                        // Returns the caller's own display flags unchanged.
                        case "applyVirtualDisplayFlags": return args[0];
                        case "isValid": case "canProjectVideo": return true;
                        // Identity-based hashCode and equals, so the proxy can serve as a key or
                        // be compared without ending up in the default branch.
                        case "hashCode": return System.identityHashCode(proxy);
                        case "equals": return proxy == args[0];
                        default:
                            Class<?> type = method.getReturnType();
                            // Any other method returns false, -1 or null by its return type, which
                            // makes unknown queries answer in the negative.
                            return type == boolean.class ? false : type == int.class ? -1 : null;
                    }
                });
        binder.attachInterface(projection, "android.media.projection.IMediaProjection");
        return binder;
    }

    /** Waits in real time (the recorder runs on its own threads) until the condition holds. */
    static void await(String what, Callable<Boolean> condition) throws Exception {
        // The 30-second limit is wall-clock time, since the recorder's threads do not follow
        // Robolectric's simulated clock.
        long end = System.currentTimeMillis() + 30000;
        // The condition is checked before the deadline, so a condition already true returns at
        // once even after a long call.
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(20);
            // Each round runs the main looper's pending tasks, so callbacks the recorder threads
            // posted there get delivered.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
