/*
 * Holds the running Application in a static field from onCreate on, so getInstance returns null
 * until then.
 */
package com.dalvonix.whxigua;

import android.app.Application;

public class whxiguaApp extends Application {

    private static whxiguaApp instance;

    public static whxiguaApp getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
