package com.dalvonix.whxigua.lock.live;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/**
 * The README's start command: launches the app as Android's launcher does, with the picture given as
 * -Dwallpaper=PATH, and prints what the app did. Not one of the tests (surefire runs it only by name).
 */
@RunWith(RobolectricTestRunner.class)
public class LiveStart {

    @Test
    public void start() {
        Application app = RuntimeEnvironment.getApplication();
        // the system's live-wallpaper changer is the host's part
        ComponentName changer = new ComponentName("com.android.wallpaper.livepicker", "LiveWallpaperChange");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(changer);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(changer,
                new IntentFilter(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER));

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
                .putExtra("wallpaper", System.getProperty("wallpaper"));
        LiveLauncher launcher = Robolectric.buildActivity(LiveLauncher.class, launch).setup().get();

        File copy = new File(app.getFilesDir(), "lock.wallpaper");
        System.out.println("picture " + System.getProperty("wallpaper") + " copied to " + copy + ": "
                + (copy.exists() ? copy.length() + " bytes" : "no"));
        System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        Intent sent = shadowOf(launcher).getNextStartedActivity();
        System.out.println("sent to the system: " + (sent == null ? "nothing"
                : sent + " for " + sent.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT)));
        System.out.println("LiveLauncher " + (launcher.isFinishing() ? "finished" : "stays open"));
    }
}
