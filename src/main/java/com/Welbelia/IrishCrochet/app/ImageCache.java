/*
 * One process-wide instance pairs a byte-bounded LRU map with two loader threads. On a miss,
 * loadDrawable hands the caller's ImageLoadTask to the pool, and that task later calls put from
 * the main thread.
 */
package com.Welbelia.IrishCrochet.app;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.util.LruCache;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Decoded asset images, kept by asset path in memory (an eighth of the heap) for the whole app.
 * A path not yet held is decoded off the main thread by the ImageLoadTask handed in.
 */
public final class ImageCache {
    private static ImageCache instance;
    private final ExecutorService loader = Executors.newFixedThreadPool(2);
    private final LruCache<String, BitmapDrawable> drawables =
            new LruCache<String, BitmapDrawable>((int) Math.min(Integer.MAX_VALUE, Runtime.getRuntime().maxMemory() / 8)) {
                @Override
                protected int sizeOf(String path, BitmapDrawable drawable) {
                    // Entries are weighed by pixel bytes: a 1000×800 ARGB_8888 bitmap counts
                    // 3,200,000.
                    return drawable.getBitmap().getByteCount();
                }
            };

    private ImageCache() {
    }

    public static synchronized ImageCache getInstance(Context context) {
        if (instance == null) {
            instance = new ImageCache();
        }
        return instance;
    }

    /** Returns the cached drawable, or null after starting the task that loads it. */
    public BitmapDrawable loadDrawable(String path, ImageLoadTask task) {
        BitmapDrawable drawable = drawables.get(path);
        if (drawable == null) {
            // Two requests for the same path before the first load finishes each start a decode,
            // and the later put replaces the earlier one.
            loader.execute(task);
        }
        return drawable;
    }

    void put(String path, BitmapDrawable drawable) {
        drawables.put(path, drawable);
    }
}
