/*
 * On first use, creates one Volley RequestQueue on the application context and an ImageLoader that
 * shares that queue. Both static getters go through getInstance, so either call builds both
 * objects. Decoded bitmaps are kept by URL in an LruCache measured in kilobytes.
 */
package co.selralix.world_newspapers.network;

import android.graphics.Bitmap;
import android.util.LruCache;

import co.selralix.world_newspapers.application.Newspaper;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

/**
 * One Volley request queue for the whole app, and an ImageLoader over an in-memory bitmap cache
 * sized to an eighth of the heap.
 */
public class VolleySingleton {
    private static VolleySingleton sInstance = null;
    private RequestQueue mRequestQueue;
    private ImageLoader mImageLoader;

    private VolleySingleton() {
        mRequestQueue = Volley.newRequestQueue(Newspaper.getAppContext());
        mImageLoader = new ImageLoader(mRequestQueue, new ImageLoader.ImageCache() {
            // maxMemory is in bytes, so dividing by 1024 and then by 8 gives an eighth of the heap
            // in KB. For example, a 256 MB heap yields 32768 KB.
            private LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 1024 / 8)) {
                @Override
                protected int sizeOf(String key, Bitmap bitmap) {
                    // sizeOf must use the same unit as the capacity above, kilobytes; otherwise
                    // the cache would evict entries against the wrong limit.
                    return bitmap.getByteCount() / 1024;
                }
            };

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

    public static synchronized VolleySingleton getInstance() {
        if (sInstance == null) {
            sInstance = new VolleySingleton();
        }
        return sInstance;
    }

    public static RequestQueue getRequestQueue() {
        return getInstance().mRequestQueue;
    }

    public static ImageLoader getImageLoader() {
        return getInstance().mImageLoader;
    }
}
