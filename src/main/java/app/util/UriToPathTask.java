/*
 * Runs as an AsyncTask. doInBackground reads the image size, picks a power-of-two sample size,
 * decodes the image and writes a JPEG copy into the app's cache directory. onPostExecute then
 * hands the result to the listener given by setListener. It returns null when no path is passed.
 */
package app.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Makes a picked image ready to upload, off the main thread: a copy in the cache, scaled down to
 * at most 1280 pixels a side, as JPEG. The callback gets the copy's path on the main thread, or
 * the given path when it can't be read.
 */
public class UriToPathTask extends AsyncTask<String, Void, String> {

    private static final int MAX_SIDE = 1280;
    private final File cacheDir;
    /**
     * Optional: with no listener the result is dropped. setListener returns this, so it can be
     * chained before execute.
     */
    private PathCallback callback;

    public UriToPathTask(Context context) {
        cacheDir = context.getCacheDir();
    }

    public UriToPathTask setListener(PathCallback callback) {
        this.callback = callback;
        return this;
    }

    @Override
    protected String doInBackground(String... paths) {
        String path = paths.length > 0 ? paths[0] : null;
        if (path == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // A bounds-only decode reads the width and height without loading pixels. If the file
        // cannot be decoded, the sizes are left at -1 and the loop below does not run.
        decode(path, options);
        options.inSampleSize = 1;
        // Doubles until the longer side fits. A 4000 by 3000 image gives 4000, then 2000, then
        // 1000 at sample size 4, so the copy is 1000 by 750.
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SIDE) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap bitmap = decode(path, options);
        if (bitmap == null) {
            return path;
        }
        // A millisecond timestamp names each copy; this task never deletes the copies.
        File file = new File(cacheDir, "upload_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // JPEG quality 90 out of 100.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            return file.getAbsolutePath();
        } catch (IOException e) {
            AppLogger.logError(UriToPathTask.class.getSimpleName(), e);
            return path;
        }
    }

    private static Bitmap decode(String path, BitmapFactory.Options options) {
        try (InputStream in = new FileInputStream(path)) {
            return BitmapFactory.decodeStream(in, null, options);
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(String path) {
        if (callback != null) {
            callback.onPathReady(path);
        }
    }

    public interface PathCallback {
        void onPathReady(String path);
    }
}
