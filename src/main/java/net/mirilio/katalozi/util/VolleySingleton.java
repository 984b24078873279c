/*
 * Lazily creates one shared request queue and an image loader backed by a small in-memory bitmap
 * cache. Callers reach both through getInstance, and the application context from the first call
 * also serves getmCtx.
 */
package net.mirilio.katalozi.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

/**
 * One Volley request queue and image loader for the whole app, built on the application context.
 */
public class VolleySingleton {
    private static VolleySingleton mInstance;
    private static Context mCtx;
    private RequestQueue mRequestQueue;
    private ImageLoader mImageLoader;

    private VolleySingleton(Context context) {
        // Using the application context keeps the queue from holding on to an activity that was
        // passed in.
        mCtx = context.getApplicationContext();
        mRequestQueue = Volley.newRequestQueue(mCtx);
        mImageLoader = new ImageLoader(mRequestQueue, new ImageLoader.ImageCache() {
            // LruCache's default sizeOf counts entries, so this cache holds up to 20 bitmaps and
            // evicts the least recently used one.
            private final LruCache<String, Bitmap> cache = new LruCache<>(20);

            @Override
            public Bitmap getBitmap(String url) {
                return cache.get(url);
            }

            @Override
            public void putBitmap(String url, Bitmap bitmap) {
                cache.put(url, bitmap);
            }
        });
    }

    public static synchronized VolleySingleton getInstance(Context context) {
        // Later calls ignore their context argument and return the first instance.
        if (mInstance == null) {
            mInstance = new VolleySingleton(context);
        }
        return mInstance;
    }

    public static Context getmCtx() {
        // Returns null until getInstance has run once.
        return mCtx;
    }

    public <T> void addToRequestQueue(Request<T> req) {
        mRequestQueue.add(req);
    }

    public ImageLoader getImageLoader() {
        return mImageLoader;
    }
}
