/*
 * Checks the vendor subclasses of LockWallpaper under Robolectric. It covers which Build values
 * and bindable theme-service actions let the factory methods return an instance, and that a file
 * name reaches a bound theme-service binder. It also checks that one subclass only launches a
 * gallery chooser and that another writes the lock wallpaper through WallpaperManager. Tests
 * change Build and package-manager state through shadows, which Robolectric resets before each
 * test.
 */
package com.dalvonix.whxigua.lock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;

import com.dalvonix.whxigua.lock.live.LiveWallpaperTest;

import miui.content.res.ThemeService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowBuild;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The context shadow lets implicit service intents bind. Native graphics makes the decoded lock
 * bitmap hold real pixels that can be read back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowServiceIntentContextImpl.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LockWallpaperTest {

    /**
     * The gallery activity that the chooser's inner intent must target; the availability test also
     * installs it with an image filter.
     */
    private static final ComponentName GALLERY =
            new ComponentName("com.sec.android.gallery3d", "com.sec.android.gallery3d.app.whxigua");

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Robolectric delivers bindService connections through the main looper, so a call that waits
     * for a binding would block if made on the main thread. The worker thread makes the call while
     * this loop keeps idling the main looper, waiting at most 10 ms per join before idling again.
     */
    private static boolean setOffTheMainThread(LockWallpaper lock, String file) throws Exception {
        AtomicBoolean set = new AtomicBoolean();
        Thread caller = new Thread(() -> set.set(lock.setLockWallpaper(file, false)));
        caller.start();
        while (caller.isAlive()) {
            shadowOf(Looper.getMainLooper()).idle();
            caller.join(10);
        }
        // join has returned, so the worker's write is visible here; if the worker threw, the flag
        // is still false.
        return set.get();
    }

    @Test
    public void miuiHandsTheFileToTheThemeService() throws Exception {
        // Sets the brand the vendor checks look for, so Create returns an instance rather than
        // null.
        ShadowBuild.setBrand("Xiaomi");
        ThemeService service = new ThemeService();
        // Any bindService that resolves to this component gets this binder, so the test can read
        // the file name that it stores.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName("com.miui", "Theme"), service);

        assertTrue(setOffTheMainThread(LockWallpaperMiui.Create(app), "/sdcard/lock.jpg"));
        assertEquals("/sdcard/lock.jpg", service.lockWallpaper);

        // found under its own interface's name, the service still gets its interface token
        shadowOf(app).declareActionUnbindable("com.miui.service.THEME");
        // The first service action is now unbindable, so Create must reach the same binder through
        // another action and still deliver the new path.
        assertTrue(setOffTheMainThread(LockWallpaperMiui.Create(app), "/sdcard/next.jpg"));
        assertEquals("/sdcard/next.jpg", service.lockWallpaper);

        // bound as IThemeManagerService, the stand-in refuses that interface's call
        shadowOf(app).declareActionUnbindable("miui.content.res.IThemeService");
        assertFalse(setOffTheMainThread(LockWallpaperMiui.Create(app), "/sdcard/refused.jpg"));
        // The refused call left the stored name at the previous path, and setLockWallpaper
        // reported false.
        assertEquals("/sdcard/next.jpg", service.lockWallpaper);
    }

    @Test
    public void miuiIsToldByBuildThenByTheThemeServices() {
        // With Robolectric's default Build values the vendor is not detected, and Create returns
        // null.
        assertFalse(LockWallpaperMiui.isMiUI());
        assertNull(LockWallpaperMiui.Create(app));

        // Once the model is set, isMiUI stays true with two of the three theme-service actions
        // unbindable and turns false only when the third is made unbindable as well.
        ShadowBuild.setModel("MI 2 miui");
        shadowOf(app).declareActionUnbindable("com.miui.service.THEME");
        shadowOf(app).declareActionUnbindable("miui.content.res.IThemeService");
        assertTrue(LockWallpaperMiui.isMiUI());
        shadowOf(app).declareActionUnbindable("miui.app.resourcebrowser.service.IThemeManagerService");
        assertFalse(LockWallpaperMiui.isMiUI());
    }

    @Test
    public void samsungHandsThePictureToItsGalleryThroughAChooser() {
        // Before the brand is set, Create returns null even though a Context is given.
        assertNull(LockWallpaperSamsung.Create(app));
        ShadowBuild.setBrand("samsung");
        // An Activity is used so the chooser it starts can be read back from its shadow.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        // True here means only that the chooser was started; nothing is written to
        // WallpaperManager.
        assertTrue(LockWallpaperSamsung.Create(activity).setLockWallpaper("/sdcard/lock.jpg", true));

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent attach = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        assertEquals(GALLERY, attach.getComponent());
        assertEquals(Uri.fromFile(new File("/sdcard/lock.jpg")), attach.getData());
    }

    @Test
    public void samsungGalleryIsAvailableOnlyWhereInstalled() throws Exception {
        assertFalse(LockWallpaperSamsung.isIntentAvailable(app));
        IntentFilter attach = new IntentFilter(Intent.ACTION_ATTACH_DATA);
        attach.addCategory(Intent.CATEGORY_DEFAULT);
        attach.addDataType("image/*");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(GALLERY);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(GALLERY, attach);
        assertTrue(LockWallpaperSamsung.isIntentAvailable(app));
    }

    @Test
    public void smartisanSetsTheLockScreenWallpaper() throws Exception {
        // A 4x4 solid-green PNG, so any pixel of the decoded lock bitmap should be green.
        String path = LiveWallpaperTest.picture(new File(app.getCacheDir(), "lock.png"), Color.GREEN);
        LockWallpaper smartisan = new LockWallpaperSmartisan(app);

        assertTrue(smartisan.setLockWallpaper(path, false));
        // The WallpaperManager shadow keeps a bitmap for each flag, so this reads only what was
        // set for FLAG_LOCK.
        Bitmap lock = shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_LOCK);
        assertNotNull(lock);
        assertEquals(Color.GREEN, lock.getPixel(0, 0));
        // A path with no file behind it makes setLockWallpaper return false.
        assertFalse(smartisan.setLockWallpaper(path + ".missing", false));
    }
}
