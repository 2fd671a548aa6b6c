/*
 * Turns broadcasts into SharedPreferences writes that LockLiveWallpaper's engine listens to. For
 * each relevant action, change stores the current time under a key equal to the action string.
 * When a new image arrives, it first copies the file to private storage. The settings action
 * instead starts LiveLauncher.
 */
package com.dalvonix.whxigua.lock.live;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.androidfuture.tools.FileUtils;

import java.io.File;

/**
 * 监听屏幕事件并触发刷新
 *
 */
public class LockLiveReceiver extends BroadcastReceiver {

    private static final String TAG = "LockLiveReceiver";

    public static final String MSG_CHANGE_whxigua = "com.dalvonix.lock.change.whxigua";
    public static final String MSG_CHANGE_RESTORE = "com.dalvonix.lock.change.restore";
    public static final String MSG_CHANGE_DESKTOP = "com.dalvonix.lock.change.desktop";
    public static final String MSG_CHANGE_SETTINGS = "com.dalvonix.lock.change.settings";

    /**
     * Stores a fresh timestamp, so each write is a changed value and registered
     * OnSharedPreferenceChangeListeners are called; commit writes synchronously.
     */
    public void change(final Context context, String key) {
        SharedPreferences preferences = context.getSharedPreferences(LockLiveWallpaper.SHARED_PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = preferences.edit();
        edit.putLong(key, System.currentTimeMillis());
        edit.commit();

    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        String action = intent.getAction();
        // Screen events only record a timestamp; the engine acts on the SCREEN_OFF and
        // USER_PRESENT keys.
        if (Intent.ACTION_SCREEN_ON.equals(action)) {
            //屏幕点亮时
            change(context, action);
        }else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
            //屏幕关闭时
            change(context, action);
        }else if(Intent.ACTION_USER_PRESENT.equals(action)){
            //屏幕开启且解锁了
            change(context, action);
        }else if (MSG_CHANGE_whxigua.equals(action)) {
            Log.e(TAG,"receive lock change");
            //copy到私有目录
            String wallpaperStr = intent.getStringExtra("file");
            // Same file the engine reads, so copying over it and then writing the key makes the
            // engine reload the new image.
            String wallpaperDst = context.getFilesDir() + File.separator + "lock.wallpaper";
            try {
                FileUtils.copyFile(wallpaperStr, wallpaperDst, true);
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, String.valueOf(e.getMessage()));
                // On a failed copy no key is written, so the engine keeps the old bitmap.
                return;
            }
            change(context, action);
        } else if (MSG_CHANGE_SETTINGS.equals(action)) {
            Intent intent1 = new Intent(context, LiveLauncher.class);
            // A receiver context has no task, so NEW_TASK is needed to start an activity.
            intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent1);
        }
    }

}
