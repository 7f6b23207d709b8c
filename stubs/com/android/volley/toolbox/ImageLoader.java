// Stand-in for the app's Volley build: ImageLoader, which fetches a picture by its URL on the
// queue's threads, keeps it in the given cache under its URL and answers on the main thread.
package com.android.volley.toolbox;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;

public class ImageLoader {

    private static final int TIMEOUT_MS = 10000;

    public interface ImageCache {
        Bitmap getBitmap(String url);

        void putBitmap(String url, Bitmap bitmap);
    }

    public interface ImageListener {
        void onResponse(ImageContainer response, boolean isImmediate);

        void onErrorResponse(VolleyError error);
    }

    public class ImageContainer {
        private Bitmap bitmap;
        private final String requestUrl;
        private volatile boolean cancelled;

        ImageContainer(Bitmap bitmap, String requestUrl) {
            this.bitmap = bitmap;
            this.requestUrl = requestUrl;
        }

        public Bitmap getBitmap() {
            return bitmap;
        }

        public String getRequestUrl() {
            return requestUrl;
        }

        /**
         * This only stops delivery: the fetch still runs and still fills the cache, whereas Volley
         * cancels the request once no container waits on it.
         */
        public void cancelRequest() {
            cancelled = true;
        }
    }

    private final RequestQueue queue;
    private final ImageCache cache;

    public ImageLoader(RequestQueue queue, ImageCache cache) {
        this.queue = queue;
        this.cache = cache;
    }

    /** The cached picture of this URL in a container, or null when it is not in the cache. */
    public ImageContainer getCacheImageContainer(String requestUrl) {
        Bitmap cached = cache.getBitmap(requestUrl);
        return cached == null ? null : new ImageContainer(cached, requestUrl);
    }

    public ImageContainer get(String requestUrl, ImageListener listener) {
        return get(requestUrl, listener, false);
    }

    /**
     * Answers at once from the cache, else at once with an empty container and later with the
     * fetched picture. (The flag of the app's build is not told by its callers; both forms load
     * the whole picture here.)
     */
    public ImageContainer get(final String requestUrl, final ImageListener listener, boolean flag) {
        // Volley throws when this is called off the main thread and caches under a key built from
        // width, height, scale type and URL; this stub makes no thread check and keys by the bare
        // URL.
        Bitmap cached = cache.getBitmap(requestUrl);
        if (cached != null) {
            ImageContainer container = new ImageContainer(cached, requestUrl);
            listener.onResponse(container, true);
            return container;
        }
        final ImageContainer container = new ImageContainer(null, requestUrl);
        listener.onResponse(container, true);
        // Every cache miss fetches on its own, where Volley joins a request already in flight for
        // the same key.
        queue.add(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                Exception failure = null;
                try {
                    URLConnection conn = new URL(requestUrl).openConnection();
                    conn.setConnectTimeout(TIMEOUT_MS);
                    conn.setReadTimeout(TIMEOUT_MS);
                    InputStream in = conn.getInputStream();
                    try {
                        bitmap = BitmapFactory.decodeStream(in);
                    } finally {
                        in.close();
                    }
                } catch (Exception e) {
                    failure = e;
                }
                final Bitmap result = bitmap;
                final VolleyError error = result == null
                        ? new VolleyError(failure != null ? failure : new IllegalStateException("not an image: " + requestUrl))
                        : null;
                if (result != null) cache.putBitmap(requestUrl, result);
                queue.deliver(new Runnable() {
                    @Override
                    public void run() {
                        if (container.cancelled) return;
                        if (error != null) {
                            listener.onErrorResponse(error);
                        } else {
                            container.bitmap = result;
                            listener.onResponse(container, false);
                        }
                    }
                });
            }
        });
        return container;
    }
}
