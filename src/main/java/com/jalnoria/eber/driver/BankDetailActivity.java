/*
 * An Android screen where a driver views, adds or removes the bank account that payouts go to.
 * onCreate binds the views, applies the session's edit lock and calls loadBankDetails, which reads
 * the saved record and the payment gateway type from the server. That gateway type then decides
 * which checks validateInputs runs, which request fields and image parts are sent, and which rows
 * stay visible. Document photos go from a dialog through a source chooser and the camera or
 * gallery, and back through onActivityResult. The chosen file path is kept as a view tag until it
 * is submitted. A toolbar tap leads to submitBankDetails, which asks for the password unless a
 * social id is stored. It adds a record when none exists and deletes the saved one otherwise.
 */
package com.jalnoria.eber.driver;

import android.Manifest;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.jalnoria.eber.driver.components.ConfirmDialog;
import com.jalnoria.eber.driver.components.ImageSourceDialog;
import com.jalnoria.eber.driver.components.InputDialog;
import com.jalnoria.eber.driver.components.MyFontEdittextView;
import com.jalnoria.eber.driver.components.MyFontTextView;
import com.jalnoria.eber.driver.models.datamodels.Bankdetails;
import com.jalnoria.eber.driver.models.responsemodels.BankDetailResponse;
import com.jalnoria.eber.driver.models.responsemodels.IsSuccessResponse;
import com.google.android.material.textfield.TextInputLayout;
import com.jigo.driver.R;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import app.data.ApiClient;
import app.data.ProviderApi;
import app.util.AppLogger;
import app.util.DialogUtils;
import app.util.ImageFileHelper;
import com.bumptech.glide.Glide;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import okhttp3.RequestBody;

import java.io.File;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class BankDetailActivity extends BaseActivity {
    /**
     * Starts at 0 until loadBankDetails stores the server's value. The values 11 and 12 select the
     * short bank-code flow, and any other value selects the full routing-number flow with
     * documents.
     */
    private int paymentGatewayType = 0;

    private LinearLayout accountHolderLayout, personalIdLayout,
            dobLayout, addressLayout, postalCodeLayout, stateCodeLayout;
    private RadioGroup genderGroup;
    private RadioButton maleButton;
    private MyFontEdittextView accountNumberInput, accountHolderNameInput, routingNumberInput,
            accountHolderTypeInput, personalIdInput, addressInput, stateCodeInput, postalCodeInput;

    /**
     * At most one document dialog is open at a time. Camera, gallery and crop results write into
     * its image only while it is still showing.
     */
    private Dialog documentDialog;
    /**
     * The target of the current camera capture, or the image picked from the gallery.
     * updateDocumentPreview reads it once the picker returns.
     */
    private Uri picUri;
    private ImageFileHelper imageFileHelper;

    private MyFontTextView dobText;
    private TextView frontDocButton, frontDocView, backDocButton, backDocView, extraDocButton, extraDocView;

    /**
     * Filled from the verify dialog and sent with both add and delete. When a social id is stored
     * the dialog is skipped, so this keeps whatever was last entered, or null.
     */
    private String password;
    private InputDialog passwordDialog;
    /**
     * Null means the provider has no saved record. This makes the toolbar action validate and add,
     * while a non-null value makes it delete without validating.
     */
    private Bankdetails bankDetails;
    private TextInputLayout routingNumberLayout;
    private CardView uploadPhotoCard;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bank_detail);
        setupToolbar();
        setToolbarTitle(getResources().getString(R.string.text_bank_detail));

        imageFileHelper = new ImageFileHelper(this);
        accountHolderLayout = findViewById(R.id.llAcHolder);
        addressLayout = findViewById(R.id.llAddress);
        postalCodeLayout = findViewById(R.id.llPostalCode);
        stateCodeLayout = findViewById(R.id.llStateCode);
        genderGroup = findViewById(R.id.rgGender);
        uploadPhotoCard = findViewById(R.id.cvUploadPhoto);
        accountNumberInput = findViewById(R.id.etAccountNumber);
        accountHolderNameInput = findViewById(R.id.etAccountHolderName);
        routingNumberInput = findViewById(R.id.etRoutingNumber);
        routingNumberLayout = findViewById(R.id.tilRoutingNumber);
        accountHolderTypeInput = findViewById(R.id.etAccountHolderType);
        personalIdInput = findViewById(R.id.etPersonalIdNumber);
        addressInput = findViewById(R.id.etAddress);
        stateCodeInput = findViewById(R.id.etStateCode);
        postalCodeInput = findViewById(R.id.etPostalCode);
        personalIdLayout = findViewById(R.id.llPersonalId);
        frontDocButton = findViewById(R.id.tvFrontDoc);
        frontDocView = findViewById(R.id.tvFrontDocView);
        backDocButton = findViewById(R.id.tvBackDoc);
        backDocView = findViewById(R.id.tvBackDocView);
        extraDocButton = findViewById(R.id.tvExtraDoc);
        extraDocView = findViewById(R.id.tvExtraDocView);
        frontDocButton.setOnClickListener(this);
        frontDocView.setOnClickListener(this);
        backDocButton.setOnClickListener(this);
        backDocView.setOnClickListener(this);
        extraDocButton.setOnClickListener(this);
        extraDocView.setOnClickListener(this);
        maleButton = findViewById(R.id.rbMale);
        dobLayout = findViewById(R.id.llDob);
        dobText = findViewById(R.id.tvDob);
        dobText.setOnClickListener(this);

        // Passing true here disables the inputs, so an edit lock flag of 1 makes the form
        // read-only. Any other flag leaves the inputs editable and shows the done icon.
        setFieldsEnabled(sessionStore.getEditLockFlag() == 1);
        loadBankDetails();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restores the capture target so that onCameraResult can still find the file if the
        // activity was recreated while the camera app was in front.
        picUri = savedInstanceState.getParcelable("picUri");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered on every resume so the connectivity and provider callbacks below reach this
        // screen while it is visible.
        setConnectivityListener(this);
        setProviderEventListener(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Stored before super so the camera target survives the activity being destroyed and
        // recreated.
        outState.putParcelable("picUri", picUri);
        super.onSaveInstanceState(outState);
    }

    /**
     * Only the first failing check counts: its message is shown as a toast, its field takes focus,
     * and the method returns false. For example, a 12-digit account number with an 8-digit routing
     * number fails at the routing check and focuses that field.
     */
    protected boolean validateInputs() {
        String message = null;
        EditText focusView = null;
        // The bank-code gateways only need a non-blank account number and bank code. Both are
        // checked after trimming, so input made only of spaces fails.
        if (paymentGatewayType == 11 || paymentGatewayType == 12) {
            if (accountNumberInput.getText().toString().trim().isEmpty()) {
                message = getString(R.string.msg_plz_valid_account_number);
                focusView = accountNumberInput;
                focusView.requestFocus();
            } else if (routingNumberInput.getText().toString().trim().isEmpty()) {
                message = getString(R.string.msg_plz_valid_bank_code);
                focusView = routingNumberInput;
                focusView.requestFocus();
            }
        } else {
            // The account holder name is not trimmed here, so a name made only of spaces passes
            // this check.
            if (TextUtils.isEmpty(accountHolderNameInput.getText().toString())) {
                message = getString(R.string.msg_plz_account_name);
                focusView = accountHolderNameInput;
                focusView.requestFocus();
            } else if (accountNumberInput.getText().toString().length() != 12) {
                message = getString(R.string.msg_plz_valid_account_number);
                focusView = accountNumberInput;
                focusView.requestFocus();
            } else if (routingNumberInput.getText().toString().length() != 9) {
                message = getString(R.string.msg_plz_valid_routing_number);
                focusView = routingNumberInput;
                focusView.requestFocus();
            } else if (personalIdInput.getText().toString().length() != 4) {
                message = getString(R.string.msg_plz_valid_personal_id_number);
                focusView = personalIdInput;
                focusView.requestFocus();
            } else if (TextUtils.equals(dobText.getText().toString(), getResources().getString(R.string.text_dob))) {
                message = getString(R.string.msg_add_dob);
            } else if (TextUtils.isEmpty(addressInput.getText().toString().trim())) {
                message = getString(R.string.msg_valid_address);
                focusView = addressInput;
                focusView.requestFocus();
            } else if (TextUtils.isEmpty(stateCodeInput.getText().toString().trim())) {
                message = getString(R.string.msg_valid_state_code);
                focusView = stateCodeInput;
                focusView.requestFocus();
            } else if (TextUtils.isEmpty(postalCodeInput.getText().toString().trim())) {
                message = getString(R.string.msg_valid_postal_code);
                focusView = postalCodeInput;
                focusView.requestFocus();
            } else if (TextUtils.isEmpty((CharSequence) frontDocView.getTag())) {
                message = getString(R.string.text_upload_photo_id_front);
            } else if (TextUtils.isEmpty((CharSequence) backDocView.getTag())) {
                message = getString(R.string.text_upload_photo_id_back);
            } else if (TextUtils.isEmpty((CharSequence) extraDocView.getTag())) {
                message = getString(R.string.text_upload_photo_additional);
            }
        }

        if (message != null) {
            Toast.makeText(BankDetailActivity.this, message, Toast.LENGTH_SHORT).show();
            return false;
        } else {
            return true;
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

    /**
     * A GPS or connection change shows or dismisses the matching blocking dialog from the base
     * class.
     */
    @Override
    public void onGpsStatusChanged(boolean isEnabled) {
        if (isEnabled) {
            dismissGpsDialog();
        } else {
            showGpsDialog();
        }
    }

    @Override
    public void onInternetStatusChanged(boolean isConnect) {
        if (isConnect) {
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
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 5 comes from launchCamera and is handled only on RESULT_OK. Code 4 comes from
        // pickImageFromGallery and is passed on whatever the result, because handleGalleryResult
        // ignores null data. Crop results carry their own error code.
        switch (requestCode) {
            case 5:
                if (resultCode == RESULT_OK) {
                    onCameraResult();
                }
                break;
            case 4:
                handleGalleryResult(data);
                break;
            case CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE:
                handleCropResult(resultCode, data);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The reversed slide makes the screen leave to the right. onBackPressed is also how a
        // successful add closes the screen.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public void onClick(View view) {
        // The toolbar icon runs validation only when no record exists; with a saved record it goes
        // straight to submitBankDetails, which then deletes. Each document button and its view
        // label open the same dialog, which targets the view label because that label carries the
        // file tag.
        switch (view.getId()) {
            case R.id.ivToolbarIcon:
                if (bankDetails == null) {
                    if (validateInputs()) {
                        submitBankDetails();
                    }
                } else {
                    submitBankDetails();
                }
                break;
            case R.id.tvDob:
                showDatePicker();
                break;
            case R.id.tvFrontDoc:
            case R.id.tvFrontDocView:
                showDocumentUploadDialog(frontDocView, getResources().getString(R.string.text_upload_photo_id_front));
                break;
            case R.id.tvBackDoc:
            case R.id.tvBackDocView:
                showDocumentUploadDialog(backDocView, getResources().getString(R.string.text_upload_photo_id_back));
                break;
            case R.id.tvExtraDoc:
            case R.id.tvExtraDocView:
                showDocumentUploadDialog(extraDocView, getResources().getString(R.string.text_upload_photo_additional));
                break;
        }
    }

    /**
     * Posts the provider id and session token as JSON. The progress dialog opened here is hidden
     * inside the success branch of the response.
     */
    private void loadBankDetails() {
        DialogUtils.showProgress(this, "", false, null);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("provider_id", sessionStore.getProviderId());
            jsonObject.put("token", sessionStore.getSessionToken());
            ApiClient.getClient().create(ProviderApi.class).
                    getBankDetail(ApiClient.toJsonBody(jsonObject))
                    .enqueue(new Callback<BankDetailResponse>() {
                        @Override
                        public void onFailure(Call<BankDetailResponse> request, Throwable t) {
                            AppLogger.logError(BankDetailActivity.class.getSimpleName(), t);
                            DialogUtils.showRequestFailure(BankDetailActivity.this);
                        }

                        @Override
                        public void onResponse(Call<BankDetailResponse> request, Response<BankDetailResponse> response) {
                            if (apiManager.isSuccessful(response)) {
                                // The gateway type is read before isSuccess is checked, so the
                                // layout still adapts when the provider has no saved record yet.
                                paymentGatewayType = response.body().getPaymentGatewayType();
                                if (response.body().isSuccess()) {
                                    bankDetails = response.body().getBankdetails();
                                    accountHolderNameInput.setText(bankDetails.getAccountHolderName());
                                    // only the unmasked part of the account number is returned
                                    accountNumberInput.
                                            setText("********" +
                                                    bankDetails.getAccountNumber());
                                    routingNumberInput.setText(bankDetails.getRoutingNumber());
                                    accountHolderTypeInput.setText(bankDetails.getAccountHolderType());
                                    // Hides the date-of-birth and personal-id rows and makes the
                                    // loaded fields read-only.
                                    showBankDetails(true);
                                }
                                DialogUtils.hideProgress();
                                // Runs on every successful response so that gateways 11 and 12 get
                                // their reduced form, whether or not details were returned.
                                updateLayoutForBankType();
                            }
                        }
                    });

        } catch (JSONException e) {
            AppLogger.logError(logTag, e);
        }

    }

    private void handleCropResult(int resultCode, Intent data) {
        // The crop result is read before the result code is checked, because the error branch also
        // needs it for its message.
        CropImageView.CropResult result = CropImage.getActivityResult(data);
        if (resultCode == RESULT_OK) {
            // The cropped image is shown from its uri, but the tag holds the copied file's path,
            // because that path is what submit later sends as an image part. If the copy returns
            // null, nothing in the dialog changes.
            File file = ImageFileHelper.copyUriToFile(this, getContentResolver(), result.getUri());
            if (documentDialog != null && documentDialog.isShowing() && file != null) {
                ImageView dialogImage = documentDialog.findViewById(R.id.ivDocumentImage);
                Glide.with(this)
                        .load(result.getUri())
                        .placeholder(R.drawable.ellipse)
                        .into(dialogImage);
                dialogImage.setTag(file.getPath());
            }


        } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
            // Other result codes, such as a cancelled crop, fall through with no message.
            Toast.makeText(BankDetailActivity.this, result.getError().getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    private void onCameraResult() {
        // The camera has already written the photo to picUri through EXTRA_OUTPUT, so the result
        // intent is not needed.
        updateDocumentPreview();

    }

    private void handleGalleryResult(Intent data) {
        if (data != null) {
            // The picked image's content uri replaces any earlier camera target in picUri.
            picUri = data.getData();
            updateDocumentPreview();
        }
    }

    /**
     * Both handlers only dismiss. The negative button is hidden, so one button remains and it
     * closes the dialog without retrying.
     */
    private void showErrorDialog(String message) {

        ConfirmDialog documentUploadDialog = new ConfirmDialog(BankDetailActivity.this, getResources().
                getString(R.string.text_error), message, getResources().getString(R.string.text_retry),
                getResources().getString(R.string.text_ok)) {
            @Override
            public void onPositiveClick() {
                dismiss();

            }

            @Override
            public void onNegativeClick() {
                dismiss();
            }
        };
        documentUploadDialog.negativeButton.setVisibility(View.GONE);
        documentUploadDialog.show();
    }

    private void showDocumentUploadDialog(final TextView documentButton, final String title) {
        // Returns early while a dialog is showing, so a second tap cannot replace the dialog that
        // pending image results will write into.
        if (documentDialog != null && documentDialog.isShowing()) {
            return;
        }
        documentDialog = new Dialog(BankDetailActivity.this);
        documentDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        documentDialog.setContentView(R.layout.dialog_bank_document_upload);
        ((TextView) documentDialog.findViewById(R.id.tvDocumentTitle)).setText(title);
        final ImageView dialogImage = documentDialog.findViewById(R.id.ivDocumentImage);
        // Preloads the file chosen earlier for this slot, so reopening a slot shows its image and
        // keeps its path unless a new image replaces it.
        if (!TextUtils.isEmpty((CharSequence) documentButton.getTag())) {
            Glide.with(this)
                    .load(documentButton.getTag().toString())
                    .placeholder(R.drawable.ic_add_image)
                    .into(dialogImage);
            dialogImage.setTag(documentButton.getTag().toString());
        }
        dialogImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The source chooser's results arrive later through onActivityResult and fill this
                // image's tag.
                showImageSourceChooser();
            }
        });
        documentDialog.findViewById(R.id.btnDialogDocumentSubmit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A slot is accepted only once the dialog image has a path. The path moves to the
                // target label, whose text changes to the view label so it reads as done.
                if (!TextUtils.isEmpty((CharSequence) dialogImage.getTag())) {
                    documentButton.setTag(dialogImage.getTag());
                    documentButton.setText(getResources().getString(R.string.text_view));
                    documentDialog.dismiss();
                } else {
                    DialogUtils.showToast(getResources().getString(R.string.msg_add_document_image), BankDetailActivity.this);
                }

            }
        });
        documentDialog.findViewById(R.id.btnDialogDocumentCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel leaves the target label's tag as it was, so an earlier choice is kept.
                documentDialog.dismiss();
            }
        });
        // Not cancelable, so a back press or an outside tap cannot close the dialog; only the two
        // buttons can.
        documentDialog.setCancelable(false);
        WindowManager.LayoutParams lp = documentDialog.getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        documentDialog.getWindow().setAttributes(lp);
        documentDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        documentDialog.show();
    }

    private void showDatePicker() {
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog.OnDateSetListener onDateSetListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                // DatePicker months are zero-based, so one is added. Fields are not zero-padded,
                // so the fifth day of the third month of 1990 becomes "5-3-1990", and this text is
                // sent as dob.
                dobText.setText(dayOfMonth + "-" + (month + 1) + "-" + year);

            }
        };
        DatePickerDialog datePickerDialog = new DatePickerDialog(BankDetailActivity.this,
                onDateSetListener, year, month, day);
        // the account holder must be at least 13 years old
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR) - 13);
        datePickerDialog.getDatePicker().setMaxDate(calendar.getTimeInMillis());
        datePickerDialog.show();
    }

    private void submitBankDetails() {
        // An empty social id means a password account, so the current password must be confirmed
        // first.
        if (TextUtils.isEmpty(sessionStore.getSocialUniqueId())) {
            passwordDialog = new InputDialog(BankDetailActivity.this, getResources().
                    getString(R.string.text_verify_account), getResources().getString(R.string.text_yes),
                    getResources().getString(R.string.text_no), getResources().getString(R.string.text_pass_current_hint),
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
                    password = editText.getText().toString();
                    // An empty password keeps the dialog open with a toast. A non-empty one closes
                    // it and adds or deletes depending on whether a record is loaded.
                    if (!password.isEmpty()) {
                        passwordDialog.dismiss();
                        if (bankDetails == null) {
                            submitNewBankDetails();
                        } else {
                            deleteBankDetails();
                        }
                    } else {
                        DialogUtils.showToast(getString(R.string.msg_enter_password), BankDetailActivity.this);
                    }
                }
            };
            passwordDialog.show();

        } else {
            // With a social id no password is asked; as above, a saved record means delete.
            if (bankDetails == null) {
                submitNewBankDetails();
            } else {
                deleteBankDetails();
            }
        }
    }

    private void submitNewBankDetails() {
        DialogUtils.showProgress(BankDetailActivity.this, "", false, null);
        // Sent as multipart text parts. account_holder_type is always "individual", whatever the
        // type field shows.
        HashMap<String, RequestBody> params = new HashMap<>();
        params.put("account_holder_name", ApiClient.toTextBody(accountHolderNameInput.getText().toString()));
        params.put("account_number", ApiClient.toTextBody(accountNumberInput.getText().toString()));
        params.put("personal_id_number", ApiClient.toTextBody(personalIdInput.getText().toString()));
        params.put("account_holder_type", ApiClient.toTextBody("individual"));
        // The same input is sent as bank_code for gateways 11 and 12 and as routing_number for
        // every other gateway.
        if (paymentGatewayType == 11 || paymentGatewayType == 12) {
            params.put("bank_code", ApiClient.toTextBody(routingNumberInput.getText().toString()));
        } else {
            params.put("routing_number", ApiClient.toTextBody(routingNumberInput.getText().toString()));
        }
        params.put("dob", ApiClient.toTextBody(dobText.getText().toString()));
        params.put("address", ApiClient.toTextBody(addressInput.getText().toString()));
        params.put("state", ApiClient.toTextBody(stateCodeInput.getText().toString()));
        // Anything other than a checked male button sends "female", including when no gender is
        // selected.
        params.put("gender", ApiClient.toTextBody(maleButton.isChecked() ? "male" : "female"));
        params.put("postal_code", ApiClient.toTextBody(postalCodeInput.getText().toString()));
        params.put("social_unique_id", ApiClient.toTextBody(sessionStore.getSocialUniqueId()));
        params.put("password", ApiClient.toTextBody(password));
        params.put("token", ApiClient.toTextBody(sessionStore.getSessionToken()));
        params.put("provider_id", ApiClient.toTextBody(sessionStore.getProviderId()));
        params.put("payment_gateway_type", ApiClient.toTextBody(paymentGatewayType));
        Call<IsSuccessResponse> call;
        if (paymentGatewayType == 11 ||
                paymentGatewayType == 12) {
            // Bank-code gateways send no document images, so null is passed for all three image
            // parts.
            call = ApiClient.getClient().create(ProviderApi.class)
                    .addBankDetail(params, null, null, null);
        } else {
            // The other gateways send the three file paths stored as view tags, named front, back
            // and additional. validateInputs has already made sure each one is set.
            call = ApiClient.getClient().create(ProviderApi.class)
                    .addBankDetail(params, ApiClient.createImagePart(BankDetailActivity.this,
                            (String) frontDocView.getTag(), "front"),
                            ApiClient.createImagePart(BankDetailActivity.this, (String) backDocView.getTag(), "back"),
                            ApiClient.createImagePart(BankDetailActivity.this, (String) extraDocView.getTag(), "additional"));
        }

        call.enqueue(new Callback<IsSuccessResponse>() {
            @Override
            public void onFailure(Call<IsSuccessResponse> request, Throwable t) {
                AppLogger.logError(BankDetailActivity.class.getSimpleName(), t);
                DialogUtils.showRequestFailure(BankDetailActivity.this);
            }

            @Override
            public void onResponse(Call<IsSuccessResponse> request, Response<IsSuccessResponse> response) {
                if (apiManager.isSuccessful(response)) {
                    boolean isSuccess = response.body().isSuccess();
                    DialogUtils.hideProgress();
                    // On success the screen shows the server message and closes. Otherwise a
                    // non-empty Stripe error text is shown in the error dialog, and without one
                    // the numeric error code goes to the shared handler.
                    if (isSuccess) {
                        DialogUtils.showToast(response.body().getMessage(), BankDetailActivity.this);
                        onBackPressed();
                    } else if (TextUtils.isEmpty(response.body().getStripeError())) {
                        DialogUtils.showErrorCode(response.body().getErrorCode(), BankDetailActivity.this);
                    } else {
                        showErrorDialog(response.body().getStripeError());
                    }
                }
            }
        });
    }

    private void deleteBankDetails() {
        DialogUtils.showProgress(BankDetailActivity.this, "", false, null);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("provider_id", sessionStore.getProviderId());
            jsonObject.put("token", sessionStore.getSessionToken());
            // The password and the social id are both sent. Only one of them was supplied by the
            // user, depending on the account kind checked in submitBankDetails.
            jsonObject.put("password", password);
            jsonObject.put("social_unique_id", sessionStore.getSocialUniqueId());
            jsonObject.put("payment_gateway_type", paymentGatewayType);
            ApiClient.getClient().create(ProviderApi.class).
                    deleteBankDetail(ApiClient.toJsonBody(jsonObject))
                    .enqueue(new Callback<IsSuccessResponse>() {
                        @Override
                        public void onFailure(Call<IsSuccessResponse> request, Throwable t) {
                            AppLogger.logError(BankDetailActivity.class.getSimpleName(), t);
                            DialogUtils.showRequestFailure(BankDetailActivity.this);
                        }

                        @Override
                        public void onResponse(Call<IsSuccessResponse> request,
                                      Response<IsSuccessResponse> response) {
                            if (apiManager.isSuccessful(response)) {
                                if (response.body().isSuccess()) {
                                    // Clears and re-enables the form. Clearing bankDetails
                                    // afterwards makes the next toolbar tap validate and add a new
                                    // record.
                                    showBankDetails(false);
                                    bankDetails = null;
                                } else {
                                    DialogUtils.showErrorCode(response.body().getErrorCode(), BankDetailActivity.this);
                                }
                                DialogUtils.hideProgress();
                            }
                        }
                    });

        } catch (JSONException e) {
            AppLogger.logError(logTag, e);
        }
    }

    protected void showImageSourceChooser() {
        // If either the camera or the storage permission is missing, both are requested together
        // under code 3 and no chooser opens on this tap.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA,
                    Manifest.permission.READ_EXTERNAL_STORAGE}, 3);
        } else {
            new ImageSourceDialog(BankDetailActivity.this) {
                @Override
                public void onCameraClick() {
                    dismiss();
                    launchCamera();
                }

                @Override
                public void onGalleryClick() {
                    dismiss();
                    pickImageFromGallery();
                }
            }.show();
        }
    }

    private void launchCamera() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // From Nougat on, a file uri cannot be passed to another app, so a FileProvider content
        // uri is used with read and write grants. Its authority is the package name, and
        // getUriForFile throws unless a provider with that authority covers the file.
        if (DialogUtils.isNougatOrLater()) {
            File file = imageFileHelper.createImageFile();
            picUri = FileProvider.getUriForFile(this, getApplicationContext().getPackageName(), file);
            takePictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            takePictureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        } else {
            File pictureImageFile = imageFileHelper.createImageFile();
            picUri = Uri.fromFile(pictureImageFile);
        }
        // EXTRA_OUTPUT makes the camera write the full-size photo to picUri, which is why
        // onCameraResult reads picUri instead of the result intent.
        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, picUri);
        startActivityForResult(takePictureIntent, 5);

    }

    private void pickImageFromGallery() {
        Intent pictureIntent;
        // The two branches split at KitKat and cover every SDK level, and both report back under
        // request code 4.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            pictureIntent = new Intent();
            pictureIntent.setType("image/*");
            pictureIntent.setAction(Intent.ACTION_GET_CONTENT);
            pictureIntent.addCategory(Intent.CATEGORY_OPENABLE);
            startActivityForResult(pictureIntent, 4);
        } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            pictureIntent = new Intent(Intent.ACTION_PICK,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(pictureIntent, 4);
        }
    }

    private void updateDocumentPreview() {
        // The picked or captured uri is copied to a local file. Glide shows the uri, while the tag
        // keeps the file path for upload. If the dialog has closed by the time the result arrives,
        // the file is not attached to any slot.
        File file = ImageFileHelper.copyUriToFile(this, getContentResolver(), picUri);
        if (documentDialog != null && documentDialog.isShowing() && file != null) {
            ImageView dialogImage = documentDialog.findViewById(R.id.ivDocumentImage);
            Glide.with(this)
                    .load(picUri)
                    .placeholder(R.drawable.ellipse)
                    .into(dialogImage);
            dialogImage.setTag(file.getPath());
        }
    }

    private void showBankDetails(boolean isShowDetail) {
        // True means a saved record is on screen. The close icon offered here makes the toolbar
        // tap delete that record, but only when the edit lock flag is not 1.
        if (isShowDetail) {
            // A saved record hides the date-of-birth and personal-id rows.
            dobLayout.setVisibility(View.GONE);
            personalIdLayout.setVisibility(View.GONE);

            if (sessionStore.getEditLockFlag() != 1) {
                setToolbarIcon(AppCompatResources.getDrawable(this, R.drawable.ic_close_black_24dp), this);
            }
        } else {

            // After a delete, the date-of-birth and personal-id rows return and five inputs are
            // cleared. The address, state, postal code, date label and document tags keep their
            // values.
            dobLayout.setVisibility(View.VISIBLE);
            personalIdLayout.setVisibility(View.VISIBLE);
            personalIdInput.getText().clear();
            routingNumberInput.getText().clear();
            accountHolderTypeInput.getText().clear();
            accountHolderNameInput.getText().clear();
            accountNumberInput.getText().clear();
        }


        // Shown records and locked sessions end up read-only. After a delete with no lock this
        // passes false, which re-enables the inputs and swaps the close icon back to done.
        setFieldsEnabled(isShowDetail || sessionStore.getEditLockFlag() == 1);
        updateLayoutForBankType();
    }

    /**
     * The argument works inversely: true disables the six inputs, and false enables them and sets
     * the done icon. Address, state, postal code and gender are never touched here.
     */
    private void setFieldsEnabled(boolean isEnabled) {
        accountNumberInput.setEnabled(!isEnabled);
        accountHolderNameInput.setEnabled(!isEnabled);
        accountHolderTypeInput.setEnabled(!isEnabled);
        routingNumberInput.setEnabled(!isEnabled);
        personalIdInput.setEnabled(!isEnabled);
        dobText.setEnabled(!isEnabled);
        if (!isEnabled) {
            setToolbarIcon(AppCompatResources.getDrawable(this, R.drawable.ic_done_black_24dp), this);
        }
    }

    /**
     * Only gateways 11 and 12 change anything here. For other types there is no branch that
     * restores visibility, so rows keep whatever state they already had.
     */
    private void updateLayoutForBankType() {
        // gateways 11 and 12 take a bank code instead of a routing number and need no further details
        if (paymentGatewayType == 11 ||
                paymentGatewayType == 12) {
            routingNumberLayout.setHint(getString(R.string.hint_bank_code));
            // This input type is the text class with the no-suggestions flag, so
            // the bank code is accepted as free text.
            routingNumberInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
            // These rows are hidden because validateInputs and submitNewBankDetails ignore their
            // values for these gateways.
            accountHolderLayout.setVisibility(View.GONE);
            personalIdLayout.setVisibility(View.GONE);
            dobLayout.setVisibility(View.GONE);
            maleButton.setVisibility(View.GONE);
            genderGroup.setVisibility(View.GONE);
            postalCodeLayout.setVisibility(View.GONE);
            stateCodeLayout.setVisibility(View.GONE);
            uploadPhotoCard.setVisibility(View.GONE);
        }
    }
}
