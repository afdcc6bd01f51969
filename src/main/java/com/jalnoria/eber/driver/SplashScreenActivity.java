/*
 * Starts the driver app. onCreate sets up Places and a new autocomplete session token, creates the
 * Play update manager, calls AppConfig.updateBaseUrl, then tries to load the admin settings.
 * Internet and GPS callbacks can trigger the settings request again after it fails, and a counter
 * prevents duplicate sends. A successful response is saved, then the Play update check and the
 * server's provider version decide between an update dialog, the main screen when no session token
 * exists, and home for a signed-in driver. Declining a forced update, or any result other than OK
 * from the in-app update flow, closes the app.
 */
package com.jalnoria.eber.driver;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.IntentSender;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.jalnoria.eber.driver.components.ConfirmDialog;
import com.jalnoria.eber.driver.models.datamodels.AdminSettings;
import com.jalnoria.eber.driver.models.responsemodels.SettingsDetailsResponse;
import com.jalnoria.eber.driver.models.singleton.CurrentTrip;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.AutocompleteSessionToken;
import com.jigo.driver.R;

import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;

import app.data.ApiClient;
import app.data.ProviderApi;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import org.json.JSONException;
import org.json.JSONObject;

import app.util.AppConfig;
import app.util.AppLogger;
import app.util.NetworkMonitor;

public class SplashScreenActivity extends BaseActivity {
    /**
     * Created in onCreate before navigateNext runs, because the settings response uses it for the
     * Play update check.
     */
    private AppUpdateManager appUpdateManager;
    /**
     * Starts at the int default of 0 and only ever holds 0 or 1.
     */
    private int settingsRequestCount;

    @Override
    public void onNavigationClick() {

    }

    @Override
    public void onOffline() {
        openMainDrawerOffline();
    }

    @Override
    public void onGpsStatusChanged(boolean isEnabled) {
        if (isEnabled) {
            dismissGpsDialog();
            // Re-enabling GPS or internet also retries the settings request. The counter check in
            // fetchAdminSettings ignores the retry once a request has been sent and not failed.
            fetchAdminSettings();
        } else {
            showGpsDialog();
        }
    }

    @Override
    public void onInternetStatusChanged(boolean isConnected) {
        if (isConnected) {
            dismissInternetDialog();
            fetchAdminSettings();
        } else {
            showInternetDialog();
        }
    }

    @Override
    public void onOnline() {
        openMainDrawerOnline();
    }


    /**
     * When offline this only shows the internet dialog; the settings request then waits until
     * onInternetStatusChanged reports a connection.
     */
    private void navigateNext() {
        if (!NetworkMonitor.getInstance().isConnected()) {
            showInternetDialog();
        } else {
            dismissGpsDialog();
            dismissInternetDialog();
            fetchAdminSettings();
        }
    }

    // A version with a different number of parts always counts as newer.
    private boolean isUpdateRequired(String providerVersion) {
        // Compares the server's provider version with the installed one part by part from the
        // left. The first larger part returns true, and the first part that differs in any other
        // way ends the loop with false. For example, 1.4.2 against 1.3.9 returns true at the
        // second part, 1.2.9 against 1.3.0 returns false at the second part, and equal versions
        // return false.
        String[] strNewVersion = providerVersion.split("\\.");
        String[] strOldVersion = getVersionName().split("\\.");
        if (strNewVersion.length == strOldVersion.length) {
            for (int i = 0; i < strNewVersion.length; i++) {
                if (Double.valueOf(strNewVersion[i]) > Double.valueOf(strOldVersion[i])) {
                    return true;
                }
                if (!Integer.valueOf(strNewVersion[i]).equals(Integer.valueOf(strOldVersion[i]))) {
                    break;
                }
            }
            return false;
        }
        return true;
    }

    /**
     * Connectivity callbacks and navigateNext can all call this, and the counter keeps repeated
     * triggers from sending the request again.
     * A request that fails or gets an unsuccessful answer sets it back, so the next trigger sends
     * it again.
     */
    private void fetchAdminSettings() {
        // Settings are requested only once, unless that request failed.
        if (settingsRequestCount == 0) {
            // Raised before the call is queued, so a trigger that arrives while the request is in
            // flight is skipped.
            settingsRequestCount++;
            JSONObject jsonObject = new JSONObject();
            try {
                // Without a session token, putting null removes the mapping, so the body carries
                // no provider_id; token is left out the same way.
                jsonObject.put("provider_id", !TextUtils.isEmpty(sessionStore.getSessionToken())
                        ? sessionStore.getProviderId()
                        : null);
                jsonObject.put("token", sessionStore.getSessionToken());
                jsonObject.put("app_version", getVersionName());
                jsonObject.put("device_type", "android");
                ApiClient.getClient().create(
                        ProviderApi.class).getSettingsDetail(
                        ApiClient.toJsonBody(jsonObject)).enqueue(new Callback<SettingsDetailsResponse>() {
                    @Override
                    public void onFailure(Call<SettingsDetailsResponse> call, Throwable t) {
                        AppLogger.logError(BaseActivity.class.getSimpleName(), t);
                        settingsRequestCount = 0;
                    }

                    @Override
                    public void onResponse(
                            Call<SettingsDetailsResponse> call, Response<SettingsDetailsResponse> response) {
                        // The counter stays at 1 from here on, so later connectivity callbacks do
                        // not repeat the navigation. Settings are saved before the update check,
                        // so they are stored whichever branch that check takes.
                        if (apiManager.isSuccessful(response)) {
                            apiManager.saveSettings(response.body());
                            final AdminSettings settings = response.body().getAdminSettings();
                            // The Play update info query picks the dialog's update path: its
                            // success handler can offer the in-app update, and its failure handler
                            // falls back to the version comparison alone.
                            appUpdateManager.getAppUpdateInfo()
                                    .addOnSuccessListener(appUpdateInfo -> handleSettingsSuccess(settings, appUpdateInfo))
                                    .addOnFailureListener(error -> handleSettingsFailure(settings, error));
                        } else {
                            settingsRequestCount = 0;
                        }
                    }

                    // Checks in order: a Play update that allows the immediate flow, then the
                    // server version through isUpdateRequired, then whether a session token
                    // exists. Only the first branch passes appUpdateInfo, so only it can start the
                    // in-app flow.
                    private void handleSettingsSuccess(final AdminSettings settings, final AppUpdateInfo appUpdateInfo) {
                        if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
                            showUpdateDialog(appUpdateInfo, settings.isAndroidProviderAppForceUpdate());
                        } else if (isUpdateRequired(settings.getAndroidProviderAppVersionCode())) {
                            showUpdateDialog(null, settings.isAndroidProviderAppForceUpdate());
                        } else if (TextUtils.isEmpty(sessionStore.getSessionToken())) {
                            openMain();
                        } else {
                            navigateToHome();
                        }
                    }

                    // Same order without the Play check, so any update dialog from here gets null
                    // and its update button opens the store.
                    private void handleSettingsFailure(
                            final AdminSettings settings, Exception error) {
                        AppLogger.logError(SplashScreenActivity.class.getSimpleName(), error);
                        if (isUpdateRequired(settings.getAndroidProviderAppVersionCode())) {
                            showUpdateDialog(null, settings.isAndroidProviderAppForceUpdate());
                        } else if (TextUtils.isEmpty(sessionStore.getSessionToken())) {
                            openMain();
                        } else {
                            navigateToHome();
                        }
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * With appUpdateInfo, the update button starts Play's immediate update under request code 9,
     * which onActivityResult checks. With null, it opens the store listing and closes every
     * activity in the task. isForceDownload turns the other button into exit.
     */
    private void showUpdateDialog(final AppUpdateInfo appUpdateInfo, final boolean isForceDownload) {
        String strNoButton = isForceDownload
                ? getResources().getString(R.string.text_exit_caps)
                : getResources().getString(R.string.text_not_now);
        Dialog updateAppDialog = new ConfirmDialog(this,
                getResources().getString(R.string.text_update_app),
                getResources().getString(R.string.meg_update_app),
                getResources().getString(R.string.text_update),
                strNoButton) {

            @Override
            public void onPositiveClick() {
                if (appUpdateInfo != null) {
                    try {
                        appUpdateManager.startUpdateFlowForResult(
                                appUpdateInfo,
                                AppUpdateType.IMMEDIATE,
                                SplashScreenActivity.this,
                                9);
                    } catch (IntentSender.SendIntentException e) {
                        AppLogger.logError(SplashScreenActivity.class.getSimpleName(), e);
                    }
                    dismiss();
                } else {
                    try {
                        // The market scheme is tried first; when no app handles it, the store's
                        // web page is opened instead.
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + getPackageName())));
                    } catch (ActivityNotFoundException error) {
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
                    }
                    dismiss();
                    finishAffinity();
                }
            }

            @Override
            public void onNegativeClick() {
                dismiss();
                // A forced update closes the app. Otherwise the flow continues as if no update
                // were needed: home plus finishing the splash when a session token exists, the
                // main screen when it does not.
                if (isForceDownload) {
                    finishAffinity();
                } else {
                    if (!TextUtils.isEmpty(sessionStore.getSessionToken())) {
                        navigateToHome();
                        finish();
                    } else {
                        openMain();
                    }
                }
            }
        };
        // The response can arrive after the activity has started finishing, and the dialog is not
        // shown then.
        if (!isFinishing()) {
            updateAppDialog.show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK from the immediate update, such as the user cancelling
        // it, closes the app.
        if (requestCode == 9) {
            if (resultCode != RESULT_OK) {
                finishAffinity();
            }
        }
    }


    @Override
    public void onClick(View v) {}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Places is initialised only when a key is stored; the autocomplete session token is
        // created either way.
        if (sessionStore.getPlacesApiKey() != null) {
            Places.initialize(getApplicationContext(), sessionStore.getPlacesApiKey());
        }
        CurrentTrip.getInstance().setAutocompleteSessionToken(
                AutocompleteSessionToken.newInstance());
        appUpdateManager = AppUpdateManagerFactory.create(this);
        setContentView(R.layout.activity_splash_screen);
        // Called before navigateNext sends the first settings request.
        AppConfig.updateBaseUrl(this);
        navigateNext();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // These registrations let connectivity callbacks reach this screen and retry
        // fetchAdminSettings after a failed request.
        setConnectivityListener(this);
        setProviderEventListener(this);
    }

}
