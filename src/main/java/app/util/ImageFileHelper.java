/*
 * Handles image files on the device in three ways. It copies the content behind a Uri into a temp
 * file in the app cache, builds timestamped JPEG names under the app's external pictures
 * directory, and resolves a Uri to a file path through the content resolver. copyUriToFile is
 * static and uses the context passed to it; the other methods use the context given to the
 * constructor.
 */
package app.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import app.data.DateFormats;

import com.jigo.driver.R;

import java.io.Closeable;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

public class ImageFileHelper {

    private final String tag = getClass().getSimpleName();
    private final Context context;
    private final DateFormats formats = DateFormats.getInstance();

    public ImageFileHelper(Context context) {
        this.context = context;
    }

    /**
     * Swallows any failure from close, so one failing stream cannot change copyUriToFile's result
     * or stop the other streams from closing.
     */
    private static void closeQuietly(Closeable closeable) {
        if (closeable == null) return;
        try {
            closeable.close();
        } catch (Throwable ignored) {
        }
    }

    /**
     * Returns null when uri is null or when any IOException occurs while opening, creating the
     * temp file or copying; otherwise it returns the cache file holding the full content.
     */
    public static File copyUriToFile(Context context, ContentResolver contentStore, Uri uri) {
        if (uri == null) return null;
        File file = null;
        FileInputStream inputStream = null;
        FileOutputStream outputStream = null;
        ParcelFileDescriptor descriptor = null;
        try {
            descriptor = contentStore.openFileDescriptor(uri, "r");
            FileDescriptor fileDescriptor = descriptor.getFileDescriptor();
            inputStream = new FileInputStream(fileDescriptor);
            String name = createTempPath(context);
            outputStream = new FileOutputStream(name);
            byte[] data = new byte[4096];
            int count;
            // Copies in chunks of up to 4096 bytes until read returns -1; a 10,000-byte source can
            // take reads of 4096, 4096 and 1808 bytes.
            while ((count = inputStream.read(data)) != -1) {
                outputStream.write(data, 0, count);
            }
            file = new File(name);
        } catch (IOException ignored) {
        } finally {
            // All three are closed whether or not the copy succeeded, and closeQuietly skips any
            // left null by an early failure.
            closeQuietly(inputStream);
            closeQuietly(outputStream);
            closeQuietly(descriptor);
        }
        return file;
    }

    private static String createTempPath(Context context) throws IOException {
        // createTempFile gives each copy a distinct name with an "image" prefix and a "tmp" suffix
        // inside the cache directory.
        File file = File.createTempFile("image", "tmp", context.getCacheDir());
        return file.getAbsolutePath();
    }

    /**
     * Only builds the File object, such as IMG_<date>_<time>.jpg in the pictures directory;
     * nothing is written to disk here.
     */
    public File createImageFile() {
        Date now = new Date();
        String date = formats.dateFormat.format(now);
        String time = formats.timeFormat.format(now);
        String timeStamp = date + "_" + time;
        String fileName = "IMG_" + timeStamp + ".jpg";
        File picturesDir = getPicturesDir();
        return new File(picturesDir, fileName);
    }

    public File getPicturesDir() {
        File mediaStorageDir = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            mediaStorageDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            // mkdirs returns false when the directory already exists, so exists is checked to tell
            // that case apart from a real failure.
            if (!mediaStorageDir.mkdirs() && !mediaStorageDir.exists()) {
                Log.d("CameraSample", "failed to create directory");
                return null;
            }
        } else {
            String message = "External storage is not mounted READ/WRITE.";
            Log.v(context.getString(R.string.app_name), message);
        }
        return mediaStorageDir;
    }

    public String getPathFromUri(Uri uri) {
        ContentResolver contentResolver = context.getContentResolver();
        // With no cursor, the Uri's own path is used. With an empty cursor or no DATA column,
        // getString throws, so the catch shows a toast and returns an empty string.
        Cursor cursor = contentResolver.query(uri, null, null, null, null);
        String path;
        if (cursor == null) {
            path = uri.getPath();
        } else {
            cursor.moveToFirst();
            try {
                int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                path = cursor.getString(index);
            } catch (Exception e) {
                String message = context.getResources().getString(R.string.error_get_image);
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                path = "";
            }
            cursor.close();
        }
        return path;
    }
}
