/*
 * Entry screen that shows the app version and offers sign-in, registration and a language choice.
 * On create it resets the AppController, stops EberUpdateService, wires the clicks and checks
 * service availability. Connectivity and GPS callbacks show or dismiss the matching dialogs.
 * Picking a new language stores the code and restarts the app from the splash screen.
 */
package com.jalnoria.eber.driver;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import app.util.AppController;
import availability.ServiceAvailability;
import com.jalnoria.eber.driver.components.LanguageDialog;
import com.jalnoria.eber.driver.components.MyFontTextView;
import com.jigo.driver.R;

public class MainActivity extends BaseActivity {
    private MyFontTextView versionText;
    private MyFontTextView signInButton;
    private MyFontTextView registerButton;
    private LanguageDialog languageDialog;

    @Override
    public void onNavigationClick() {
    }

    @Override
    public void onOffline() {
        openMainDrawerOffline();
    }

    /**
     * Losing the connection shows a blocking dialog and regaining it dismisses it; GPS below
     * follows the same pattern.
     */
    @Override
    public void onInternetStatusChanged(boolean isAvailable) {
        if (isAvailable) {
            dismissInternetDialog();
        } else {
            showInternetDialog();
        }
    }

    @Override
    public void onGpsStatusChanged(boolean isEnabled) {
        if (isEnabled) {
            dismissGpsDialog();
        } else {
            showGpsDialog();
        }
    }

    @Override
    public void onOnline() {
        openMainDrawerOnline();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Runs before the views are bound, so every creation of this screen starts from a reset
        // AppController with EberUpdateService stopped.
        AppController.getInstance().reset();
        stopService(new Intent(MainActivity.this, EberUpdateService.class));
        versionText = (MyFontTextView) findViewById(R.id.tvVersion);
        signInButton = (MyFontTextView) findViewById(R.id.tvSingIn);
        registerButton = (MyFontTextView) findViewById(R.id.tvRegister);
        // Both buttons and the language link share this activity as listener, so onClick
        // dispatches on the view id.
        registerButton.setOnClickListener(this);
        signInButton.setOnClickListener(this);
        findViewById(R.id.tvChangeLanguage).setOnClickListener(this);
        checkPlayServices();
        versionText.setText(getResources().getString(R.string.text_version) + " " + getVersionName());

    }

    /**
     * Any status other than SUCCESS either shows the library's resolution dialog or, when it
     * cannot be resolved, finishes this activity.
     */
    private void checkPlayServices() {

        int playServicesStatus = ServiceAvailability.getInstance().checkAvailability(this);
        if (playServicesStatus != ServiceAvailability.SUCCESS) {
            if (ServiceAvailability.getInstance().isResolvable(playServicesStatus)) {
                // 12 is the request code of the resolution dialog
                ServiceAvailability.getInstance().getErrorDialog(this, playServicesStatus, 12).show();
            } else {
                finish();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Listeners are registered again on every resume, so callbacks keep reaching this activity
        // after another screen has been in front.
        setConnectivityListener(this);
        setProviderEventListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvSingIn:
                openSignIn();
                break;

            case R.id.tvRegister:
                openRegister();
                break;
            case R.id.tvChangeLanguage:
                showLanguageDialog();
                break;
        }
    }

    private void showLanguageDialog() {
        // A dialog is built only when none is visible, so repeated taps do not stack dialogs.
        if (languageDialog == null || !languageDialog.isShowing()) {
            languageDialog = new LanguageDialog(this) {
                @Override
                public void onLanguageSelected(String languageName, String languageCode) {
                    // Choosing the current language only dismisses the dialog; a different code is
                    // saved, then finishAffinity closes this task's activities and the splash
                    // screen is opened to restart with it.
                    if (!TextUtils.equals(sessionStore.getLanguageCode(), languageCode)) {
                        sessionStore.setLanguageCode(languageCode);
                        finishAffinity();
                        openSplashScreen();
                    }
                    dismiss();
                }
            };
            languageDialog.show();
        }
    }
}
