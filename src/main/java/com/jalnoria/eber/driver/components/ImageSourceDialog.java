package com.jalnoria.eber.driver.components;

import android.content.Context;
import android.view.Window;

import androidx.appcompat.app.AppCompatDialog;

import com.jigo.driver.R;

/**
 * Lets the user choose where a picture comes from: the camera or the gallery. Back cancels it.
 */
public abstract class ImageSourceDialog extends AppCompatDialog {

    public ImageSourceDialog(Context context) {
        super(context);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_image_source);
        findViewById(R.id.btnCamera).setOnClickListener(v -> onCameraClick());
        findViewById(R.id.btnGallery).setOnClickListener(v -> onGalleryClick());
    }

    public abstract void onCameraClick();

    public abstract void onGalleryClick();
}
