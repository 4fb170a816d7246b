/*
 * Loads images for list rows by url, first from the on-disk BitmapFileCache and otherwise by an
 * HTTP download on AppStateHelper.workerPool. Each result reaches an ImageCallback through a
 * Handler on the thread that called loadImage. Each decoded bitmap is kept in an in-memory
 * url-to-drawable map, and downloaded ones are also saved to disk; getCachedDrawable reads that
 * map. Flags in AppStateHelper decide whether a download may connect, and throttle can set
 * isAnimated just before that check.
 */
package app.adapters;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;

import com.talrotia.library.android.util.AppStateHelper;

import app.quote.util.BitmapFileCache;
import app.ui.AppLog;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class AsyncImageLoader {
    private static AsyncImageLoader sharedInstance = null;
    /**
     * Url to BitmapDrawable; synchronized because worker threads write it while the caller's
     * thread reads it.
     */
    private Map bitmapCache = Collections.synchronizedMap(new HashMap());
    /**
     * Static, so throttle timing is shared by every caller; it starts at 0, so the first throttle
     * call sees a gap above 500 ms and sets isAnimated at once.
     */
    private static long lastRequestTime = 0L;

    private AsyncImageLoader() {

    }

    /**
     * Sets the animation flag once more than 500 ms have passed since the last
     * recorded request time; otherwise records the current time.
     */
    public static void throttle() {
        if (!AppStateHelper.isAnimated) {
            if (Long.valueOf(System.currentTimeMillis()) - lastRequestTime > 500L) {
                AppStateHelper.isAnimated = true;
            } else {
                lastRequestTime = System.currentTimeMillis();
            }
        }
    }

    /** Opens an HTTP GET stream if the app state permits it; returns null otherwise or on a non-200 response. */
    public static InputStream openUrlStream(String url) throws IOException {
        // The url is parsed before throttle runs, so a malformed url throws before any throttle
        // state changes.
        URL address = new URL(url);
        throttle();
        HttpURLConnection conn = null;
        // Connects when logged in, or when neither logged in nor push-enabled and isAnimated is
        // set; for example isLogin false and isPushEnabled true opens nothing and returns null.
        if ((!AppStateHelper.isLogin && !AppStateHelper.isPushEnabled && AppStateHelper.isAnimated)
                || AppStateHelper.isLogin) {
            conn = (HttpURLConnection) address.openConnection();
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(30000);
            conn.connect();
        }
        // A non-200 response is disconnected here; on 200 the caller owns the returned stream and
        // must close it.
        if (conn != null && conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
            conn.disconnect();
            return null;
        }
        return conn != null ? conn.getInputStream() : null;
    }

    public static AsyncImageLoader getInstance() {
        // The second check under the class lock stops two threads that both saw null from making
        // two instances.
        if (sharedInstance == null) {
            synchronized (AsyncImageLoader.class) {
                if (sharedInstance == null) {
                    sharedInstance = new AsyncImageLoader();
                }
            }
        }
        return sharedInstance;
    }

    private boolean tryLoadFromDisk(Handler handler, String url) {
        Bitmap bitmap = BitmapFileCache.loadBitmap(url);
        if (bitmap != null) {
            BitmapDrawable drawable = new BitmapDrawable(bitmap);
            // Even a disk hit reaches the callback through the handler's message queue, not during
            // this call.
            handler.sendMessage(handler.obtainMessage(0, drawable));
            this.bitmapCache.put(url, drawable);
            return true;
        }
        return false;
    }

    public static Bitmap downloadBitmap(String url) {
        InputStream is = null;
        try {
            is = openUrlStream(url);
            // Any exception, including a refused connection, is printed and turned into null, and
            // the stream is closed in every case.
            return BitmapFactory.decodeStream(is);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public BitmapDrawable getCachedDrawable(String url) {
        if (this.bitmapCache.containsKey(url)) {
            return (BitmapDrawable) this.bitmapCache.get(url);
        }
        return null;
    }

    public void loadImage(final int position, final String url, final ImageCallback callback) {
        // A Handler built without a Looper binds to the calling thread's Looper, so loadImage must
        // run on a thread that has one, and the callback runs there.
        final Handler handler = new Handler() {
            public void handleMessage(Message msg) {
                callback.onImageLoaded((BitmapDrawable) msg.obj, position);
            }
        };
        // Only the disk cache is checked before downloading; the in-memory map is read through
        // getCachedDrawable.
        if (tryLoadFromDisk(handler, url)) {
            return;
        }

        AppStateHelper.workerPool.submit(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = AsyncImageLoader.downloadBitmap(url);
                // A failure is logged and handed on, but not cached, so a later call tries again.
                if (bitmap == null) {
                    AppLog.log("AsyncImageLoader", "load imge via network failed");
                }
                BitmapDrawable drawable = new BitmapDrawable(bitmap);
                Message msg = handler.obtainMessage(0, drawable);
                handler.sendMessage(msg);
                if (bitmap != null) {
                    AsyncImageLoader.this.bitmapCache.put(url, drawable);
                    BitmapFileCache.saveBitmap(url, bitmap);
                }
            }
        });
    }

    public interface ImageCallback {
        void onImageLoaded(BitmapDrawable drawable, int position);
    }
}
