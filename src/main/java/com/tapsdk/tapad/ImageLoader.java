/*
 * Requests returns a Request, which carries a URL and an optional size. fetch returns at once on a
 * cache hit. Otherwise it downloads on one shared background thread, scales if a size was set,
 * caches the bitmap by URL, and posts it to the ImageView on the main thread. Preload calls pass
 * no view and only fill the cache.
 */
package com.tapsdk.tapad;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import com.tapsdk.tapad.log.TapADLogger;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Fetches ad images in the background and keeps them in memory, so a shown ad finds them ready. */
public final class ImageLoader {
    /**
     * LruCache counts entries by default, so at most 16 bitmaps are held regardless of their size.
     */
    static final LruCache<String, Bitmap> cache = new LruCache<>(16);
    /**
     * A single thread, so downloads run one after another in submission order.
     */
    static final ExecutorService executor = Executors.newSingleThreadExecutor();
    static final Handler main = new Handler(Looper.getMainLooper());

    public static final class Requests {
        public static Request with(Context context) {
            // The context is not kept; every call returns a fresh Request.
            return new Request();
        }

        public static Request withActivity(Activity activity) {
            return new Request();
        }
    }

    public static final class Request {
        String url;
        int width;
        int height;

        public Request load(String url) {
            this.url = url;
            return this;
        }

        public void preload() {
            fetch(null);
        }

        public void preloadWithSize(int width, int height) {
            this.width = width;
            this.height = height;
            fetch(null);
        }

        public void into(ImageView view) {
            fetch(view);
        }

        void fetch(ImageView view) {
            // A null or empty URL does nothing, not even clearing the view.
            if (url == null || url.isEmpty()) {
                return;
            }
            Bitmap cached = cache.get(url);
            if (cached != null) {
                if (view != null) view.setImageBitmap(cached);
                return;
            }
            executor.execute(() -> {
                Bitmap bitmap = null;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    try (InputStream in = connection.getInputStream()) {
                        bitmap = BitmapFactory.decodeStream(in);
                    }
                } catch (Exception e) {
                    // A failed download is only logged; bitmap stays null, and nothing is cached
                    // or set.
                    TapADLogger.e("ImageLoader: " + url, e);
                }
                // Scaling happens only when both sizes are positive, as set by preloadWithSize.
                if (bitmap != null && width > 0 && height > 0) {
                    bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
                }
                if (bitmap != null) {
                    cache.put(url, bitmap);
                    Bitmap result = bitmap;
                    if (view != null) main.post(() -> view.setImageBitmap(result));
                }
            });
        }
    }
}
