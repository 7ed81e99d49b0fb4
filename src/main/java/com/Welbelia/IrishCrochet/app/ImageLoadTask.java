/*
 * Runs on an ImageCache loader thread. Decoding happens there, while caching and changing the view
 * are posted to the main looper, since views may only be changed on that thread.
 */
package com.Welbelia.IrishCrochet.app;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes one asset image on a loader thread, then, on the main thread, caches it and shows it in
 * the view, if the view's tag still names that path (a recycled view may wait for another one).
 */
public final class ImageLoadTask implements Runnable {
    private final ImageView view;
    private final String path;

    public ImageLoadTask(ImageView view, String path) {
        this.view = view;
        this.path = path;
    }

    @Override
    public void run() {
        Bitmap bitmap;
        // The stream is closed on every path; an unreadable asset is logged, and the view keeps
        // its tag and gets no image.
        try (InputStream in = view.getContext().getAssets().open(path)) {
            bitmap = BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            Log.w("ImageLoadTask", "Cannot read " + path, e);
            return;
        }
        // decodeStream yields null for data it cannot decode, and nothing is cached then.
        if (bitmap == null) {
            return;
        }
        final BitmapDrawable drawable = new BitmapDrawable(view.getResources(), bitmap);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ImageCache.getInstance(view.getContext()).put(path, drawable);
                if (path.equals(view.getTag())) {
                    view.setImageDrawable(drawable);
                    // Clearing the tag marks the view as filled, so no later result for this path
                    // replaces its image.
                    view.setTag(null);
                }
            }
        });
    }
}
