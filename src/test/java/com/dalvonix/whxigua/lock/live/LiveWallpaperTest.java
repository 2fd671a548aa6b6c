/*
 * Tests the live-wallpaper path end to end. LiveLauncher copies a given picture to
 * files/lock.wallpaper and asks the system to change the live wallpaper. LockLiveWallpaper
 * registers LockLiveReceiver and draws that file through its engine, redrawing on a one-second
 * tick and on some screen broadcasts. The receiver copies new pictures, records the broadcasts it
 * handles in shared preferences, and starts the launcher when asked for settings. Helpers write
 * solid-color pictures, sample the engine's drawing and count draw log lines, so tests compare
 * colors and draw counts before and after each event.
 */
package com.dalvonix.whxigua.lock.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;
import android.widget.ImageView;

import com.dalvonix.whxigua.whxiguaApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LiveWallpaperTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The copy the launcher writes and the engine reads; tests that draw write it themselves
     * first.
     */
    private final File lockFile = new File(app.getFilesDir(), "lock.wallpaper");

    /**
     * Writes a 4x4 bitmap filled with one color as a PNG and returns its path. PNG is lossless, so
     * decoding it gives back exactly that color; LockWallpaperTest reuses this helper.
     */
    public static String picture(File file, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    private static int drawn(LockLiveWallpaper.LoveEngine engine) {
        // The canvas is 320x470, and the pixel read is its far corner at (319, 469). A 4x4 picture
        // drawn at its own size would leave that corner transparent, so seeing the picture's color
        // there shows the engine scaled it across the whole screen.
        Bitmap screen = Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888);
        engine.drawBitmap(new Canvas(screen));
        return screen.getPixel(319, 469);
    }

    /**
     * Counts "start draw wallpaper" debug lines logged under the AFLog tag, which ShadowLog keeps
     * for the whole test. Callers compare counts taken before and after an event rather than
     * absolute values.
     */
    private static long draws() {
        return ShadowLog.getLogsForTag("AFLog").stream()
                .filter(log -> log.msg.startsWith("start draw wallpaper")).count();
    }

    private SharedPreferences prefs() {
        return app.getSharedPreferences(LockLiveWallpaper.SHARED_PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Calls onCreate with the engine's own surface holder, which a wallpaper host would otherwise
     * do, so the engine is set up before a test draws with it.
     */
    private LockLiveWallpaper.LoveEngine engine(LockLiveWallpaper service) {
        LockLiveWallpaper.LoveEngine engine = (LockLiveWallpaper.LoveEngine) service.onCreateEngine();
        engine.onCreate(engine.getSurfaceHolder());
        return engine;
    }

    private void broadcast(Intent intent) {
        app.sendBroadcast(intent);
        // sendBroadcast only queues delivery; idling the main looper runs the receiver before the
        // test asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void appIsCreatedFromTheManifest() {
        // The manifest's application class is the one instantiated, and its onCreate has stored
        // this same object.
        assertTrue(app instanceof whxiguaApp);
        assertSame(app, whxiguaApp.getInstance());
    }

    @Test
    public void launcherCopiesThePictureAndOpensTheLiveWallpaperChanger() throws Exception {
        Intent change = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
        // Registers an activity for ACTION_CHANGE_LIVE_WALLPAPER so the launcher's request
        // resolves and is recorded.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(new ComponentName("system", "Changer"));
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(new ComponentName("system", "Changer"),
                new IntentFilter(change.getAction()));
        String path = picture(new File(app.getCacheDir(), "p.png"), Color.RED);

        // Only create() runs, so the copy, the toast and the start of the changer all happen in
        // onCreate.
        LiveLauncher launcher = Robolectric.buildActivity(LiveLauncher.class,
                new Intent(app, LiveLauncher.class).putExtra("wallpaper", path)).create().get();

        // Equal lengths show the picture was copied to the launcher's fixed file name.
        assertEquals(new File(path).length(), lockFile.length());
        assertEquals("set live wallpaper", ShadowToast.getTextOfLatestToast());
        Intent sent = shadowOf(launcher).getNextStartedActivity();
        assertEquals(change.getAction(), sent.getAction());
        assertEquals(new ComponentName(app, LockLiveWallpaper.class),
                sent.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));
        // The launcher finishes itself right after handing off to the system changer.
        assertTrue(launcher.isFinishing());
    }

    @Test
    public void launcherWithoutPictureFinishes() {
        // Without a wallpaper extra the launcher finishes in onCreate and copies nothing.
        ActivityController<LiveLauncher> launcher = Robolectric.buildActivity(LiveLauncher.class).create();

        assertTrue(launcher.get().isFinishing());
        assertFalse(lockFile.exists());
    }

    @Test
    public void liveWallpaperIsDeclaredWithItsSettings() throws Exception {
        // Takes the first service answering WallpaperService.SERVICE_INTERFACE, with its metadata.
        // WallpaperInfo parses that metadata, so the settings activity it reports comes from the
        // declared wallpaper XML.
        ResolveInfo info = app.getPackageManager().queryIntentServices(
                new Intent(WallpaperService.SERVICE_INTERFACE), PackageManager.GET_META_DATA).get(0);

        assertEquals(LockLiveSetting.class.getName(), new WallpaperInfo(app, info).getSettingsActivity());
    }

    @Test
    public void wallpaperRegistersDrawsEachSecondAndUnregisters() throws Exception {
        picture(lockFile, Color.RED);
        ServiceController<LockLiveWallpaper> service = Robolectric.buildService(LockLiveWallpaper.class).create();
        // Creating the service registers exactly one receiver for the change message.
        assertEquals(1, shadowOf(app).getReceiversForIntent(new Intent(LockLiveReceiver.MSG_CHANGE_whxigua)).size());
        LockLiveWallpaper.LoveEngine engine = engine(service.get());

        // Right after onCreate the engine already draws the red file.
        assertEquals(Color.RED, drawn(engine));
        engine.onVisibilityChanged(true);
        long shown = draws();
        // Advancing the looper clock by one second fires exactly one scheduled redraw once the
        // engine is visible.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(shown + 1, draws());

        service.destroy();
        // No receiver for SCREEN_ON remains after destroy, so the service's receiver was
        // unregistered.
        assertTrue(shadowOf(app).getReceiversForIntent(new Intent(Intent.ACTION_SCREEN_ON)).isEmpty());
    }

    @Test
    public void changeMessageCopiesThePictureAndTheEngineRedraws() throws Exception {
        picture(lockFile, Color.RED);
        LockLiveWallpaper.LoveEngine engine = engine(Robolectric.setupService(LockLiveWallpaper.class));
        String path = picture(new File(app.getCacheDir(), "new.png"), Color.BLUE);

        // With a file extra, the receiver copies that picture over lockFile, records the message
        // key, and the engine's next draw is blue.
        broadcast(new Intent(LockLiveReceiver.MSG_CHANGE_whxigua).putExtra("file", path));

        assertTrue(prefs().contains(LockLiveReceiver.MSG_CHANGE_whxigua));
        assertEquals(Color.BLUE, drawn(engine));
    }

    @Test
    public void changeMessageWithoutFileChangesNothing() throws Exception {
        picture(lockFile, Color.RED);
        LockLiveWallpaper.LoveEngine engine = engine(Robolectric.setupService(LockLiveWallpaper.class));

        // Without a file extra, nothing is recorded and the engine keeps drawing the old red
        // picture.
        broadcast(new Intent(LockLiveReceiver.MSG_CHANGE_whxigua));

        assertFalse(prefs().contains(LockLiveReceiver.MSG_CHANGE_whxigua));
        assertEquals(Color.RED, drawn(engine));
    }

    @Test
    public void screenEventsAreStampedAndRedrawOnScreenOffAndUserPresent() {
        engine(Robolectric.setupService(LockLiveWallpaper.class));
        long before = draws();

        broadcast(new Intent(Intent.ACTION_SCREEN_ON));
        // SCREEN_ON alone triggers no draw, while SCREEN_OFF and USER_PRESENT add one draw each,
        // hence before + 2.
        assertEquals(before, draws());
        broadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        broadcast(new Intent(Intent.ACTION_USER_PRESENT));

        assertEquals(before + 2, draws());
        for (String action : new String[] {Intent.ACTION_SCREEN_ON, Intent.ACTION_SCREEN_OFF, Intent.ACTION_USER_PRESENT}) {
            // Each of the three actions is stored under its own name as a long greater than zero,
            // including SCREEN_ON, which did not draw.
            assertTrue(action, prefs().getLong(action, 0) > 0);
        }
    }

    @Test
    public void settingsMessageStartsTheLauncher() {
        broadcast(new Intent(LockLiveReceiver.MSG_CHANGE_SETTINGS));

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(LiveLauncher.class.getName(), started.getComponent().getClassName());
        // The launcher is started from the application context rather than an Activity, which
        // Android only allows with FLAG_ACTIVITY_NEW_TASK set.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void settingsScreenShowsAFullScreenImage() {
        LockLiveSetting setting = Robolectric.setupActivity(LockLiveSetting.class);

        // The settings screen's content view holds the image as its first child, with center-crop
        // scaling and both dimensions set to MATCH_PARENT.
        ImageView image = (ImageView) ((android.view.ViewGroup) setting.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(ImageView.ScaleType.CENTER_CROP, image.getScaleType());
        assertEquals(android.view.ViewGroup.LayoutParams.MATCH_PARENT, image.getLayoutParams().width);
        assertEquals(android.view.ViewGroup.LayoutParams.MATCH_PARENT, image.getLayoutParams().height);
    }
}
