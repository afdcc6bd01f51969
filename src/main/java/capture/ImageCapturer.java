package capture;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import app.lifecycle.LifecycleTracker;

/**
 * Captures the screen of the current activity into a PNG in its cache ("shots/"). Registering
 * starts a capture once the main thread is free; the registered callback gets the image's Uri or
 * the failure, unless it was unregistered in between.
 */
public class ImageCapturer {

    public interface Callback {
        void onImageCaptured(Uri imageUri);

        void onImageCaptureFailed(Throwable error);
    }

    private Callback callback;

    public void register(Callback callback) {
        this.callback = callback;
        new Handler(Looper.getMainLooper()).post(this::capture);
    }

    public void unregister() {
        callback = null;
    }

    private void capture() {
        Callback target = callback;
        if (target == null) {
            return;
        }
        try {
            target.onImageCaptured(Uri.fromFile(write(LifecycleTracker.getInstance().getCurrentActivity())));
        } catch (Exception e) {
            target.onImageCaptureFailed(e);
        }
    }

    private static File write(Activity activity) throws IOException {
        if (activity == null) {
            throw new IOException("No activity on screen to capture");
        }
        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File dir = new File(activity.getCacheDir(), "shots");
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("Cannot make " + dir);
        }
        File file = new File(dir, "shot-" + System.currentTimeMillis() + ".png");
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
