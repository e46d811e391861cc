/*
 * DisplayImage checks the shared memory cache on the calling thread and otherwise hands the work
 * to a pool of three threads. There, loadBitmap finds or downloads the file and decodeFile turns
 * it into a bitmap, either full size or down-sampled. The bitmap goes into the memory cache before
 * the main-thread handler sets it. The cache and the pool are static and shared by all loaders;
 * each loader keeps only its own mode.
 */
package zalrarix.reader.mangameow.data.lazyloading;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images into ImageViews off the UI thread. An http(s) url is downloaded once into a file
 * cache under the app's cache dir ("images") and decoded from there; any other url is taken as a
 * local file path. Decoded bitmaps are kept in a memory cache shared by all loaders. The bitmap is
 * set on the UI thread, and only if the view still waits for that url (the url is kept in the
 * view's tag), so a recycled row never shows the image of the row it held before.
 */
public class ImageLoader {
    private static final String TAG = ImageLoader.class.getName();

    /**
     * Thumbnails are decoded down-sampled by powers of two while both sides stay at least this
     * many pixels.
     */
    private static final int THUMBNAIL_SIZE = 100;

    private static final int TIMEOUT_MILLIS = 30000;

    /**
     * Sized in kilobytes: an eighth of the heap.
     */
    private static final LruCache<String, Bitmap> memoryCache =
            new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 1024 / 8)) {
                @Override
                protected int sizeOf(String key, Bitmap bitmap) {
                    // Adds one kilobyte per bitmap, so a bitmap under 1 KB still counts as 1 and
                    // no bitmap is counted as smaller than it is.
                    return bitmap.getByteCount() / 1024 + 1;
                }
            };

    /**
     * At most three images load at a time; further requests wait in the pool's queue.
     */
    private static final ExecutorService executor = Executors.newFixedThreadPool(3);

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final File cacheDir;
    private final boolean thumbnail;

    /**
     * @param context   gives the cache dir
     * @param thumbnail true decodes images down-sampled to about 100px, false at full size
     */
    public ImageLoader(Context context, boolean thumbnail) {
        this.cacheDir = new File(context.getCacheDir(), "images");
        this.thumbnail = thumbnail;
    }

    /**
     * Shows the image at url in imageView: at once when it is in the memory cache, otherwise the
     * view is cleared and the image is loaded in the background. A null or empty url only clears
     * the view.
     */
    public void DisplayImage(final String url, final ImageView imageView) {
        // The tag is set before any early return, so an older request still pending for this view
        // finds a different tag and does not set its bitmap.
        imageView.setTag(url);
        if (url == null || url.length() == 0) {
            imageView.setImageDrawable(null);
            return;
        }
        // Thumbnail and full decodes of the same url differ in size, so the mode is part of the
        // key and the two never share an entry.
        final String key = (thumbnail ? "thumb:" : "full:") + url;
        Bitmap cached = memoryCache.get(key);
        if (cached != null) {
            imageView.setImageBitmap(cached);
            return;
        }
        imageView.setImageDrawable(null);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = loadBitmap(url);
                if (bitmap == null) {
                    // A failure leaves the view empty, and a later call tries again because
                    // nothing was cached.
                    return;
                }
                memoryCache.put(key, bitmap);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The tag is checked when this runs on the UI thread, so a view re-bound
                        // to another url in the meantime keeps its new image.
                        if (url.equals(imageView.getTag())) {
                            imageView.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }

    /**
     * Returns the decoded image, or null when it cannot be read or decoded.
     */
    private Bitmap loadBitmap(String url) {
        try {
            File file;
            if (url.startsWith("http://") || url.startsWith("https://")) {
                // The cache file is named by the url's hashCode, so a given url finds the same
                // file on later runs.
                file = new File(cacheDir, String.valueOf(url.hashCode()));
                if (!file.exists()) {
                    download(url, file);
                }
            } else {
                file = new File(url);
            }
            return decodeFile(file);
        } catch (Exception e) {
            Log.e(TAG, "Cannot load image " + url + ": " + e);
            return null;
        }
    }

    /**
     * Writes the body of a GET to a temporary file first and then renames it, so a half written
     * file is never taken for a cached image.
     */
    private void download(String url, File file) throws Exception {
        cacheDir.mkdirs();
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(TIMEOUT_MILLIS);
        connection.setReadTimeout(TIMEOUT_MILLIS);
        File tempFile = File.createTempFile("img", ".tmp", cacheDir);
        InputStream in = null;
        OutputStream out = null;
        boolean done = false;
        try {
            in = connection.getInputStream();
            out = new FileOutputStream(tempFile);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) > 0) {
                out.write(buffer, 0, len);
            }
            done = true;
        } finally {
            if (in != null) {
                in.close();
            }
            if (out != null) {
                out.close();
            }
            connection.disconnect();
            if (!done) {
                // A failed read, or an error status that makes getInputStream throw, leaves no
                // partial file behind. The exception still reaches loadBitmap, which logs it and
                // returns null.
                tempFile.delete();
            }
        }
        if (!tempFile.renameTo(file)) {
            // If the rename fails, the image file does not exist and decodeFile returns null.
            tempFile.delete();
        }
    }

    private Bitmap decodeFile(File file) {
        if (!file.exists()) {
            return null;
        }
        String path = file.getAbsolutePath();
        if (!thumbnail) {
            return BitmapFactory.decodeFile(path);
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        // Reads only the size. When the file is not an image, the sizes stay at -1, scale stays 1
        // and the decode below returns null.
        BitmapFactory.decodeFile(path, bounds);
        int scale = 1;
        // For an 800x1200 image, halving gives 400x600, then 200x300, then 100x150, which all
        // pass; 50x75 fails, so scale is 8 and the result is 100x150. Images under 200 pixels on a
        // side keep scale 1.
        while (bounds.outWidth / (scale * 2) >= THUMBNAIL_SIZE
                && bounds.outHeight / (scale * 2) >= THUMBNAIL_SIZE) {
            scale *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = scale;
        return BitmapFactory.decodeFile(path, options);
    }
}
