/*
 * Signs a driver in by one of three routes (typed email and password, Facebook, or Google), and
 * each route ends in signInWithLoginType. That method posts one login request and, when the
 * provider data is saved, clears the current trip, opens home and requests a Firebase token. The
 * social routes first store the account's id and email in socialUniqueId and socialEmail, which
 * the login body reads, so those fields must be set before the call. Google results return through
 * onActivityResult under request code 2001, and every other result goes to the Facebook callback
 * manager. A forgot-password dialog sends a separate reset request for an entered email.
 */
package com.jalnoria.eber.driver;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.jalnoria.eber.driver.components.InputDialog;
import com.jalnoria.eber.driver.components.MyAppTitleFontTextView;
import com.jalnoria.eber.driver.components.MyFontButton;
import com.jalnoria.eber.driver.components.MyFontEdittextView;
import com.jalnoria.eber.driver.models.responsemodels.IsSuccessResponse;
import com.jalnoria.eber.driver.models.responsemodels.ProviderDataResponse;
import com.jalnoria.eber.driver.models.singleton.CurrentTrip;
import com.jalnoria.eber.driver.models.validations.Validator;
import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.GraphRequest;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.auth.FirebaseAuth;
import com.jigo.driver.R;

import com.google.android.gms.tasks.Task;

import app.data.ApiClient;
import app.data.ProviderApi;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.Arrays;

import com.facebook.login.LoginManager;

import org.json.JSONException;
import org.json.JSONObject;

import app.util.AppLogger;
import app.util.DialogUtils;
import util.ValidationUtils;

/**
 * Also acts as the editor-action listener for the password field and as the Google
 * connection-failure listener, whose handler does nothing.
 */
public class SignInActivity extends BaseActivity
        implements TextView.OnEditorActionListener, GoogleApiClient.OnConnectionFailedListener {

    private InputDialog forgotPasswordDialog;
    private MyFontEdittextView etEmail, etPassword;
    private MyAppTitleFontTextView txtRegisterLink;
    private MyFontButton btnSignIn;
    private AccessTokenTracker accessTokenTracker;
    private CallbackManager callbackManager;
    /**
     * Built in onCreate with email and id requested. It is signed out before each sign-in launch,
     * and the launch waits until that sign-out completes.
     */
    public com.google.android.gms.auth.api.signin.GoogleSignInClient googleSignInClient;
    private TextView tvForgotPassword;
    private TextInputLayout tilPassword;
    /**
     * Filled by the Facebook or Google handlers and read only by the non-manual branch of
     * signInWithLoginType. socialEmail keeps its previous value when a Facebook profile has no
     * email key.
     */
    private String socialUniqueId, socialEmail;

    @Override
    public void onNavigationClick() {

    }

    @Override
    public void onOffline() {
        openMainDrawerOffline();
    }

    @Override
    public void onGpsStatusChanged(boolean isEnabled) {
        // GPS and internet callbacks only toggle their dialogs here; neither retries a login.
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

    @Override
    public void onOnline() {
        openMainDrawerOnline();
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {

    }


    /**
     * Posts the email with a fixed type field to the forgot-password endpoint while a progress
     * dialog is shown. On success the input dialog is closed and the server's message is toasted;
     * otherwise the server's error code is shown.
     */
    private void sendForgotPasswordRequest(String email) {
        DialogUtils.showProgress(this,
                this.getResources().getString(R.string.msg_loading), false, null);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("email", email);
            jsonObject.put("type", 0);

            ApiClient.getClient().create(
                    ProviderApi.class).forgotPassword(ApiClient.toJsonBody(jsonObject)).enqueue(new Callback<IsSuccessResponse>() {
                @Override
                public void onFailure(Call<IsSuccessResponse> call, Throwable t) {
                    AppLogger.logError(SignInActivity.class.getSimpleName(), t);
                    DialogUtils.showRequestFailure(SignInActivity.this);
                }

                @Override
                public void onResponse(Call<IsSuccessResponse> call, Response<IsSuccessResponse> response) {
                    // A response is read further only if apiManager accepts it. The body's own
                    // isSuccess flag then chooses between the success message and the error code.
                    if (apiManager.isSuccessful(response)) {
                        if (response.body().isSuccess()) {
                            // The dialog is closed only if it still exists and is showing, so a
                            // reply that arrives after the user closed it changes nothing on
                            // screen.
                            if (forgotPasswordDialog != null && forgotPasswordDialog.isShowing()) {
                                forgotPasswordDialog.dismiss();
                            }
                            DialogUtils.showToast(response.body().getMessage(),
                                    SignInActivity.this);

                            DialogUtils.hideProgress();
                        } else {
                            DialogUtils.hideProgress();
                            DialogUtils.showErrorCode(response.body().getErrorCode(),
                                    SignInActivity.this);
                        }
                    }
                }
            });
        } catch (JSONException e) {
            AppLogger.logError(logTag, e);
        }
    }

    /**
     * Asks the Graph API for the current user's id, names and email. The callback stores the id
     * and any email, logs out of the Facebook SDK, then runs the shared login as type facebook.
     */
    private void fetchFacebookProfile(AccessToken accessToken) {
        GraphRequest request = GraphRequest.newMeRequest(
                accessToken,
                (object, response) -> {
                    DialogUtils.hideProgress();
                    try {
                        // Email is optional in the profile, so it is copied only when the key is
                        // present. The id is read unconditionally, and a profile without one ends
                        // in the JSONException branch with no login sent.
                        if (object.has("email")) {
                            socialEmail = object.getString("email");
                        }
                        socialUniqueId = object.getString("id");
                        // Clearing the Facebook session here means the next button press produces
                        // a new token, which the tracker set up in setupFacebookLogin sees as a
                        // change.
                        LoginManager.getInstance().logOut();
                        signInWithLoginType("facebook");
                    } catch (JSONException e) {
                        AppLogger.logError(logTag, e);
                    }
                });
        Bundle parameters = new Bundle();
        parameters.putString("fields", "id, first_name, last_name, email");
        request.setParameters(parameters);
        request.executeAsync();
    }

    /**
     * The sign-in intent is launched only from the sign-out completion listener, so it is created
     * after any cached Google account has been cleared.
     */
    private void onGoogleLoginClick() {
        googleSignInClient.signOut().addOnCompleteListener(this::launchGoogleSignIn);
    }

    /**
     * Reads the Google account out of the returned intent. A failed task shows a toast instead of
     * logging in, and a successful one logs in as type google with the account id and email.
     */
    private void handleGoogleSignInResult(Intent data) {
        Task<GoogleSignInAccount> task = com.google.android.gms.auth.api.signin.GoogleSignIn.getSignedInAccountFromIntent(data);
        if (task.isSuccessful()) {
            try {
                GoogleSignInAccount account = task.getResult();
                socialUniqueId = account.getId();
                socialEmail = account.getEmail();
                signInWithLoginType("google");
            } catch (Exception error) {
                AppLogger.logError(logTag, error);
            }
        } else {
            DialogUtils.showToast(getString(R.string.message_can_not_signin_google), SignInActivity.this);
        }
    }

    /**
     * The Facebook button needs no click handler here. Its results reach callbackManager through
     * onActivityResult, and this class reacts to the resulting token change rather than to a login
     * callback.
     */
    private void setupFacebookLogin() {
        callbackManager = CallbackManager.Factory.create();
        LoginButton loginButton = findViewById(R.id.btnFbLogin);
        loginButton.setPermissions(Arrays.asList("email", "public_profile"));
        accessTokenTracker = new AccessTokenTracker() {
            @Override
            protected void onCurrentAccessTokenChanged(AccessToken oldToken, AccessToken currentToken) {
                // Only a present, unexpired token starts a profile fetch. The null token left by
                // logOut in fetchFacebookProfile is ignored, so logging out does not loop back
                // into another login.
                if (currentToken != null && !currentToken.isExpired()) {
                    fetchFacebookProfile(AccessToken.getCurrentAccessToken());
                }
            }
        };
        accessTokenTracker.startTracking();
    }

    private void setupGoogleLogin() {
        SignInButton signInButton = findViewById(R.id.btnGoogleLogin);
        // wide button
        signInButton.setSize(SignInButton.SIZE_WIDE);
        signInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onGoogleLoginClick();
            }
        });
    }

    /**
     * Request code 2001 is how onActivityResult recognises this result. The sign-out task is
     * ignored, so the chooser opens whether sign-out succeeded or failed.
     */
    private void launchGoogleSignIn(Task result) {
        startActivityForResult(googleSignInClient.getSignInIntent(), 2001);
    }

    /**
     * Both fields are validated up front, but only the first failure is reported: an email error
     * wins over a password error, and the field with the error takes focus. The method returns
     * true only when no error message was set. For example, a valid email with a bad password
     * returns false and marks only the password field.
     */
    protected boolean validateInputs() {
        String strError = null;
        Validator emailValidator = ValidationUtils.validateEmail(this,
                etEmail.getText().toString().trim());
        Validator passwordValidator = ValidationUtils.validatePassword(this,
                etPassword.getText().toString().trim());
        if (!emailValidator.isValid()) {
            strError = emailValidator.getErrorMsg();
            etEmail.setError(strError);
            etEmail.requestFocus();
        } else if (!passwordValidator.isValid()) {
            strError = passwordValidator.getErrorMsg();
            etPassword.setError(strError);
            etPassword.requestFocus();
            // CLEAR makes the password-visibility toggle transparent while the error is shown. The
            // text watcher in onCreate restores it with MULTIPLY as soon as the password is
            // edited.
            tilPassword.setPasswordVisibilityToggleTintMode(PorterDuff.Mode.CLEAR);
        }
        return TextUtils.isEmpty(strError);
    }

    /**
     * A new dialog is built on every call and kept in forgotPasswordDialog so the reset callback
     * can dismiss it after success. The send button checks the trimmed input and leaves the dialog
     * open when the email is invalid.
     */
    private void showForgotPasswordDialog() {
        forgotPasswordDialog = new InputDialog(this,
                this.getResources().getString(R.string.text_forgot_password),
                this.getResources().getString(R.string.text_send),
                this.getResources().getString(R.string.text_cancel),
                this.getResources().getString(R.string.text_hint_enter_email),
                true) {
            @Override
            public void onCloseClick() {

            }

            @Override
            public void onNegativeClick() {
                dismiss();
            }

            @Override
            public void onPositiveClick(EditText etInput) {
                Validator emailValidator = ValidationUtils.validateEmail(SignInActivity.this,
                        etInput.getText().toString().trim());
                if (!emailValidator.isValid()) {
                    DialogUtils.showToast(emailValidator.getErrorMsg(),
                            SignInActivity.this);
                } else {
                    sendForgotPasswordRequest(etInput.getText().toString());
                }
            }
        };
        forgotPasswordDialog.show();
    }

    /**
     * Builds one login body for all three routes. Manual sends the typed email and password;
     * facebook and google send an empty password with the stored social id and email. Device type,
     * device token, the login type string and the app version are added in every case.
     */
    private void signInWithLoginType(String strLoginType) {
        DialogUtils.showProgress(SignInActivity.this,
                getString(R.string.msg_waiting_for_sing_in), false, null);
        JSONObject jsonObject = new JSONObject();
        try {
            if (strLoginType.equalsIgnoreCase("manual")) {
                jsonObject.put("password", etPassword.getText().toString());
                jsonObject.put("email", etEmail.getText().toString());
                // Any Firebase Auth user from an earlier session is signed out before a manual
                // login.
                FirebaseAuth.getInstance().signOut();
            } else {
                jsonObject.put("password", "");
                jsonObject.put("social_unique_id", socialUniqueId);
                jsonObject.put("email", socialEmail);
            }
            jsonObject.put("device_type", "android");
            jsonObject.put("device_token", sessionStore.getDeviceToken());
            jsonObject.put("login_by", strLoginType);
            jsonObject.put("app_version", getVersionName());
            ApiClient.getClient()
                    .create(ProviderApi.class)
                    .login(ApiClient
                            .toJsonBody(jsonObject))
                    .enqueue(new Callback<ProviderDataResponse>() {
                        @Override
                        public void onFailure(Call<ProviderDataResponse> call, Throwable t) {
                            AppLogger.logError(SignInActivity.class.getSimpleName(), t);
                            DialogUtils.showRequestFailure(SignInActivity.this);
                        }

                        @Override
                        public void onResponse(
                                Call<ProviderDataResponse> call, Response<ProviderDataResponse> response) {
                            // When saveProviderData returns false, only the progress dialog is
                            // hidden and the driver stays on this screen.
                            if (apiManager.isSuccessful(response)) {
                                if (apiManager.saveProviderData(response.body(), true)) {
                                    // Trip state is cleared again after login so home does not
                                    // start with trip data from before this login. The Firebase
                                    // token is requested after navigation has started.
                                    CurrentTrip.getInstance().clearData();
                                    DialogUtils.hideProgress();
                                    navigateToHome();
                                    generateFirebaseToken();
                                } else {
                                    DialogUtils.hideProgress();
                                }
                            }
                        }
                    });
        } catch (JSONException e) {
            AppLogger.logError(logTag, e);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 2001) {
            handleGoogleSignInResult(data);
        } else {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_right,
                R.anim.slide_out_left);
    }

    @Override
    public void onClick(View v) {
        // The sign-in button and the keyboard's done action share the same validate-then-login
        // path.
        switch (v.getId()) {
            case R.id.btnSignIn:
                if (validateInputs()) {
                    signInWithLoginType("manual");
                }
                break;
            case R.id.tvForgotPassword:
                showForgotPasswordDialog();
                break;
            case R.id.tvGoRegister:
                openRegister();
                // This activity is finished on the way to registration, so going back from
                // registration does not return here.
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signin);
        CurrentTrip.getInstance().clearData();
        // Email and id are requested because signInWithLoginType sends both for google logins.
        googleSignInClient = com.google.android.gms.auth.api.signin.GoogleSignIn.getClient(this,
                new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                        .requestEmail()
                        .requestId()
                        .build());
        btnSignIn = findViewById(R.id.btnSignIn);
        tilPassword = findViewById(R.id.tilPassword);
        btnSignIn.setOnClickListener(this);
        tvForgotPassword = findViewById(R.id.tvForgotPassword);
        tvForgotPassword.setOnClickListener(this);
        etEmail = findViewById(R.id.etSignInEmail);
        etPassword = findViewById(R.id.etSignInPassword);
        // The keyboard's done action on the password field is handled in onEditorAction.
        etPassword.setOnEditorActionListener(this);
        txtRegisterLink = findViewById(R.id.tvGoRegister);
        txtRegisterLink.setOnClickListener(this);
        setupFacebookLogin();
        setupGoogleLogin();
        // Any edit to the password undoes the transparent toggle tint set by validateInputs.
        etPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                tilPassword.setPasswordVisibilityToggleTintMode(PorterDuff.Mode.MULTIPLY);
            }
        });
        // The social buttons are still configured above even when the session store hides their
        // container.
        findViewById(R.id.llSocialLogin).setVisibility(sessionStore.isSocialLoginEnabled() ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the tracker so it no longer delivers token changes to this destroyed activity.
        if (accessTokenTracker != null) {
            accessTokenTracker.stopTracking();
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        switch (v.getId()) {
            case R.id.etSignInPassword:
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (validateInputs()) {
                        signInWithLoginType("manual");
                    }
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Listeners are registered again on every resume, so connectivity and provider events
        // reach this screen whenever it is in front.
        setConnectivityListener(this);
        setProviderEventListener(this);
    }
}
