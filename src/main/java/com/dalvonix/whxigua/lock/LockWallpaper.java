/*
 * Writes a picture file to the lock screen through WallpaperManager.setStream with FLAG_LOCK, and
 * tells callers whether they must crop first or run on the main thread; subclasses can override
 * all three answers.
 */
package com.dalvonix.whxigua.lock;

import android.app.WallpaperManager;
import android.content.Context;

import java.io.FileInputStream;
import java.io.IOException;

/**
 * Sets the lock-screen wallpaper; the vendor classes override what their phones do otherwise.
 */
public class LockWallpaper {

	protected Context mContext;

	public LockWallpaper(Context context) {
		mContext = context;
	}

	public boolean setLockWallpaper(String file, boolean isOpenCrop) {
		try (FileInputStream stream = new FileInputStream(file)) {
			// A null crop hint passes the whole image. Any IOException, including
			// FileNotFoundException for a missing path, makes the method return false.
			WallpaperManager.getInstance(mContext).setStream(stream, null, true, WallpaperManager.FLAG_LOCK);
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	public boolean isRequestMainThread(boolean isOpenCrop) {
		return false;
	}

	public boolean isRequestCrop(boolean isOpenCrop) {
		return isOpenCrop;
	}
}
