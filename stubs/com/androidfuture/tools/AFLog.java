/* Stand-in for the outside library com.androidfuture, which no registry serves: the member this app calls. */
package com.androidfuture.tools;

import android.util.Log;

public class AFLog {

    public static void d(String msg) {
        Log.d("AFLog", msg);
    }
}
