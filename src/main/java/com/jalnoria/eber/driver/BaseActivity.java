/*
 * Gives the driver app's screens shared setup, toolbar control, dialogs, navigation and event
 * handling. onCreate fills the session, config and Firebase fields and registers one receiver that
 * turns location, connectivity and app broadcasts into calls on whatever listeners a subclass
 * installs. setupToolbar must run before any toolbar setter, because the toolbar view fields stay
 * null until it does. The network helpers (logout, Firebase token) run asynchronously and end in a
 * toast, an error display, or navigation that rebuilds the task.
 */
package com.jalnoria.eber.driver;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.jalnoria.eber.driver.components.ConfirmDialog;
import com.jalnoria.eber.driver.components.ConfirmDialog2;
import com.jalnoria.eber.driver.components.MyAppTitleFontTextView;
import com.jalnoria.eber.driver.components.MyFontButton;
import com.jalnoria.eber.driver.models.responsemodels.GenerateFirebaseTokenResponse;
import com.jalnoria.eber.driver.models.responsemodels.IsSuccessResponse;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.jigo.driver.R;

import app.data.ApiClient;
import app.data.DateFormats;
import app.data.ProviderApi;
import util.AppHelper;
import app.util.AppLogger;
import app.util.AppPreferences;
import app.util.DialogUtils;
import app.util.LocaleContextWrapper;
import app.util.NetworkMonitor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import org.json.JSONException;
import org.json.JSONObject;

import listener.ClickListener;
import listener.ConnectionListener;
import listener.ProviderEventListener;

/**
 * A concrete subclass must supply onNavigationClick, and this class does not implement onClick or
 * the listener callbacks, so the subclass supplies those too.
 */
public abstract class BaseActivity extends AppCompatActivity
        implements View.OnClickListener, ConnectionListener, ProviderEventListener {

    /**
     * Null until onCreate runs, so helpers that read it fail if called earlier. attachBaseContext
     * uses its own local copy for that reason.
     */
    public AppPreferences sessionStore;
    public AppHelper appHelper;
    public TextView titleView;
    public MyAppTitleFontTextView timerTextView;
    public String logTag;
    /**
     * Assigned and given the application context in onCreate, then loadConfig is called. The
     * network callbacks use it to check each response before reading the body.
     */
    public DateFormats apiManager;
    public FirebaseAuth firebaseAuth;
    protected Toolbar toolbar;

    protected ActionBar actionBar;
    /**
     * Final so that onDestroy unregisters the same instance that onCreate registered with both the
     * system and the local broadcast manager.
     */
    private final EventReceiver eventReceiver = new EventReceiver();
    private LocalBroadcastManager localBroadcastManager;
    private ImageView toolbarIcon;
    private MyFontButton toolbarButton;
    /**
     * Null until a subclass calls setProviderEventListener, and the receiver skips approve and
     * decline events while it is null.
     */
    private ProviderEventListener providerEventListener;
    /**
     * Gets GPS changes from the receiver, and connectivity changes either from the receiver or
     * from the monitor, depending on the API level.
     */
    private ConnectionListener connectivityListener;
    private ConfirmDialog exitDialog;
    private ConfirmDialog2 gpsDialog;
    private ConfirmDialog2 internetDialog;
    /**
     * Assigned only on API 21 and above. On older devices connectivity arrives as a broadcast
     * instead.
     */
    private NetworkMonitor connectivityMonitor;

    public BaseActivity() {
        // Uses the runtime class, so each subclass logs under its own simple name, not under
        // BaseActivity.
        logTag = getClass().getSimpleName();
    }

    public abstract void onNavigationClick();

    /**
     * The flag travels as the "is_click_inside_drawer" extra, and DocumentActivity reads it from
     * there.
     */
    protected void openDocument(boolean isClickInsideDrawer) {
        Intent documentIntent = new Intent(this, DocumentActivity.class);
        documentIntent.putExtra("is_click_inside_drawer", isClickInsideDrawer);
        startActivity(documentIntent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * The three flags clear the whole task so the splash screen becomes the only screen, and
     * finishAffinity also closes this task's activities below it. The fade is applied after
     * startActivity, so it affects this transition.
     */
    public void restartToSplash() {
        Intent splashIntent = new Intent(this, SplashScreenActivity.class);
        splashIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        splashIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        splashIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(splashIntent);
        finishAffinity();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    /**
     * Unlike restartToSplash, this keeps the back stack and the current activity.
     */
    public void openSplashScreen() {
        startActivity(new Intent(this, SplashScreenActivity.class));
    }

    public void showKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context
          .INPUT_METHOD_SERVICE);
        // toggleSoftInput toggles, so calling it while the keyboard is already shown hides it.
        inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
    }

    /**
     * Needs setupToolbar first. Otherwise toolbarButton is null.
     */
    public void hideToolbarButton() {
        toolbarButton.setVisibility(View.GONE);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void applyStatusBarColor(int color) {
        // The annotation only silences lint, so the runtime check still guards older devices.
        // Clearing the translucent flag and adding the bar-background flag are required before
        // setStatusBarColor has any visible effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(color);
        }
    }

    /**
     * Expects the layout to contain myToolbar with the tvTitle, ivToolbarIcon, tvTimeRemain and
     * btnToolBar children. The built-in title is disabled so that tvTitle is the only title shown.
     */
    protected void setupToolbar() {
        toolbar = findViewById(R.id.myToolbar);
        titleView = toolbar.findViewById(R.id.tvTitle);
        toolbarIcon = toolbar.findViewById(R.id.ivToolbarIcon);
        timerTextView = toolbar.findViewById(R.id.tvTimeRemain);
        toolbarButton = toolbar.findViewById(R.id.btnToolBar);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
            //Enabling the HomeButton
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // Sends taps on the up arrow to the subclass instead of the default up navigation.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                onNavigationClick();
            }
        });
    }

    /**
     * Shows a progress dialog that cannot be cancelled, then posts the provider id and session
     * token. On a success flag the session is cleared and restartApp picks the next screen: true
     * goes to splash with a cleared task, false goes to the main screen.
     */
    public void logout(final boolean restartApp) {
        DialogUtils.showProgress(this,
          getResources().getString(R.string.msg_waiting_for_log_out),false,null);
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("provider_id", sessionStore.getProviderId());
            jsonObject.put("token", sessionStore.getSessionToken());
            Call<IsSuccessResponse> jsonObjectCall =
              ApiClient.getClient().create(ProviderApi.class)
                .logout(ApiClient.toJsonBody(jsonObject));
            jsonObjectCall.enqueue(new Callback<IsSuccessResponse>() {
                @Override
                public void onResponse(Call<IsSuccessResponse> call,
                  Response<IsSuccessResponse> response) {

                    // When isSuccessful returns false, nothing further is done here.
                    if (apiManager.isSuccessful(response) ) {
                        // After isSuccessful passes, the body is read without a null check.
                        boolean isSuccess = response.body()
                          .isSuccess();

                        DialogUtils.hideProgress();
                        if (isSuccess) {
                          DialogUtils.showToast(response.body()
                            .getMessage(), BaseActivity.this);
                            // The session is cleared before navigating, so the next screen starts
                            // logged out.
                            sessionStore.clearSession();

                            if (restartApp) {
                                restartToSplash();

                            } else {
                                openMain();

                            }
                        }else {
                            // When the server reports failure, its error code is shown and the
                            // session is kept.
                            DialogUtils.showErrorCode(response.body()
                              .getErrorCode(), BaseActivity.this);
                        }
                    }
                }

                @Override
                public void onFailure(Call<IsSuccessResponse> call, Throwable f) {

                    AppLogger.logError(BaseActivity.class.getSimpleName(), f);
                    // Runs for transport-level failures such as timeouts, not for server error
                    // flags.
                    DialogUtils.showRequestFailure(BaseActivity.this);
                }
            });
        } catch (JSONException e) {
            // If building the JSON body throws, no request is sent and only a log entry remains.
            AppLogger.logError(logTag,e);
        }
    }

    /**
     * Checks run in order: a pending referral wins over a pending document, and documents win over
     * the drawer. For example, referral enabled with status 0 opens the referral screen even when
     * document status is also 0.
     */
    public void navigateToHome() {

        if (sessionStore.isReferralEnabled() && sessionStore.getReferralStatus() == 0) {

            openReferralApply();
        } else if (sessionStore.getDocumentStatus() == 0) {

            openDocument(false);
        } else {
            openMainDrawer();
        }
    }

    /**
     * The dialog is kept in a field so its overridden callbacks can dismiss it. The activity
     * argument, not this one, decides the finishing checks and whose affinity is closed on Yes.
     */
    protected void showExitDialog(final Activity activity) {
        exitDialog =
          new ConfirmDialog(this, getString(R.string.text_exit_caps),
            getString(R.string.msg_are_you_sure), getString(R.string.text_yes),
            getString(R.string.text_no)) {
              @Override
              public void onNegativeClick() {
                exitDialog.dismiss();
              }

              @Override
              public void onPositiveClick() {
                // Dismisses only while the activity is alive and the dialog is still on screen,
                // then closes every activity of the affinity.
                if (!activity.isFinishing() && exitDialog.isShowing()) {
                  exitDialog.dismiss();
                }
                activity.finishAffinity();
              }
            };

        // A dialog window cannot be attached to an activity that is already finishing, so nothing
        // is shown then.
        if (!activity.isFinishing()) {
          exitDialog.show();
        }
    }

    /**
     * Returns early while a GPS dialog is already visible, so repeated location events never stack
     * dialogs. Otherwise a fresh dialog is built each time.
     */
    protected void showGpsDialog() {
        if (gpsDialog != null && gpsDialog.isShowing()) {
            return;
        }
        gpsDialog = new ConfirmDialog2(this, getString(R.string.msg_gps_enable),
          getString(R.string.text_no), getString(R.string.text_yes)) {
          @Override
          public void onNegativeClick() {
            dismissGpsDialog();
          }

          @Override
          public void onPositiveClick() {
            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            // The GPS and internet dialogs both use request code 2, so a result handler cannot
            // tell them apart by code alone.
            startActivityForResult(intent, 2);
          }
        };
        if (!isFinishing()) {
            gpsDialog.show();
        }
    }

    /**
     * Same one-at-a-time guard as the GPS dialog, but declining here also closes the app through
     * finishAffinity.
     */
    protected void showInternetDialog() {
        if (internetDialog != null && internetDialog.isShowing()) {
            return;
        }
        internetDialog = new ConfirmDialog2(this, getString(R.string.msg_internet_enable),
          getString(R.string.text_no), getString(R.string.text_yes)) {
          @Override
          public void onNegativeClick() {
            dismissInternetDialog();
            finishAffinity();
          }

          @Override
          public void onPositiveClick() {
            Intent intent = new Intent(Settings.ACTION_SETTINGS);
            startActivityForResult(intent, 2);
          }
        };
        if (!isFinishing()) {
            internetDialog.show();
        }
    }

    /**
     * The receiver calls onOnline on PROVIDER_APPROVED and onOffline on PROVIDER_DECLINE. Passing
     * null stops both.
     */
    public void setProviderEventListener(ProviderEventListener providerEventListener) {
        this.providerEventListener = providerEventListener;
    }

    /**
     * Always stored for the receiver. It is also forwarded to the monitor only when the monitor
     * already exists, which means after onCreate on API 21 and above.
     */
    public void setConnectivityListener(ConnectionListener connectionListener) {
        this.connectivityListener = connectionListener;
        if (connectivityMonitor != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            connectivityMonitor.setListener(connectionListener);
        }
    }

    /**
     * Puts the toolbar into title-only mode: the title is shown and the timer, icon and button are
     * all hidden.
     */
    public void setToolbarTitle(String title) {
        titleView.setText(title);
        titleView.setVisibility(View.VISIBLE);

        timerTextView.setVisibility(View.GONE);
        toolbarIcon.setVisibility(View.GONE);
        toolbarButton.setVisibility(View.GONE);
    }

    /**
     * resId is a drawable when isDrawable is true and a colour otherwise. elevation is a dimension
     * resource id, with 0 meaning none. Text colour example: white has luminance 1.0 and gets
     * black text, pure green 0.7152 also gets black, and black 0.0 gets white. A drawable
     * background always gets white text.
     */
    public void setToolbarBackground(boolean isDrawable, int resId, int elevation) {
        if (toolbar != null) {

            if (isDrawable) {
                toolbar.setBackground(ContextCompat.getDrawable(this, resId));
            } else {
                toolbar.setBackgroundColor(ResourcesCompat.getColor(getResources(), resId, null));
            }
            // The title and timer stay readable: dark on a light colour, white otherwise.
            int textColor = !isDrawable && androidx.core.graphics.ColorUtils.calculateLuminance(
                    ResourcesCompat.getColor(getResources(), resId, null)) > 0.5 ? android.graphics.Color.BLACK : android.graphics.Color.WHITE;
            titleView.setTextColor(textColor);
            timerTextView.setTextColor(textColor);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                float elevationDp = 0;
                if (elevation > 0) {
                    // getDimensionPixelOffset returns whole pixels despite the variable's name,
                    // and pixels are what setElevation expects.
                    elevationDp = getResources().getDimensionPixelOffset(elevation);
                }
                toolbar.setElevation(elevationDp);
            }
        }
    }

    /**
     * Makes the icon visible without hiding the title, timer or button, unlike setToolbarButton.
     * The listener is wrapped in ClickListener rather than set directly.
     */
    public void setToolbarIcon(Drawable icon, final View.OnClickListener clickListener) {
        toolbarIcon.setImageDrawable(icon);
        toolbarIcon.setOnClickListener(new ClickListener() {

            @Override
            public void onClicked(View v) {

                clickListener.onClick(v);
            }
        });
        toolbarIcon.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the icon and timer but leaves the title as it was, so a title and a button can appear
     * together.
     */
    public void setToolbarButton(String title, final View.OnClickListener clickListener) {
        toolbarIcon.setVisibility(View.GONE);
        timerTextView.setVisibility(View.GONE);
        toolbarButton.setVisibility(View.VISIBLE);
        toolbarButton.setOnClickListener(new ClickListener() {

            @Override
            public void onClicked(View v) {

                clickListener.onClick(v);
            }
        });
        toolbarButton.setText(title);
    }

    /**
     * Runs before onCreate, when the sessionStore field is still null, so it fetches the
     * preferences from base. Wrapping the context makes every resource lookup use the saved
     * language code.
     */
    @Override
    protected void attachBaseContext(Context base) {
        AppPreferences sessionStore = AppPreferences.getInstance(base);
        super.attachBaseContext(LocaleContextWrapper.wrapLocale(base, sessionStore.getLanguageCode()));
    }

    /**
     * Caps system font scaling at 1. For example, a fontScale of 1.3 becomes 1, and scaledDensity
     * becomes 1 × density (2.75 stays 2.75), so sp text renders like dp. Scales at or below 1 are
     * left untouched.
     */
    public void fixFontScale(Configuration configuration) {
        if (configuration.fontScale > 1) {
            configuration.fontScale = 1;
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            wm.getDefaultDisplay().getMetrics(metrics);
            metrics.scaledDensity = configuration.fontScale * metrics.density;
            getBaseContext().getResources()
              .updateConfiguration(configuration, metrics);
        }
    }

    /**
     * Clearing the field lets the next showGpsDialog call build a new dialog.
     */
    protected void dismissGpsDialog() {
        if (gpsDialog != null && gpsDialog.isShowing()) {
            gpsDialog.dismiss();
            gpsDialog = null;
        }
    }

    /**
     * onDestroy also calls this, so any exception from dismissing is logged instead of escaping
     * teardown.
     */
    protected void dismissInternetDialog() {
        try {
            if (internetDialog != null && internetDialog.isShowing()) {
                internetDialog.dismiss();
                internetDialog = null;
            }
        } catch (Exception e) {
            AppLogger.logError(logTag,e);
        }
    }

    /**
     * Builds a mailto URI with the subject and body taken from string resources, and restricts the
     * intent to one mail app package. If that package cannot handle the intent, a toast is shown
     * instead of a chooser.
     */
    protected void sendMailToAdmin(String email) {
        Uri uri = Uri.parse("mailto:" + email
          + "?subject=" + getString(R.string.text_request_to_admin)
          + "&body=" + getString(R.string.text_hello_sir));
        Intent it = new Intent(Intent.ACTION_VIEW, uri);
        it.setPackage("com.google.android.gm");
        if (it.resolveActivity(getPackageManager()) != null) {
            startActivity(it);
        } else {
            DialogUtils.showToast(getResources().getString(R.string.msg_google_mail_app_not_installed),
                    this);
        }
    }

    /**
     * Sends the provider id as user_id together with the session token and type 11. On a success
     * flag it stores the returned Firebase token and then signs in with it.
     */
    public void generateFirebaseToken() {
        DialogUtils.showProgress(this, "", false,null);
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("user_id", sessionStore.getProviderId());
            jsonObject.put("token", sessionStore.getSessionToken());
            jsonObject.put("type", 11);
            Call<GenerateFirebaseTokenResponse> generateFirebaseTokenResponseCall =
              ApiClient.getClient().create(ProviderApi.class)
                .generateFirebaseToken(ApiClient.toJsonBody(jsonObject));

            generateFirebaseTokenResponseCall.enqueue(new Callback<GenerateFirebaseTokenResponse>() {
                @Override
                public void onResponse(Call<GenerateFirebaseTokenResponse> call,
                  Response<GenerateFirebaseTokenResponse> response) {

                    if (apiManager.isSuccessful(response) ) {
                        if (response.body().getSuccess()) {
                            Log.i("AAA", "generateFirebaseAccessToken");
                            DialogUtils.hideProgress();
                            sessionStore.setFirebaseToken(response.body().getFirebaseToken());
                            // signInToFirebase reads the token back from sessionStore, so
                            // setFirebaseToken has to come first.
                            signInToFirebase();

                        } else {
                            DialogUtils.hideProgress();
                            DialogUtils.showErrorCode(response.body()
                              .getErrorCode(), BaseActivity.this);
                        }
                    }
                }

                @Override
                public void onFailure(Call<GenerateFirebaseTokenResponse> call, Throwable f) {

                    AppLogger.logError(BaseActivity.class.getSimpleName(), f);
                    DialogUtils.showRequestFailure(BaseActivity.this);

                }
            });
        } catch (JSONException e) {
            AppLogger.logError(BaseActivity.class.getName(),e);
        }
    }

    /**
     * Does nothing when a user is already signed in or no token is stored. Passing this activity
     * scopes the completion listener to the activity's lifecycle.
     */
    private void signInToFirebase() {
        if (firebaseAuth.getCurrentUser() == null && !TextUtils.isEmpty(sessionStore.getFirebaseToken())) {
            firebaseAuth.signInWithCustomToken(sessionStore.getFirebaseToken())
                    .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                        @Override
                        public void onComplete(@NonNull Task<AuthResult> task) {
                            if (task.isSuccessful()) {
                                firebaseAuth.getCurrentUser();
                            } else {
                                // If sign in fails, display a message to the user.
                                DialogUtils.showToast("Authentication failed.",
                                  BaseActivity.this);
                            }
                        }
                    });
        }
    }

    /**
     * Returns null when the package info lookup fails, so callers must handle a null version.
     */
    public String getVersionName() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            AppLogger.logError(BaseActivity.class.getName(),e);
            return null;
        }
    }

    /**
     * Hides the keyboard before the default back handling. When nothing has focus, a fresh View is
     * used so there is still a token to pass.
     */
    @Override
    public void onBackPressed() {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(
          INPUT_METHOD_SERVICE);
        View view = this.getCurrentFocus();
        if (view == null) {
            view = new View(this);
        }
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(),0);
        super.onBackPressed();
    }

    /**
     * Wakes the device, lets the window show over the lock screen, loads the singletons and
     * config, caps font scale, and registers the event receivers. Subclasses can use these fields
     * once super.onCreate returns.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        PowerManager.WakeLock wakeLock =
                powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP |
                        PowerManager.ON_AFTER_RELEASE, "appname::WakeLock");
        // The lock is acquired and released at once. ACQUIRE_CAUSES_WAKEUP turns the screen on at
        // acquire, and ON_AFTER_RELEASE extends the screen-on time after release, so the result is
        // a wake-up pulse rather than a held lock.
        wakeLock.acquire(21000);
        wakeLock.release();
        final Window window = getWindow();
        // These flags keep this window visible over the keyguard and keep the screen on while the
        // window is shown.
        window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        applyStatusBarColor(
                ResourcesCompat.getColor(getResources(), R.color.color_app_status_bar_green, null));
        sessionStore = AppPreferences.getInstance(this);
        apiManager = DateFormats.getInstance();
        appHelper = AppHelper.getInstance(this);
        apiManager.init(getApplicationContext());
        apiManager.loadConfig();
        fixFontScale(getResources().getConfiguration());
        // Listens for location provider changes and two app actions. The connectivity action is
        // added only below API 21, where no NetworkMonitor is used.
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(LocationManager.PROVIDERS_CHANGED_ACTION);
        intentFilter.addAction("eber.provider.PROVIDER_DECLINE");
        intentFilter.addAction("eber.provider.PROVIDER_APPROVED");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            connectivityMonitor = NetworkMonitor.getInstance();
            connectivityMonitor.register(this);
        } else {
            intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        }
        // The same receiver is registered with the system for global actions and with the local
        // broadcast manager for the new-trip action. onDestroy unregisters both, so the two
        // registrations must stay paired. From Android 13 a receiver of the app's own actions is
        // registered as not exported.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(eventReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(eventReceiver, intentFilter);
        }
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        localBroadcastManager.registerReceiver(eventReceiver,
          new IntentFilter("eber.provider.PROVIDER_HAVE_NEW_TRIP"));
        // Must be set before generateFirebaseToken's sign-in step reads it.
        firebaseAuth = FirebaseAuth.getInstance();
    }

    /**
     * Clears the icon listener and the internet dialog and unregisters both receiver registrations
     * before super.onDestroy.
     */
    @Override
    protected void onDestroy() {
        if (toolbarIcon != null) {
            toolbarIcon.setOnClickListener(null);
        }
        dismissInternetDialog();
        unregisterReceiver(eventReceiver);
        localBroadcastManager.unregisterReceiver(eventReceiver);
        DialogUtils.hideProgress();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        // Adds nothing beyond the framework's own onResume.
        super.onResume();
    }

    /**
     * Opens this app's own details page in system settings, addressed with the "package" scheme
     * and the app's package name.
     */
    protected Intent createAppSettingsIntent() {
        Intent intent = new Intent();
        intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", getPackageName(), null));
        return intent;
    }

    /**
     * An inner class, so it reads the activity's session store and listeners directly. Intents
     * with no action are ignored, and unknown actions fall through the switch.
     */
    public class EventReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction() != null) {
                switch (intent.getAction()) {
                    case "eber.provider.PROVIDER_HAVE_NEW_TRIP":
                        // Once a trip alert has been shown, repeated new-trip broadcasts do not
                        // relaunch the drawer.
                        if (sessionStore.isTripAlertShown()) {
                            return;
                        }
                        // Stores true when the app is not in the foreground, then starts the
                        // drawer as the root of a cleared task with is_from_notification set.
                        sessionStore.setTripAlertEnabled(
                          !DialogUtils.isAppInForeground(context));
                        Intent intentToCurrentTrip =
                          new Intent(context, MainDrawerActivity.class);
                        intentToCurrentTrip.addFlags(
                          Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                            | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intentToCurrentTrip.putExtra("is_from_notification", true);
                        startActivity(intentToCurrentTrip);
                        break;
                    case "eber.provider.PROVIDER_APPROVED":
                        if (providerEventListener != null) {
                          providerEventListener.onOnline();
                        }
                        break;
                    case "eber.provider.PROVIDER_DECLINE":
                        if (providerEventListener != null) {
                          providerEventListener.onOffline();
                        }
                        break;
                    case LocationManager.PROVIDERS_CHANGED_ACTION:
                        if (connectivityListener != null) {
                            // GPS state is read fresh on each provider change rather than cached.
                            boolean isGpsEnabled = DialogUtils.isGpsEnabled(context);
                          connectivityListener.onGpsStatusChanged(isGpsEnabled);
                        }
                        break;
                    case ConnectivityManager.CONNECTIVITY_ACTION:
                        if (connectivityListener != null) {
                          // Reached only below API 21, where this broadcast is registered.
                          connectivityListener.onInternetStatusChanged(connectivityMonitor.isConnected());
                        }
                        break;
                }
            }
        }
    }

    /**
     * Starts the main screen as the root of a new task, then finishes this activity as well.
     */
    protected void openMain() {

        Intent mainIntent = new Intent(this, MainActivity.class);
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(mainIntent);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        finish();
    }

    /**
     * This activity is not finished directly. NEW_TASK with CLEAR_TASK makes the drawer the root
     * of a fresh task.
     */
    protected void openMainDrawer() {

        Intent mainDrawerIntent = new Intent(this, MainDrawerActivity.class);
        mainDrawerIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(mainDrawerIntent);
        overridePendingTransition(R.anim.fade_in_fast, R.anim.fade_out_fast);
    }

    /**
     * Pushed on top of the current screen, so back returns here.
     */
    protected void openReferralApply() {

        Intent refferalIntent = new Intent(this, RefferralApplyActivity.class);
        startActivity(refferalIntent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    protected void openRegister() {

        Intent registerIntent = new Intent(this, RegisterActivity.class);
        startActivity(registerIntent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    protected void openShowReferral() {
        Intent showReferralIntent = new Intent(this, ShowReferralActivity.class);
        startActivity(showReferralIntent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * Slides in from the left, the reverse of the forward screens, so the transition reads as
     * going back.
     */
    protected void openSignIn() {
        Intent signInIntent = new Intent(this, SignInActivity.class);
        startActivity(signInIntent);
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    /**
     * The availability value is saved before the drawer starts, so the drawer reads it on launch.
     */
    public void openMainDrawerOnline() {
        sessionStore.setAvailability(1);
        openMainDrawer();
    }

    /**
     * Both values are written before the drawer starts, so it opens with them already set.
     */
    public void openMainDrawerOffline() {
        sessionStore.putSavedState(0);
        sessionStore.setAvailability(0);
        openMainDrawer();
    }


}
