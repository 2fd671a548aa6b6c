/*
 * Settings activity that shows a full-screen center-cropping ImageView. setWallpaper writes a file
 * to the system wallpaper through WallpaperManager.
 */
package com.dalvonix.whxigua.lock.live;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;

import java.io.File;
import java.io.FileInputStream;

/*
* 实现了配置界面
* */
@SuppressLint("DefaultLocale")
public class LockLiveSetting extends Activity {
    private static final int RESTORE_REQUEST_IMAGE = 0x2001;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No image is assigned to the view here.
        ImageView imageView = new ImageView(this);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        setContentView(imageView);
    }

    /**
     * Returns true only if the file exists and setStream completes; a missing file or any
     * exception gives false. The stream is closed in finally even when setStream throws.
     */
    boolean setWallpaper(File file) {
        try {
            if (file.exists()) {
                WallpaperManager manager = WallpaperManager.getInstance(this);
                FileInputStream fileStream = new FileInputStream(file);
                try {
                    manager.setStream(fileStream);
                } finally {
                    fileStream.close();
                }
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }
}
