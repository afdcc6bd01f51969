/*
 * Lazily created singleton that waits for one result from ImageCapturer and then starts the
 * activity named by target through IntentFactory. After a capture it passes a ShareRequest
 * describing the image file; after a failure it passes null. init must be called before each
 * capture, because the handler unregisters after any result. The context is held weakly, so the
 * launch is skipped when it is gone.
 */
package offline.share;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import capture.ImageCapturer;
import model.ShareRequest;
import navigation.IntentFactory;
import logging.Logger;

import java.lang.ref.WeakReference;

@SuppressLint("ERADICATE_FIELD_NOT_INITIALIZED")
public class OfflineShareHandler implements ImageCapturer.Callback {

    private ImageCapturer imageCapturer;
    private WeakReference<Context> contextRef;
    private String target;
    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static OfflineShareHandler instance;

    private OfflineShareHandler() {
        imageCapturer = new ImageCapturer();
    }

    public static OfflineShareHandler getInstance() {
        if (instance == null) {
            instance = new OfflineShareHandler();
        }
        return instance;
    }

    public void init(Context context, String target) {
        // Held weakly so the static singleton does not keep the context alive.
        contextRef = new WeakReference<>(context);
        this.target = target;
        this.imageCapturer.register(this);
    }

    private ShareRequest buildShareRequest(Uri imageUri) {
        ShareRequest request = new ShareRequest();
        // For a URI with path /a/b/shot.png, the request gets path "/a/b/shot.png" and name
        // "shot.png".
        request.setType("offline");
        request.setExtraType("extra_image")
                .setPath(imageUri.getPath())
                .setName(imageUri.getLastPathSegment());

        return request;
    }

    @Override
    public void onImageCaptured(Uri imageUri) {
        Logger.log(OfflineShareHandler.class, "Uri: " + imageUri);
        // Unregistering first means each init handles exactly one result.
        imageCapturer.unregister();
        if (contextRef != null) {
            Context context = contextRef.get();
            if (context != null) {
                ShareRequest request = buildShareRequest(imageUri);
                launchActivity(context, target, request);
            }
        }
    }

    @Override
    @SuppressLint("ERADICATE_PARAMETER_NOT_NULLABLE")
    public void onImageCaptureFailed(Throwable t) {
        imageCapturer.unregister();
        if (contextRef != null) {
            Context context = contextRef.get();
            if (context != null) {
                // The target is launched even on failure, with a null request.
                launchActivity(context, target, null);
            }
        }
    }

    private void launchActivity(Context context, String target, ShareRequest request) {
        Intent launcherIntent = IntentFactory.createIntent(context, target, request);
        context.startActivity(launcherIntent);
    }
}
