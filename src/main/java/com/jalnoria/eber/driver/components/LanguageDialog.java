package com.jalnoria.eber.driver.components;

import android.content.Context;
import android.view.View;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jigo.driver.R;

import app.adapters.LanguageAdapter;

/**
 * Lists the app's languages (R.array.language_name) and reports the one tapped with its code from
 * the parallel R.array.language_code. Back cancels it.
 */
public abstract class LanguageDialog extends AppCompatDialog {

    public LanguageDialog(Context context) {
        super(context);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_language);
        final String[] names = context.getResources().getStringArray(R.array.language_name);
        final String[] codes = context.getResources().getStringArray(R.array.language_code);
        final RecyclerView list = findViewById(R.id.rcvLanguage);
        list.setLayoutManager(new LinearLayoutManager(context));
        list.setAdapter(new LanguageAdapter(context));
        // The adapter binds no taps: each row gets one as it is attached, and its position indexes
        // both arrays.
        list.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(@NonNull View row) {
                row.setOnClickListener(v -> {
                    int position = list.getChildAdapterPosition(v);
                    if (position != RecyclerView.NO_POSITION) {
                        onLanguageSelected(names[position], codes[position]);
                    }
                });
            }

            @Override
            public void onChildViewDetachedFromWindow(@NonNull View row) {
            }
        });
    }

    public abstract void onLanguageSelected(String languageName, String languageCode);
}
