/*
 * Activity that copies the image named by the "wallpaper" extra into private storage as
 * lock.wallpaper and then asks the system to pick LockLiveWallpaper as the live wallpaper. It
 * closes itself once a request has been started.
 */
package com.dalvonix.whxigua.lock.live;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.Toast;

import com.androidfuture.tools.FileUtils;

import java.io.File;

public class LiveLauncher extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        WallpaperManager wpm = WallpaperManager.getInstance(this);
        wpm.getWallpaperInfo();

        String wallpaperStr = getIntent().getStringExtra("wallpaper");
        // LockLiveWallpaper's engine loads the image from this same path.
        String wallpaperDst = getFilesDir() + File.separator + "lock.wallpaper";
        try {
            // If the copy fails, the activity closes without touching the wallpaper.
            FileUtils.copyFile(wallpaperStr, wallpaperDst, true);
        } catch (Exception e) {
            e.printStackTrace();
            finish();
            return;
        }

        try {
            PackageManager pm = getPackageManager();
            if (pm != null) {
                    // Targets the live-wallpaper preview at LockLiveWallpaper directly.
                    Intent intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER)
                            .putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, new ComponentName(LiveLauncher.this, LockLiveWallpaper.class));
                    // Resolves before starting the activity, so an absent handler leads to the
                    // fallback instead of an exception.
                    boolean exist = (pm.resolveActivity(intent, 0) != null);
                    if (exist) {
                        Toast.makeText(this, "set live wallpaper", Toast.LENGTH_LONG).show();
                        startActivity(intent);
                        finish();
                    } else {
                        // Fallback: opens the generic live wallpaper chooser, where the user must
                        // select the wallpaper by hand.
                        Intent intent1 = new Intent(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
                        exist = (pm.resolveActivity(intent1, 0) != null);
                        if (exist) {
                            startActivity(intent1);
                            finish();
                        }
                    }
            } else {
                finish();
            }
        } catch (ActivityNotFoundException activityException) {
            activityException.printStackTrace();
            return;
        }
    }
}
