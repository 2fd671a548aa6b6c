/*
 * Declares a LockWallpaper subclass that only passes its context to the parent constructor.
 */
package com.dalvonix.whxigua.lock;

import android.content.Context;

/**
 * 锤子手机壁纸修改类
 */
public class LockWallpaperSmartisan extends LockWallpaper{
	public LockWallpaperSmartisan(Context context) {
		super(context);
	}
}
