/*
 * Shows the signed-in driver's stored profile and lets them edit it, replace the photo, change the
 * password or delete the account through the provider API. onCreate fills the fields from
 * sessionStore, locks them and loads the country list. The toolbar icon first unlocks editing and
 * then saves: validateInputs runs, an SMS OTP is requested when the phone changed and the session
 * requires verification, and verifyPasswordThenSave asks "manual" logins for their current
 * password before updateProfile or deleteAccount runs. A new photo comes from the camera (request
 * 5) or the gallery (request 4), goes through the crop screen and ends in pictureFilePath, which
 * updateProfile uploads. Request code 3 is shared by the camera/storage permission request and the
 * return from the app settings screen.
 */
package com.jalnoria.eber.driver;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalnoria.eber.driver.components.ConfirmDialog;
import com.jalnoria.eber.driver.components.ConfirmDialog2;
import com.jalnoria.eber.driver.components.ImageSourceDialog;
import com.jalnoria.eber.driver.components.InputDialog;
import com.jalnoria.eber.driver.components.MyFontEdittextView;
import com.jalnoria.eber.driver.components.MyFontTextViewMedium;
import com.jalnoria.eber.driver.components.OtpVerifyDialog;
import com.jalnoria.eber.driver.components.PinView;
import com.jalnoria.eber.driver.models.datamodels.Country;
import com.jalnoria.eber.driver.models.responsemodels.CountriesResponse;
import com.jalnoria.eber.driver.models.responsemodels.IsSuccessResponse;
import com.jalnoria.eber.driver.models.responsemodels.ProviderDataResponse;
import com.jalnoria.eber.driver.models.responsemodels.VerificationResponse;
import com.jalnoria.eber.driver.models.validations.Validator;
import com.google.android.material.textfield.TextInputLayout;
import com.jigo.driver.R;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import app.adapters.CountryCodeAdapter;
import app.data.ApiClient;
import app.data.DateFormats;
import app.data.ProviderApi;

import app.util.AppLogger;
import app.util.DialogUtils;
import app.util.ImageFileHelper;
import com.bumptech.glide.Glide;
import app.util.UriToPathTask;
import util.ValidationUtils;

import listeners.RecyclerClickListener;
import listeners.RecyclerItemTouchListener;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileActivity extends BaseActivity {

    private MyFontEdittextView firstNameInput, lastNameInput, emailInput, phoneInput,
            addressInput, bioInput, newPasswordInput, zipCodeInput, genderInput;
    private LinearLayout newPasswordLayout, genderSelectLayout,genderLayout;
    private ImageView profileImage;
    private MyFontTextViewMedium countryCodeView;
    private TextView deleteAccountView;
    private Button changePasswordButton;
    private TextInputLayout passwordInputLayout;
    /**
     * URI of the photo being cropped. openCamera sets it before the camera writes to it, and
     * cropPickedImage sets it from the gallery result. It is saved and restored under "picUri" so
     * the flow survives the activity being recreated.
     */
    private Uri picUri;
    /**
     * otpCode holds the SMS code the server returned. An empty pictureFilePath means no new photo,
     * so no image part is uploaded. verifiedPhoneKey is the country code joined to the phone
     * number that last passed the OTP check; for example "+1" and "5550100" give "+15550100".
     */
    private String otpCode, pictureFilePath = "", verifiedPhoneKey;
    /**
     * Filled by loadCountries and shared with the adapter of the country picker. If the picker
     * opens before the list loads, it shows no rows.
     */
    private ArrayList<Country> countryList;
    /**
     * False while the profile is read-only. It decides whether a tap on the toolbar icon unlocks
     * the fields or tries to save them.
     */
    private boolean isEditing;
    private ImageFileHelper imageFileHelper;
    private OtpVerifyDialog otpDialog;
    private ImageSourceDialog imageSourceDialog;
    private ConfirmDialog deleteAccountDialog;
    private ConfirmDialog2 permissionDialog;
    private Country selectedCountry;
    /**
     * Set only by the password dialog in verifyPasswordThenSave. It is sent as old_password by
     * updateProfile and as password by deleteAccount.
     */
    private String currentPassword;
    private InputDialog passwordVerifyDialog;

    /**
     * The camera wrote its picture to picUri through EXTRA_OUTPUT, so the URI is already known and
     * the result intent is not needed.
     */
    private void cropCapturedImage() {
        startCrop(picUri);
    }

    /**
     * A null result intent is ignored, so backing out of the gallery leaves picUri and the photo
     * unchanged.
     */
    private void cropPickedImage(Intent data) {
        if (data == null) {
            return;
        }
        picUri = data.getData();
        startCrop(picUri);
    }

    /**
     * This rationale dialog and the settings dialog share permissionDialog, so only one of them
     * can be on screen at a time.
     */
    private void showCameraPermissionDialog() {
        if (permissionDialog != null && permissionDialog.isShowing()) {
            return;
        }
        permissionDialog = new ConfirmDialog2(ProfileActivity.this,
                getResources().getString(R.string.msg_reason_for_camera_permission),
                getString(R.string.text_i_am_sure),
                getString(R.string.text_re_try)) {

            @Override
            public void onNegativeClick() {
                dismissPermissionDialog();
            }

            @Override
            public void onPositiveClick() {
                // Request code 3 routes the answer through onRequestPermissionsResult to
                // handlePermissionResult. That method may show this dialog again if the user
                // refuses.
                ActivityCompat.requestPermissions(ProfileActivity.this,
                        new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE},
                        3);
                dismissPermissionDialog();

            }
        };
        permissionDialog.show();
    }

    private void showDeleteAccountDialog() {
        // Stops a window from being shown on an activity that is already closing, for example
        // after a late tap.
        if (isFinishing()) {
            return;
        }
        if (deleteAccountDialog != null && deleteAccountDialog.isShowing()) {
            return;
        }
        deleteAccountDialog = new ConfirmDialog(this, getString(R.string.text_delete_account),
                getString(R.string.msg_are_you_sure_delete_account),
                getString(R.string.text_yes),
                getString(R.string.text_no)) {
            @Override
            public void onNegativeClick() {
                dismissDeleteAccountDialog();
            }

            @Override
            public void onPositiveClick() {
                dismissDeleteAccountDialog();
                // Deleting the account uses the same password check as saving, so currentPassword
                // is filled before deleteAccount sends it.
                verifyPasswordThenSave(true);
            }

        };
        deleteAccountDialog.show();
    }

    private void showOtpDialog() {
        // When the dialog is already open, sendOtp was called again from Resend. The open dialog
        // is only told a new code went out, and otpCode has already been replaced.
        if (otpDialog != null && otpDialog.isShowing()) {
            otpDialog.onOtpResent();
            return;
        }
        otpDialog = new OtpVerifyDialog(ProfileActivity.this, false,true, countryCodeView.getText().toString(),
                phoneInput.getText().toString()) {
            @Override
            public void onCloseClick() {
                dismiss();
                hideKeyboard();
            }

            @Override
            public void onVerifyClick(PinView emailPin, PinView smsPin) {
                // The typed SMS code is compared on the device with otpCode from the last
                // successful sendOtp. The server does not check it again here.
                if (otpCode.equals(smsPin.getText().toString())) {
                    dismiss();
                    verifyPasswordThenSave(false);
                    // onClick reads this key: a later save with the same code and number skips
                    // another OTP round.
                    verifiedPhoneKey = countryCodeView.getText().toString() + phoneInput.getText().toString();
                } else {
                    DialogUtils.showToast(ProfileActivity.this.getResources().getString(R.string.msg_otp_wrong), ProfileActivity.this);
                    // Clearing the key means the next save of a changed number asks for a new OTP.
                    verifiedPhoneKey = "";
                }
            }


            @Override
            public void onResendClick() {
                sendOtp();
            }
        };
        otpDialog.show();
    }

    /**
     * Shown when the permission was refused for good. Exit closes the whole task. Settings opens
     * the app settings screen with permissionType as the request code, so the return lands in
     * onActivityResult and the permission is checked again.
     */
    private void showPermissionSettingsDialog(final int permissionType) {
        if (permissionDialog != null && permissionDialog.isShowing()) {
            return;
        }
        permissionDialog = new ConfirmDialog2(this,
                getResources().getString(R.string.msg_permission_notification),
                getResources().getString(R.string.text_exit_caps),
                getResources().getString(R.string.text_settings)) {

            @Override
            public void onNegativeClick() {
                dismissPermissionDialog();
                finishAffinity();
            }

            @Override
            public void onPositiveClick() {
                dismissPermissionDialog();
                startActivityForResult(createAppSettingsIntent(), permissionType);
            }
        };
        permissionDialog.show();
    }

    /**
     * Only "manual" logins are asked for a password. Any other login type goes straight to
     * deleteAccount or updateProfile, and currentPassword keeps whatever value it already had.
     */
    private void verifyPasswordThenSave(boolean isDeleteAccount) {
        if (!TextUtils.equals("manual", sessionStore.getLoginType())) {
            if (isDeleteAccount) {
                deleteAccount();
            } else {
                updateProfile();
            }
        } else {
            passwordVerifyDialog = new InputDialog(this,
                    getResources().getString(R.string.text_verify_account),
                    getResources().getString(R.string.text_yes),
                    getResources().getString(R.string.text_no),
                    getResources().getString(R.string.text_pass_current_hint),
                    false) {
                @Override
                public void onCloseClick() {
                    dismiss();
                }

                @Override
                public void onNegativeClick() {
                    dismiss();
                }

                @Override
                public void onPositiveClick(EditText editText) {
                    currentPassword = editText.getText().toString();
                    // An empty entry keeps the dialog open and shows a toast. Only a non-empty
                    // password closes it and starts the request.
                    if (!currentPassword.isEmpty()) {
                        passwordVerifyDialog.dismiss();
                        if (isDeleteAccount) {
                            deleteAccount();
                        } else {
                            updateProfile();
                        }
                    } else {
                        DialogUtils.showToast(ProfileActivity.this.getString(R.string.msg_enter_password), ProfileActivity.this);
                    }
                }
            };
            passwordVerifyDialog.show();
        }

    }

    private void setSelectedCountry(Country country) {
        this.selectedCountry = country;
    }

    /**
     * The loaded countries with a search on the name; a tapped row sets the country code.
     */
    private void showCountryCodeDialog() {
        final Dialog countryDialog = new Dialog(this);
        countryDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        countryDialog.setContentView(R.layout.dialog_picker);
        final CountryCodeAdapter countryAdapter = new CountryCodeAdapter(countryList);
        RecyclerView countryRecycler = countryDialog.findViewById(R.id.rcvPicker);
        countryRecycler.setLayoutManager(new LinearLayoutManager(this));
        countryRecycler.setAdapter(countryAdapter);
        countryRecycler.addOnItemTouchListener(new RecyclerItemTouchListener(this, countryRecycler, new RecyclerClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The tapped position is looked up in the adapter's own list rather than
                // countryList, so it follows the rows the adapter currently holds after a search.
                setSelectedCountry(countryAdapter.getCountries().get(position));
                countryCodeView.setText(selectedCountry.getCountryphonecode());
                countryDialog.dismiss();
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        }));
        EditText searchInput = countryDialog.findViewById(R.id.etPickerSearch);
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Every edit of the search box filters again with the whole current text.
                countryAdapter.getFilter().filter(editable.toString());
            }
        });
        countryDialog.show();
    }

    /**
     * Switches the screen between view and edit mode. The email field stays disabled in both
     * modes, and the gender views are not touched.
     */
    private void setProfileEditable(boolean isEditable) {
        firstNameInput.setEnabled(isEditable);
        lastNameInput.setEnabled(isEditable);
        bioInput.setEnabled(isEditable);
        addressInput.setEnabled(isEditable);
        phoneInput.setEnabled(isEditable);
        countryCodeView.setEnabled(isEditable);
        zipCodeInput.setEnabled(isEditable);
        profileImage.setClickable(isEditable);
        firstNameInput.setFocusableInTouchMode(isEditable);
        lastNameInput.setFocusableInTouchMode(isEditable);
        bioInput.setFocusableInTouchMode(isEditable);
        addressInput.setFocusableInTouchMode(isEditable);
        phoneInput.setFocusableInTouchMode(isEditable);
        zipCodeInput.setFocusableInTouchMode(isEditable);
        emailInput.setEnabled(false);
        emailInput.setFocusableInTouchMode(false);
        changePasswordButton.setEnabled(isEditable);
        passwordInputLayout.setEnabled(isEditable);
        // The layout enables its field too: the new password opens only through Change.
        newPasswordInput.setEnabled(false);
    }

    /**
     * Copies the stored profile into the fields. The stored picture is drawn circle-cropped at
     * 200x200, with the ellipse drawable shown if it fails to load.
     */
    private void fillProfileFields() {
        firstNameInput.setText(sessionStore.getFirstName());
        lastNameInput.setText(sessionStore.getLastName());
        addressInput.setText(sessionStore.getAddress());
        bioInput.setText(sessionStore.getBio());
        emailInput.setText(sessionStore.getEmail());
        phoneInput.setText(sessionStore.getPhone());
        bioInput.setText(sessionStore.getBio());
        countryCodeView.setText(sessionStore.getCountryCode());
        zipCodeInput.setText(sessionStore.getZipCode());

        Glide.with(ProfileActivity.this)
                .load(sessionStore.getPictureUrl())
                .circleCrop()
                .error(R.drawable.ellipse)
                .override(200, 200)
                .into(profileImage);

    }

    /**
     * Shows the freshly cropped local image, with the ellipse drawable as placeholder while it
     * loads.
     */
    private void loadProfileImage(Uri profileImageUrl) {
        Glide.with(ProfileActivity.this)
                .load(profileImageUrl)
                .placeholder(R.drawable.ellipse)
                .into(profileImage);
    }

    /**
     * On Nougat and later the camera gets a FileProvider content URI whose authority is the
     * package name, plus read and write grants. Older versions get a plain file URI. Either way
     * the URI is kept in picUri for cropCapturedImage.
     */
    private void openCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (DialogUtils.isNougatOrLater()) {
            picUri = FileProvider.getUriForFile(ProfileActivity.this, getApplicationContext().getPackageName(), imageFileHelper.createImageFile());
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        } else {
            picUri = Uri.fromFile(imageFileHelper.createImageFile().getAbsoluteFile());
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, picUri);
        startActivityForResult(intent, 5);
  }

    /**
     * Sends every editable field as a multipart text part together with the provider id and
     * session token. On a successful response the returned provider data is saved, and the screen
     * is left only when that save reports true. A network failure is logged and reported, and the
     * user stays on the screen.
     */
    private void updateProfile() {
        HashMap<String, RequestBody> updateParam = new HashMap<>();
        hideKeyboard();


        DialogUtils.showProgress(this, getResources().getString(R.string.msg_waiting_for_update_profile), false, null);

        // Only "manual" logins send a real old password; other logins send "". For example, a
        // login type other than "manual" always sends an empty old_password even if
        // currentPassword holds text.
        updateParam.put("old_password", ApiClient.toTextBody(TextUtils.equals("manual", sessionStore.getLoginType()) ? currentPassword : ""));
        updateParam.put("first_name", ApiClient.toTextBody(firstNameInput.getText().toString()));
        updateParam.put("last_name", ApiClient.toTextBody(lastNameInput.getText().toString()));
        // This is empty unless the Change button enabled the field and text was typed. Cancelling
        // the change clears the text.
        updateParam.put("new_password", ApiClient.toTextBody(newPasswordInput.getText().toString()));
        updateParam.put("phone", ApiClient.toTextBody(phoneInput.getText().toString()));
        updateParam.put("bio", ApiClient.toTextBody(bioInput.getText().toString()));
        updateParam.put("provider_id", ApiClient.toTextBody(sessionStore.getProviderId()));
        updateParam.put("address", ApiClient.toTextBody(addressInput.getText().toString()));
        updateParam.put("zipcode", ApiClient.toTextBody(zipCodeInput.getText().toString()));
        updateParam.put("country_phone_code", ApiClient.toTextBody(countryCodeView.getText().toString()));
        updateParam.put("token", ApiClient.toTextBody(sessionStore.getSessionToken()));

        Call<ProviderDataResponse> updateProfileCall;
        // The image part is added only when a crop produced a path. Otherwise null is passed for
        // the picture.
        if (!TextUtils.isEmpty(pictureFilePath)) {
            updateProfileCall = ApiClient.getClient()
                    .create(ProviderApi.class)
                    .updateProviderDetail(ApiClient.createImagePart(this, pictureFilePath, "pictureData"), updateParam);
        } else {
            updateProfileCall = ApiClient.getClient()
                    .create(ProviderApi.class)
                    .updateProviderDetail(null, updateParam);
        }

        updateProfileCall.enqueue(new Callback<ProviderDataResponse>() {
            @Override
            public void onResponse(Call<ProviderDataResponse> apiCall, Response<ProviderDataResponse> apiResponse) {
                if (apiManager.isSuccessful(apiResponse)) {
                    boolean isSaved = apiManager.saveProviderData(apiResponse.body(), false);
                    DialogUtils.hideProgress();
                    if (isSaved) {
                        onBackPressed();
                    }
                }
            }

            @Override
            public void onFailure(Call<ProviderDataResponse> apiCall, Throwable e) {
                AppLogger.logError(ProfileActivity.class.getSimpleName(), e);
                DialogUtils.showRequestFailure(ProfileActivity.this);
            }
        });
    }

    /**
     * Used for non-"manual" logins, which have no password to change.
     */
    private void hidePasswordSection() {
        emailInput.setEnabled(false);
        newPasswordLayout.setVisibility(View.GONE);
    }

    /**
     * Asks the server to send an SMS code with type 0 for the number on screen. On success the
     * code is stored in otpCode and the OTP dialog is opened, or told that a new code was sent. A
     * JSON error is only logged.
     */
    private void sendOtp() {
        DialogUtils.showProgress(this, getResources().getString(R.string.msg_loading), false, null);
        JSONObject otpParams = new JSONObject();
        try {
            otpParams.accumulate("phone", phoneInput.getText());
            otpParams.accumulate("country_phone_code", countryCodeView.getText().toString());
            otpParams.accumulate("type", 0);
            ApiClient.getClient()
                    .create(ProviderApi.class)
                    .verifyAccount(ApiClient.toJsonBody(otpParams))
                    .enqueue(new Callback<VerificationResponse>() {
                        @Override
                        public void onResponse(Call<VerificationResponse> apiCall, Response<VerificationResponse> apiResponse) {
                            if (apiManager.isSuccessful(apiResponse)) {
                                boolean isSuccess = apiResponse.body().isSuccess();
                                DialogUtils.hideProgress();
                                if (isSuccess) {
                                    otpCode = apiResponse.body().getOtpForSMS();
                                    showOtpDialog();
                                } else {
                                    DialogUtils.showErrorCode(apiResponse.body().getErrorCode(), ProfileActivity.this);
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<VerificationResponse> apiCall, Throwable e) {
                            AppLogger.logError(ProfileActivity.class.getSimpleName(), e);
                            DialogUtils.hideProgress();
                        }
                    });
        } catch (JSONException e) {
            AppLogger.logError(logTag, e);
        }
    }

    /**
     * The crop screen answers with CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE, which
     * onActivityResult hands to handleCropResult.
     */
    private void startCrop(Uri picUri) {
        CropImage.activity(picUri)
                .setGuidelines(CropImageView.Guidelines.ON)
                .start(this);
    }

    /**
     * API 19 and below use an openable GET_CONTENT chooser for any image type. Newer versions pick
     * from the external image store. Both return under request code 4.
     */
    private void pickImageFromGallery() {
        Intent pictureIntent;
        if (Build.VERSION.SDK_INT <= 19) {
            pictureIntent = new Intent();
            pictureIntent.setType("image/*");
            pictureIntent.setAction(Intent.ACTION_GET_CONTENT);
            pictureIntent.addCategory(Intent.CATEGORY_OPENABLE);
        } else if (Build.VERSION.SDK_INT > 19) {
            pictureIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        } else {
            return;
        }
        startActivityForResult(pictureIntent, 4);
    }

    /**
     * Setting the field to null makes the next showDeleteAccountDialog build a new dialog.
     */
    private void dismissDeleteAccountDialog() {
        if (deleteAccountDialog != null && deleteAccountDialog.isShowing()) {
            deleteAccountDialog.dismiss();
            deleteAccountDialog = null;
        }
    }

    /**
     * Both permission dialogs are stored in this one field, so this dismisses whichever of them is
     * showing.
     */
    private void dismissPermissionDialog() {
        if (permissionDialog != null && permissionDialog.isShowing()) {
            permissionDialog.dismiss();
            permissionDialog = null;
        }
    }

    /**
     * Sends the session token, provider id, social id and currentPassword. Only a response that
     * passes the success check, has a body and reports success clears the session and opens the
     * main screen. A server error code is shown through DialogUtils, and a network failure is only
     * logged.
     */
    private void deleteAccount() {
        DialogUtils.showProgress(this, "", false, null);
        JSONObject deleteAccountParam = new JSONObject();
        try {
            deleteAccountParam.put("token", sessionStore.getSessionToken());
            deleteAccountParam.put("provider_id", sessionStore.getProviderId());
            deleteAccountParam.put("social_id", sessionStore.getSocialUniqueId());
            deleteAccountParam.put("password", currentPassword);
            ApiClient.getClient()
                    .create(ProviderApi.class)
                    .deleteProvider(ApiClient.toJsonBody(deleteAccountParam))
                    .enqueue(new Callback<IsSuccessResponse>() {
                        @Override
                        public void onResponse(Call<IsSuccessResponse> apiCall, Response<IsSuccessResponse> apiResponse) {
                            DialogUtils.hideProgress();

                            if (DateFormats.getInstance().isSuccessful(apiResponse) && apiResponse.body() != null) {
                                if (apiResponse.body().isSuccess()) {
                                    sessionStore.clearSession();
                                    openMain();
                                } else {
                                    DialogUtils.showErrorCode(apiResponse.body().getErrorCode(), ProfileActivity.this);
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<IsSuccessResponse> apiCall, Throwable e) {
                            AppLogger.logError(logTag, e);
                            DialogUtils.hideProgress();
                        }
                    });
        } catch (Exception e) {
            AppLogger.logError(logTag, e);
        }
    }

    /**
     * This expects at least two results in the order of the request, CAMERA then
     * READ_EXTERNAL_STORAGE. When both are granted it calls requestCameraPermission again, which
     * now opens the image source dialog. For example, [GRANTED, DENIED] reaches the third branch.
     * There it shows the explanation if the system still allows asking again, and the settings
     * dialog otherwise.
     */
    private void handlePermissionResult(int[] grantResults) {
        if (grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
            requestCameraPermission();
        } else if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                showCameraPermissionDialog();
            } else {
                dismissPermissionDialog();
                showPermissionSettingsDialog(3);
            }
        } else if (grantResults[1] == PackageManager.PERMISSION_DENIED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                showCameraPermissionDialog();
            } else {
                dismissPermissionDialog();
                showPermissionSettingsDialog(3);
            }
        }
    }

    /**
     * Appends the server's countries to countryList and preselects the first one whose phone code
     * equals the stored country code. If none match, selectedCountry stays null.
     */
    private void loadCountries() {
        DialogUtils.showProgress(ProfileActivity.this, "", false, null);
        ApiClient.getClient()
                .create(ProviderApi.class)
                .getCountries()
                .enqueue(new Callback<CountriesResponse>() {
                    @Override
                    public void onResponse(Call<CountriesResponse> apiCall, Response<CountriesResponse> apiResponse) {
                        if (apiManager.isSuccessful(apiResponse)) {
                            DialogUtils.hideProgress();
                            // addAll appends, so calling loadCountries more than once would list
                            // each country again.
                            countryList.addAll(apiResponse.body().getCountry());
                            for (Country country : countryList) {
                                if (TextUtils.equals(country.getCountryphonecode(), sessionStore.getCountryCode())) {
                                    setSelectedCountry(country);
                                    break;
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<CountriesResponse> apiCall, Throwable e) {
                        AppLogger.logError(ProfileActivity.class.getSimpleName(), e);
                        DialogUtils.hideProgress();
                    }


                });
    }

    /**
     * The crop screen returns a URI. It is first turned into a path, and then UriToPathTask
     * resolves the final path in the background. The preview and pictureFilePath are updated only
     * when that task calls back, so a save started before then uses the first path.
     */
    private void handleCropResult(int resultCode, Intent data) {
        final CropImage.ActivityResult cropResult = CropImage.getActivityResult(data);
        if (resultCode == RESULT_OK) {
            pictureFilePath = imageFileHelper.getPathFromUri(cropResult.getUri());
            new UriToPathTask(this).setListener(new UriToPathTask.PathCallback() {
                @Override
                public void onPathReady(String path) {
                    loadProfileImage(cropResult.getUri());
                    pictureFilePath = path;
                }
            }).execute(pictureFilePath);
        } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
            // A crop failure shows the library's error message. A plain cancel does nothing.
            DialogUtils.showToast(cropResult.getError().getMessage(), this);
        }
    }

    @Override
    public void onNavigationClick() {
        onBackPressed();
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

    /**
     * If either permission is missing, both are requested with code 3 and the answer comes back
     * through handlePermissionResult. Otherwise the camera-or-gallery dialog opens.
     */
    protected void requestCameraPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE},
                    3);
        } else {
            imageSourceDialog = new ImageSourceDialog(ProfileActivity.this) {
                @Override
                public void onCameraClick() {
                    imageSourceDialog.dismiss();
                    openCamera();
                }

                @Override
                public void onGalleryClick() {
                    imageSourceDialog.dismiss();
                    pickImageFromGallery();
                }
            };
            imageSourceDialog.show();

        }

    }

    @Override
    public void onOnline() {
        openMainDrawerOnline();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // camera capture
            case 5:
                if (resultCode == RESULT_OK) {
                    cropCapturedImage();
                }
                break;
            // gallery pick
            case 4:
                // There is no result-code check here: cropPickedImage relies on a null intent when
                // nothing was picked.
                cropPickedImage(data);
                break;
            // back from the app settings screen
            case 3:
                // Returning from the app settings screen checks the permissions again instead of
                // reading a result.
                requestCameraPermission();
                break;
            // crop activity result
            case CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE:
                handleCropResult(resultCode, data);
                break;
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivToolbarIcon:
                if (isEditing) {
                    if (validateInputs()) {
                        // An OTP is needed only when the session requires phone verification and
                        // the number or country code differs from the stored one. For example,
                        // stored "+1" and "5550100" with "5550111" typed needs a code unless
                        // verifiedPhoneKey is already "+15550111".
                        if (sessionStore.isPhoneVerificationRequired() && (!TextUtils.equals(phoneInput.getText().toString(), sessionStore.getPhone()) || !TextUtils.equals(countryCodeView.getText().toString(), sessionStore.getCountryCode()))) {
                            if (!TextUtils.equals(verifiedPhoneKey, countryCodeView.getText().toString() + phoneInput.getText().toString())) {
                                sendOtp();
                                // break leaves the switch without saving. The OTP dialog calls
                                // verifyPasswordThenSave itself after a correct code.
                                break;
                            }
                        }
                        verifyPasswordThenSave(false);
                    }
                } else {
                    setProfileEditable(true);
                    isEditing = true;
                    setToolbarIcon(AppCompatResources.getDrawable(this, R.drawable.ic_done_black_24dp), this);
                }

                break;
            case R.id.tvDeleteAccount:
                showDeleteAccountDialog();
                break;
            case R.id.tvProfileCountryCode:
                showCountryCodeDialog();
                break;
            case R.id.ivProfileImage:
                requestCameraPermission();
                break;
            case R.id.btnChangePassword:
                // Works as a toggle. Cancelling clears the typed password so that updateProfile
                // sends an empty new_password.
                if (newPasswordInput.isEnabled()) {
                    newPasswordInput.setEnabled(false);
                    changePasswordButton.setText(getResources().getString(R.string.text_change));
                    newPasswordInput.getText().clear();
                } else {
                    newPasswordInput.setEnabled(true);
                    changePasswordButton.setText(getResources().getString(R.string.text_cancel));
                    newPasswordInput.requestFocus();
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The views must be looked up before fillProfileFields and setProfileEditable use them.
        // countryList must exist before loadCountries, whose callback appends to it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        setupToolbar();
        setToolbarTitle(getResources().getString(R.string.text_profile));
        setToolbarIcon(AppCompatResources.getDrawable(this, R.drawable.ic_mode_edit_black_24dp), this);
        imageFileHelper = new ImageFileHelper(this);
        isEditing = false;

        emailInput = findViewById(R.id.etProfileEmail);
        firstNameInput = findViewById(R.id.etProfileFirstName);
        lastNameInput = findViewById(R.id.etProfileLastName);
        addressInput = findViewById(R.id.etProfileAddress);
        zipCodeInput = findViewById(R.id.etProfileZipCode);
        phoneInput = findViewById(R.id.etProfileContactNumber);
        bioInput = findViewById(R.id.etProfileBio);
        newPasswordInput = findViewById(R.id.etNewPassword);
        countryCodeView = findViewById(R.id.tvProfileCountryCode);
        countryCodeView.setOnClickListener(this);
        profileImage = findViewById(R.id.ivProfileImage);
        newPasswordLayout = findViewById(R.id.llNewPassword);
        genderInput = findViewById(R.id.etGender);
        genderSelectLayout = findViewById(R.id.llSelectGender);
        genderLayout = findViewById(R.id.llGender);
        passwordInputLayout = findViewById(R.id.tilPassword);

        countryList = new ArrayList<>();

        profileImage.setOnClickListener(this);
        changePasswordButton = findViewById(R.id.btnChangePassword);
        changePasswordButton.setOnClickListener(this);

        deleteAccountView = findViewById(R.id.tvDeleteAccount);
        deleteAccountView.setOnClickListener(this);

        fillProfileFields();
        setProfileEditable(false);
        loadCountries();
        // Non-"manual" logins have no password, so the new-password section is hidden.
        if (!TextUtils.equals("manual", sessionStore.getLoginType())) {
            hidePasswordSection();
        }
        genderSelectLayout.setVisibility(View.GONE);
        genderLayout.setVisibility(View.GONE);
        newPasswordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // validateInputs sets the toggle tint to CLEAR when the new password is rejected.
                // Any edit puts it back to MULTIPLY.
                passwordInputLayout.setPasswordVisibilityToggleTintMode(PorterDuff.Mode.MULTIPLY);
            }
        });
        phoneInput.setLongClickable(false);
        // Limits the phone field to digits and turns off long press, which opens the paste menu.
        phoneInput.setInputType(InputType.TYPE_CLASS_NUMBER);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty results array, as Android gives when the request is interrupted, is ignored so
        // that handlePermissionResult can index the results.
        if (grantResults.length > 0) {
            if (requestCode == 3) {
                handlePermissionResult(grantResults);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // A restored non-null picUri means a photo was being taken or picked. The screen goes back
        // into edit mode so the cropped photo can still be saved.
        picUri = savedInstanceState.getParcelable("picUri");
        if (picUri != null) {
            setProfileEditable(true);
            isEditing = true;
            setToolbarIcon(AppCompatResources.getDrawable(this, R.drawable.ic_done_black_24dp), this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Listeners are registered again on every resume, so this screen gets connectivity and
        // provider events while in front.
        setConnectivityListener(this);
        setProviderEventListener(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // picUri is written before super saves the rest of the state. The camera app may cause
        // this activity to be recreated while the photo is taken.
        outState.putParcelable("picUri", picUri);
        super.onSaveInstanceState(outState);
    }


    @Override
    public void onInternetStatusChanged(boolean isEnabled) {
        if (isEnabled) {
            dismissInternetDialog();
        } else {
            showInternetDialog();
        }
    }


    public void hideKeyboard() {
        // This does nothing when no view has focus, since there is no window token to hide the
        // keyboard from.
        if (ProfileActivity.this.getCurrentFocus() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(ProfileActivity.this.getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * Checks first name, last name, phone presence, phone length within the session's minimum and
     * maximum, and the new password, in that order. Only the first failure gets focus and an error
     * message. The password validator's result counts only when a new password was typed. The
     * method returns true when no message was set.
     */
    protected boolean validateInputs() {
        String errorMessage = null;
        Validator validator = ValidationUtils.validatePassword(this, newPasswordInput.getText().toString().trim());
        if (TextUtils.isEmpty(firstNameInput.getText().toString().trim())) {
            errorMessage = getString(R.string.msg_enter_name);
            firstNameInput.requestFocus();
            firstNameInput.setError(errorMessage);
        } else if (TextUtils.isEmpty(lastNameInput.getText().toString().trim())) {
            errorMessage = getString(R.string.msg_enter_lname);
            lastNameInput.requestFocus();
            lastNameInput.setError(errorMessage);
        } else if (TextUtils.isEmpty(phoneInput.getText().toString().trim())) {
            errorMessage = getString(R.string.msg_enter_number);
            phoneInput.setError(errorMessage);
            phoneInput.requestFocus();
        } else if (!DialogUtils.isValidPhone(phoneInput.getText().toString(), sessionStore.getPhoneMinLength(), sessionStore.getPhoneMaxLength())) {
            errorMessage = getString(R.string.msg_enter_valid_number);
            phoneInput.requestFocus();
            phoneInput.setError(errorMessage);
        } else if (!TextUtils.isEmpty(newPasswordInput.getText().toString().trim()) && !validator.isValid()) {
            errorMessage = validator.getErrorMsg();
            newPasswordInput.requestFocus();
            newPasswordInput.setError(errorMessage);
            // This hides the visibility toggle while the error is shown. The text watcher in
            // onCreate restores it on the next edit.
            passwordInputLayout.setPasswordVisibilityToggleTintMode(PorterDuff.Mode.CLEAR);
        }

        return TextUtils.isEmpty(errorMessage);
    }

}
