/*
 * Checks a URI's size against a megabyte limit. File URIs are measured by the file's length, and
 * other schemes by opening an asset descriptor through the content resolver of ContextProvider's
 * context.
 */
package media;

import android.content.res.AssetFileDescriptor;
import android.net.Uri;

import core.ContextProvider;

import java.io.File;

public final class MediaUtils {

    private MediaUtils() {
    }

    /**
     * True when the file behind the URI can be opened and is at most limitMb megabytes.
     */
    public static boolean isWithinLimit(Uri uri, double limitMb) {
        if (uri == null || ContextProvider.getContext() == null) return false;
        if ("file".equals(uri.getScheme())) {
            File file = new File(uri.getPath());
            // A megabyte is 1,048,576 bytes here, so a limit of 2.5 allows up to 2,621,440 bytes;
            // a directory or a missing file fails isFile.
            return file.isFile() && file.length() <= limitMb * 1024 * 1024;
        }
        try (AssetFileDescriptor fd = ContextProvider.getContext().getContentResolver().openAssetFileDescriptor(uri, "r")) {
            return fd != null && fd.getLength() <= limitMb * 1024 * 1024;
        } catch (Exception e) {
            return false;
        }
    }
}
