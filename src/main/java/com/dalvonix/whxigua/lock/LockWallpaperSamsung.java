/*
 * Sets the lock-screen wallpaper on devices whose Build.BRAND matches the brand constant by
 * sending an ACTION_ATTACH_DATA intent for the image to a fixed gallery activity through a
 * chooser. The user finishes the change in that activity, and no cropping is requested from the
 * caller.
 */
package com.dalvonix.whxigua.lock;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import java.io.File;
import java.util.List;

/**
 * 三星手机壁纸锁屏修改类
 *
 */
public class LockWallpaperSamsung extends LockWallpaper{

	private static final String brand = "samsung";

	public LockWallpaperSamsung(Context context) {
		super(context);
	}

	public static LockWallpaperSamsung Create(Context context){
		LockWallpaperSamsung l = null;
		if(isSamsung()){
			l = new LockWallpaperSamsung(context);
		}
		return l;
	}

	/**
	 * Builds the same intent as setLockWallpaper, using a placeholder file in external storage,
	 * and returns true when at least one activity resolves with MATCH_DEFAULT_ONLY.
	 */
	public static boolean isIntentAvailable(Context context) {
	    final PackageManager packageManager = context.getPackageManager();
	    final Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
	    intent.setClassName("com.sec.android.gallery3d", "com.sec.android.gallery3d.app.whxigua");
	    intent.setDataAndType(Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "test.jpg")), "image/jpeg");
	    intent.putExtra("mimeType", "image/jpeg");
	    List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
	    return list.size() > 0;
	}

	public static boolean isSamsung() {
		return brand.equalsIgnoreCase(Build.BRAND);
    }

	/**
	 * True means the chooser was started, not that the wallpaper was applied; any exception, such
	 * as no matching activity, gives false.
	 */
	@Override
	public boolean setLockWallpaper(String file, boolean isOpenCrop) {
		boolean result = false;
		try {
			File f = new File(file);
			Uri uri = Uri.fromFile(f);
			Intent p = new Intent(Intent.ACTION_ATTACH_DATA);
			p.setClassName("com.sec.android.gallery3d", "com.sec.android.gallery3d.app.whxigua");
			p.setDataAndType(uri, "image/jpeg");
			p.putExtra("mimeType", "image/jpeg");
			// NEW_TASK is required when mContext is not an Activity.
			p.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		    p.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
			mContext.startActivity(Intent.createChooser(p, "设置锁屏"));
			result = true;
		}
		catch(Exception e){
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * The main thread is required only when cropping is asked for.
	 */
	@Override
	public boolean isRequestMainThread(boolean isOpenCrop) {
		return isOpenCrop;
	}

	@Override
	public boolean isRequestCrop(boolean isOpenCrop) {
		return false;
	}
}
