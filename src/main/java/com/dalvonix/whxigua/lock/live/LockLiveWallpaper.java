/*
 * Live wallpaper service whose engine draws the image stored as lock.wallpaper in private storage,
 * scaled to the display. The service registers LockLiveReceiver for screen and image-change
 * broadcasts. The receiver writes timestamps to the shared preferences, and each engine listens on
 * those preferences to redraw or reload. While visible, an engine also redraws once a second
 * through a Handler.
 */
package com.dalvonix.whxigua.lock.live;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.service.wallpaper.WallpaperService;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import com.androidfuture.cacheimage.Picture;
import com.androidfuture.tools.AFLog;

import java.io.File;

/*
* 动态壁纸Service
* */
public class LockLiveWallpaper extends WallpaperService {
    /**
     * Preferences file shared with LockLiveReceiver.change; the receiver's writes reach the
     * engines only through it.
     */
    public static final String SHARED_PREFS_NAME = "com.dalvonix:whxigua";

    public static final String SHARED_KEY_WALLPAPER_LOCK = "lock.wallpaper";
    public static final String SHARED_KEY_WALLPAPER = "desktop.wallpaper";
    public static final String SHARED_KEY_DISABLE_TIPS = "disable.tips";
    public static final String SHARED_KEY_EXCEPTION = "exception.url";

    private LockLiveReceiver receiver;

    @Override
    public void onCreate() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        intentFilter.addAction(Intent.ACTION_USER_PRESENT);
        intentFilter.addAction(LockLiveReceiver.MSG_CHANGE_whxigua);
        receiver = new LockLiveReceiver();
        registerReceiver(receiver, intentFilter);
        // Must be set here before any engine exists, because LoveEngine.onCreate registers its
        // listener on mShared.
        mShared = getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
        AFLog.d("sttart locklive wallpaper");
        super.onCreate();
    }

    @Override
    public Engine onCreateEngine() {
        return new LoveEngine();
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    private SharedPreferences mShared;

    /**
     * One engine per wallpaper instance, such as home screen or preview, each with its own bitmap,
     * handler and visibility.
     */
    public class LoveEngine extends Engine
            implements SharedPreferences.OnSharedPreferenceChangeListener {

        /**
         * Created on the engine's thread, so posted redraws run there.
         */
        private final Handler handler = new Handler();
        private Bitmap mLockBitmap = null;
        private RectF rDst;
        private int mWidth;
        private int mHeight;

        private final Paint mPaint = new Paint();
        private boolean visible = false;

        private final Runnable mRunnable = new Runnable() {
            @Override
            public void run() {
                drawFrame();
            }
        };

        private float xOffset = 0.5f;

        public LoveEngine() {
            super();
        }

        /**
         * Scales the bitmap to the display's pixel size on every call and draws it at the origin;
         * for example, a 1080x1920 display gives a 1080x1920 copy, whatever the source size.
         */
        void drawBitmap(Canvas c) {
            if (mLockBitmap != null) {
                WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
                DisplayMetrics dm = new DisplayMetrics();
                wm.getDefaultDisplay().getMetrics(dm);
                Bitmap bg = Bitmap.createScaledBitmap(mLockBitmap, dm.widthPixels, dm.heightPixels,false);

                c.drawBitmap(bg, 0, 0,mPaint);

            }
        }

        void drawFrame() {
            SurfaceHolder holder = getSurfaceHolder();
            Canvas c = holder.lockCanvas();
            // lockCanvas returns null while the surface is not ready
            if (c != null) {
                drawBitmap(c);
                holder.unlockCanvasAndPost(c);
            }
            AFLog.d("start draw wallpaper:");
            // Clearing pending callbacks before reposting keeps at most one queued redraw, so
            // frames from several triggers never pile up.
            handler.removeCallbacks(mRunnable);
            // The one-second loop runs only while visible; onVisibilityChanged restarts it.
            if (visible) {
                handler.postDelayed(mRunnable, 1000);
            }
        }

        public Bitmap loadBitmap(String path) {
            return Picture.getBitmapFromFile(path, 1, false);
        }

        @Override
        public void onCreate(SurfaceHolder holder) {
            mShared.registerOnSharedPreferenceChangeListener(this);
            // Loaded once at creation; later changes arrive through reloadwhxigua.
            mLockBitmap = loadBitmap(getFilesDir() + File.separator + "lock.wallpaper");
            super.onCreate(holder);
        }

        @Override
        public void onDestroy() {
            // Stops the redraw loop and the listener before the bitmap is released, so no frame
            // draws a recycled bitmap.
            handler.removeCallbacks(mRunnable);
            mShared.unregisterOnSharedPreferenceChangeListener(this);
            if (mLockBitmap != null) {
                mLockBitmap.recycle();
                mLockBitmap = null;
            }
            super.onDestroy();
        }

        @Override
        public void onOffsetsChanged(float xOffset, float yOffset,
                                     float xOffsetStep, float yOffsetStep,
                                     int xPixelOffset, int yPixelOffset) {
            // Preview offsets are not stored.
            if (!isPreview()) {
                this.xOffset = xOffset;
            }
            drawFrame();
            super.onOffsetsChanged(xOffset, yOffset, xOffsetStep, yOffsetStep, xPixelOffset, yPixelOffset);
        }

        /**
         * SCREEN_OFF and USER_PRESENT keys redraw, the image-change key reloads, and other keys
         * such as SCREEN_ON do nothing.
         */
        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            if (Intent.ACTION_SCREEN_OFF.equals(key)) {
                drawFrame();
            }
            if (Intent.ACTION_USER_PRESENT.equals(key)) {
                drawFrame();
            } else if (LockLiveReceiver.MSG_CHANGE_whxigua.equals(key)) {
                reloadwhxigua();
            }
        }

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            mWidth = width;
            mHeight = height;
            // Records the new surface size and redraws at once.
            rDst = new RectF(0, 0, mWidth, mHeight);
            drawFrame();
            super.onSurfaceChanged(holder, format, width, height);
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            this.visible = visible;
            if (visible) {
                drawFrame();
            } else {
                // Hidden engines drop their queued redraw so the loop stops.
                handler.removeCallbacks(mRunnable);
            }
        }

        /**
         * Re-reads the file that LockLiveReceiver just copied and redraws at once.
         */
        public void reloadwhxigua() {
            mLockBitmap = loadBitmap(getFilesDir() + File.separator + "lock.wallpaper");
            drawFrame();
        }
    }
}
