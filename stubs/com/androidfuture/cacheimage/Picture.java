/* Stand-in for the outside library com.androidfuture, which no registry serves: the member this app calls. */
package com.androidfuture.cacheimage;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class Picture {

    /** Decodes the picture at path, 1/sampleSize of its size; null where it can't be read. */
    public static Bitmap getBitmapFromFile(String path, int sampleSize, boolean mutable) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        options.inMutable = mutable;
        return BitmapFactory.decodeFile(path, options);
    }
}
