/*
 * Shows the admin e-mail and phone read from sessionStore once in onCreate, and hands a tap on the
 * mail button to BaseActivity's sendMailToAdmin. Listener registration on resume, the slide
 * animation on back and the connectivity and GPS callbacks follow the same pattern as the other
 * drawer screens.
 */
package com.jalnoria.eber.driver;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.jigo.driver.R;

/**
 * Contact us (drawer item 7): the admin's e-mail and phone from the stored admin settings, and a
 * button that writes the admin a mail.
 */
public class ContactUsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_us);
        setupToolbar();
        setToolbarTitle(getString(R.string.text_contact_us));
        ((TextView) findViewById(R.id.tvAdminEmail)).setText(sessionStore.getAdminEmail());
        ((TextView) findViewById(R.id.tvAdminPhone)).setText(sessionStore.getAdminPhone());
        findViewById(R.id.btnSendMail).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        setConnectivityListener(this);
        setProviderEventListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btnSendMail) {
            // The address is read again from sessionStore at click time rather than taken from the
            // text view.
            sendMailToAdmin(sessionStore.getAdminEmail());
        }
    }

    @Override
    public void onNavigationClick() {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Set after super.onBackPressed so the slide applies to the closing transition.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public void onOnline() {
        openMainDrawerOnline();
    }

    @Override
    public void onOffline() {
        openMainDrawerOffline();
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
    public void onInternetStatusChanged(boolean isConnected) {
        if (isConnected) {
            dismissInternetDialog();
        } else {
            showInternetDialog();
        }
    }
}
