/*
 * Sets a lock-screen wallpaper on devices that pass a brand check, with two mechanisms chosen by
 * SDK level. Below ICE_CREAM_SANDWICH it calls WallpaperManager.setStream(InputStream, boolean)
 * through reflection. From ICE_CREAM_SANDWICH on, it binds to a vendor theme service and sends a
 * raw binder transaction that carries the file path. isMiUI both detects the device and records
 * which service action could be bound in the static SERVICE_NAME, which setLockWallpaper later
 * reads, so isMiUI must run first; Create does this before constructing. The instance is its own
 * ServiceConnection, and its callbacks fill the binder field that setLockWallpaper waits on.
 */
package com.dalvonix.whxigua.lock;

import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.util.Log;

import com.dalvonix.whxigua.whxiguaApp;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 小米手机壁纸修改类
 * 
 */
public class LockWallpaperMiui extends LockWallpaper implements ServiceConnection{

	/**
	 * Set by isMiUI to the first action that binds, tried in the order SERVICE_NAME3,
	 * SERVICE_NAME2, SERVICE_NAME1; it stays null until then.
	 */
	private static String SERVICE_NAME;
	private final static String SERVICE_NAME1 = "miui.app.resourcebrowser.service.IThemeManagerService";
	private final static String SERVICE_NAME2 = "miui.content.res.IThemeService";
	private final static String SERVICE_NAME3 = "com.miui.service.THEME";	

	/**
	 * Assigned in onServiceConnected and cleared on disconnect and after every save attempt.
	 */
	private IBinder binder = null;
	
	private WallpaperManager manager = null;
	private Method method = null;							//SDK 14以下时用于切换壁纸的方法
		
	/**
	 * Below ICE_CREAM_SANDWICH, the constructor throws NoSuchMethodException if the
	 * setStream(InputStream, boolean) lookup fails; on later SDKs manager and method stay null.
	 */
	protected LockWallpaperMiui(Context context) throws SecurityException, NoSuchMethodException {
		super(context);
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			manager = WallpaperManager.getInstance(context);
			Class<?> args[] = {InputStream.class, boolean.class};
			method = WallpaperManager.class.getMethod("setStream", args);
		}
	}
	
	/**
	 * Returns null when the device check fails or the constructor throws, so callers must check
	 * for null.
	 */
	public static LockWallpaperMiui Create(Context context){
		LockWallpaperMiui l = null;
		if(isMiUI()){
			try {
				l = new LockWallpaperMiui(context);
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			}
		}
		return l;
	}
	
    /**
     * Any single match on Build.ID, Build.BRAND or the lower-cased Build.MODEL is enough to mark
     * the device; a capability check follows.
     */
    public static boolean isMiUI() {
        boolean is = false;
        /* 
         * 判断Build.ID的方式
         */
        if ("miui".equalsIgnoreCase(Build.ID))
            is = true;

        /* 
         * 判断Build.BRAND
         */
        if ("xiaomi".equalsIgnoreCase(Build.BRAND))
            is = true;

        /* 
         * 判断Build.MODEL
         */
        if (null != Build.MODEL) {
            String model = Build.MODEL.toLowerCase();
            if (model.contains("xiaomi"))
                is = true;
            if (model.contains("miui"))
                is = true;
        }
        
        if(is){
        	//检测能否修改壁纸
        	@SuppressWarnings({"rawtypes", "unchecked"})
			Class<?> args[] = {InputStream.class, boolean.class};
        	Method setStream = null;
        	try {
				setStream = WallpaperManager.class.getMethod("setStream", args);
			} catch (NoSuchMethodException e) {}
        	// On old SDKs, an existing setStream method is enough; otherwise control falls through
        	// to probing the services.
        	if(setStream != null && Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH){		//SDK 14及以上要用主题服务
        		return true;
        	}
        	
        	ServiceConnection conn = new ServiceConnection() {				//检测可用的主题服务
    			@Override
    			public void onServiceConnected(ComponentName name, IBinder service) {}
    			@Override
    			public void onServiceDisconnected(ComponentName name) {}
    		};
    		// Only the return value of bindService counts, and the callbacks do nothing; each
    		// successful probe is unbound at once and ends the search.
    		if(whxiguaApp.getInstance().bindService(new Intent(SERVICE_NAME3), conn, Context.BIND_AUTO_CREATE)) {
    			SERVICE_NAME = SERVICE_NAME3;
    			whxiguaApp.getInstance().unbindService(conn);
    			return true;
    		}else if(whxiguaApp.getInstance().bindService(new Intent(SERVICE_NAME2), conn, Context.BIND_AUTO_CREATE)) {
    			SERVICE_NAME = SERVICE_NAME2;
    			whxiguaApp.getInstance().unbindService(conn);
    			return true;
    		}else if(whxiguaApp.getInstance().bindService(new Intent(SERVICE_NAME1), conn, Context.BIND_AUTO_CREATE)) {
    			SERVICE_NAME = SERVICE_NAME1;
    			whxiguaApp.getInstance().unbindService(conn);
    			return true;
    		}
        }
        
        // Reached when no brand marker matched or none of the three actions could be bound.
        return false;
    }
	
	//通过主题服务保存锁屏
	private boolean saveLockWallpaper(String fileName) throws RemoteException {
		boolean result = false;
    	Parcel p = Parcel.obtain();
    	Parcel r = Parcel.obtain();
    	try {
    		if(SERVICE_NAME.equals(SERVICE_NAME3)) {
    			p.writeInterfaceToken(SERVICE_NAME2);
    		} else {
    			p.writeInterfaceToken(SERVICE_NAME);
    		}
        	p.writeString(fileName);
            binder.transact(IBinder.FIRST_CALL_TRANSACTION, p, r, 0);
            r.readException();
            if(r.readInt() != 0) {
                result =  true;
            }
        } catch(Error e) {
        } catch(Exception e) {
        } finally{
			r.recycle();
			p.recycle();
		}
        return result;
	}

	//连接回调
	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		Log.d("Lock", "bind success!");
		// The polling loop in setLockWallpaper waits for this assignment.
		binder = service;
	}
	
	//连接回调
	@Override
	public void onServiceDisconnected(ComponentName name) {
		binder = null;
	}
	
	@Override
	public boolean setLockWallpaper(String file, boolean isOpenCrop) {	
		boolean result = false;
		//SDK 14以下使用修改桌面壁纸的方法修改锁屏
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			FileInputStream stream = null;
			try {
				stream = new FileInputStream(file);
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
			}
				
			try {
				// The second argument to setStream is passed as true.
				method.invoke(manager, stream, true);
				result = true;
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}		
			try {
				if(stream != null) {
					stream.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}else {	//SDK 14及以上通过主题服务修改
			// Binds with the action that isMiUI stored.
			Intent i = new Intent(SERVICE_NAME);
			if(whxiguaApp.getInstance().bindService(i, this, Context.BIND_AUTO_CREATE)) {
				try {
					// Polls in 50 ms steps until onServiceConnected sets binder; Android delivers
					// that callback on the main thread, so this method has to be called off it.
					while(binder == null) {
						Thread.sleep(50);
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}		
			if(binder != null) {
				try {
					result = saveLockWallpaper(file);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}	
			// Unbinds and clears binder whatever the outcome, so the next call waits for a fresh
			// connection.
			whxiguaApp.getInstance().unbindService(this);
			binder = null;
		}
		return result;
	}
}
