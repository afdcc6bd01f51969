package com.jalnoria.eber.driver;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jigo.driver.R;

import app.util.AppConfig;

/**
 * Shows a gateway page that the server hands out: the HTML payment form (extra payu_html, a wallet
 * top-up on gateway 12) or the card authorization page (extra authorization_url, gateway 11). The
 * page ends on the server's payment_success address (RESULT_OK) or payment_failed address; leaving
 * earlier cancels too.
 */
public class PaystackPaymentActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paystack_payment);
        setupToolbar();
        setToolbarTitle(getResources().getString(R.string.text_payments));
        WebView webView = findViewById(R.id.webViewPayment);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Form posts reach this too, unlike shouldOverrideUrlLoading.
                if (url.startsWith(AppConfig.baseUrl + "payment_")) {
                    setResult(url.startsWith(AppConfig.baseUrl + "payment_success") ? RESULT_OK : RESULT_CANCELED);
                    finish();
                }
            }
        });
        String html = getIntent().getStringExtra("payu_html");
        if (TextUtils.isEmpty(html)) {
            webView.loadUrl(getIntent().getStringExtra("authorization_url"));
        } else {
            // The form's relative addresses resolve against the server.
            webView.loadDataWithBaseURL(AppConfig.baseUrl, html, "text/html", "utf-8", null);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        setProviderEventListener(this);
        setConnectivityListener(this);
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onNavigationClick() {
        onBackPressed();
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
    public void onInternetStatusChanged(boolean isConnected) {
        if (isConnected) {
            dismissInternetDialog();
        } else {
            showInternetDialog();
        }
    }
}
