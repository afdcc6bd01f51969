/*
 * Lets a driver create a vehicle or edit an existing one, and upload the documents that vehicle
 * needs. Launch extras choose add mode or a vehicle id. A fetched or newly added vehicle fills the
 * fields, accessibility checkboxes, type image and document list, then locks the form until the
 * toolbar Edit button is tapped. Tapping a document row while editable opens an upload dialog for
 * image, unique code and expiry date. The image comes from the camera or gallery through a
 * permission flow on request codes 3, 4 and 5, and is held in picUri and selectedImagePath until a
 * successful upload clears them.
 */
package com.jalnoria.eber.driver;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalnoria.eber.driver.components.ConfirmDialog2;
import com.jalnoria.eber.driver.components.ImageSourceDialog;
import com.jalnoria.eber.driver.components.MyAppTitleFontTextView;
import com.jalnoria.eber.driver.components.MyFontEdittextView;
import com.jalnoria.eber.driver.components.MyFontTextView;
import com.jalnoria.eber.driver.models.datamodels.Document;
import com.jalnoria.eber.driver.models.datamodels.VehicleDetail;
import com.jalnoria.eber.driver.models.responsemodels.IsSuccessResponse;
import com.jalnoria.eber.driver.models.responsemodels.VehicleDetailResponse;
import com.jalnoria.eber.driver.models.responsemodels.VehicleDocumentResponse;
import com.google.android.material.textfield.TextInputLayout;
import com.jigo.driver.R;

import app.adapters.DocumentAdapter;
import app.data.ApiClient;
import app.data.DateFormats;
import app.data.ProviderApi;
import app.util.ApiConstants;
import app.util.AppLogger;
import app.util.DialogUtils;
import app.util.ImageFileHelper;
import com.bumptech.glide.Glide;
import app.util.UriToPathTask;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import okhttp3.RequestBody;

import listeners.RecyclerClickListener;
import listeners.RecyclerItemTouchListener;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The toolbar button, the document dialog and the permission prompts all route back into this
 * activity. It acts as the click listener passed to setToolbarButton, and it receives the
 * provider, connectivity and internet callbacks registered in onResume.
 */
public class AddVehicleDetailActivity extends BaseActivity{


    private MyFontEdittextView etVehicleName, etVehicleModel, etVehiclePlateNo, etVehicleColor;
    private RecyclerView documentRecycler;
    private MyFontEdittextView etPassingYear;
    private LinearLayout documentLayout;
    private ArrayList<Document> documents;
    private DocumentAdapter documentAdapter;
    private ImageSourceDialog imageSourceDialog;
    private Dialog documentDialog;
    private ImageView ivTypeImage;
    private MyAppTitleFontTextView tvDocumentTitle;
    private MyFontEdittextView etDocumentNumber;
    private MyFontEdittextView etExpiredDate;
    private TextInputLayout tilDocumentNumber;
    private ImageView ivDocumentImage;
    private CheckBox cbBabySeat, cbHandicap, cbHotspot;
    /**
     * Bounds for the passing year accepted by validateInputs, set once in onCreate from the device
     * clock.
     */
    private int maxYear, minYear;
    /**
     * The expiry date to send for the document open in the dialog, as a UTC ISO string; empty
     * means no date has been chosen or loaded. It is reset each time a dialog opens and again
     * after each submit, so one document's date never carries over to the next.
     */
    private String expiryDate;
    public ImageFileHelper imageFileManager;






    /**
     * Uri of the picked or captured image. openCamera sets it before launching the camera so
     * onCameraResult can find the file, and onSaveInstanceState keeps it across recreation while
     * the camera app is in front.
     */
    private Uri picUri;
    /**
     * Local file path of the chosen image; empty means no new image was picked. uploadDocument and
     * the dialog's submit check use it, and a successful upload resets it to empty.
     */
    private String selectedImagePath = "";

    /**
     * Empty until a vehicle is loaded or created. Once populateVehicleDetail fills it, the toolbar
     * save goes to updateVehicle instead of addVehicle.
     */
    private String vehicleId = "";

    private boolean isAddMode = true;

    /**
     * Mirrors the enabled state set by setInputsEnabled and gates whether tapping a document row
     * opens the upload dialog.
     */
    private boolean isCanEditFlag = false;

    private ConfirmDialog2 permissionDialog;

    /**
     * Records the row last tapped while editable. The dialog itself works from the index passed to
     * showDocumentDialog.
     */
    private int selectedDocumentIndex = 0;

    /**
     * The accepted range spans 21 years inclusive. If the current year is Y, validateInputs allows
     * Y−20 through Y.
     */
    private void initYearRange() {
        maxYear = Calendar.getInstance().get(Calendar.YEAR);
        minYear = maxYear - 20;
    }

    /**
     * The adapter shares the documents list by reference. populateVehicleDetail and uploadDocument
     * change that list in place and then notify the adapter instead of creating a new one.
     */
    private void setupDocumentList() {
        documents = new ArrayList<>();
        documentRecycler.setLayoutManager(new LinearLayoutManager(this));
        documentAdapter = new DocumentAdapter(AddVehicleDetailActivity.this, documents);
        documentRecycler.setAdapter(documentAdapter);

        documentRecycler.addOnItemTouchListener(new RecyclerItemTouchListener(AddVehicleDetailActivity.this, documentRecycler, new RecyclerClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Taps do nothing while the form is read-only. Even when it is editable, a session
                // edit lock of 1 blocks the dialog, although the tapped position is still recorded
                // first.
                if(isCanEditFlag) {
                    selectedDocumentIndex = position;
                    if (sessionStore.getEditLockFlag() == 1) {
                        return;
                    }
                    showDocumentDialog(position);
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        }));
    }

    /**
     * Views are bound before setupDocumentList and updateEditMode run, because both touch the
     * recycler, inputs and checkboxes.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_vehicle_detail);
        setupToolbar();
        setToolbarTitle(getString(R.string.text_manage_vehicles));
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        etVehicleName = (MyFontEdittextView) findViewById(R.id.edtVehicleName);
        etVehicleModel = (MyFontEdittextView) findViewById(R.id.edtVehicleModel);
        etVehiclePlateNo = (MyFontEdittextView) findViewById(R.id.edtVehiclePlateNo);
        etVehicleColor = (MyFontEdittextView) findViewById(R.id.edtVehicleColor);
        documentLayout = (LinearLayout) findViewById(R.id.llVehicleDocument);
        documentRecycler = (RecyclerView) findViewById(R.id.rcvVehicleDocument);
        ivTypeImage = (ImageView) findViewById(R.id.ivAddVehicleTypeImage);
        etPassingYear = (MyFontEdittextView) findViewById(R.id.edtPassingYear);
        cbBabySeat = (CheckBox)findViewById(R.id.cbBabySeat);
        cbHandicap = (CheckBox)findViewById(R.id.cbHandicap);
        cbHotspot = (CheckBox)findViewById(R.id.cbHotspot);
        imageFileManager = new ImageFileHelper(this);
        setupDocumentList();
        initYearRange();
        if(getIntent()!=null) {
            // The extras are read unconditionally here, so the launching intent is expected to
            // carry both is_add_vehicle and vehicle_id.
            isAddMode = getIntent().getExtras().getBoolean("is_add_vehicle");
            vehicleId = getIntent().getExtras().getString("vehicle_id");
        }
        // The form starts editable only in add mode. When an id was passed, the fetch below
        // repopulates the form and its success switches it to read-only.
        updateEditMode(isAddMode);
        if(!TextUtils.isEmpty(vehicleId)){
            getProviderVehicleDetail();
        }
    }
    /**
     * Only request code 3 is handled, which is the code used by both places that request the
     * camera and storage permissions. An empty result array, as happens when the request is
     * interrupted, is ignored.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults.length > 0) {
            switch (requestCode) {
                case 3:
                    handlePermissionResult(grantResults);
                    break;
            }
        }
    }

    /**
     * The indices follow the order of the request arrays: index 0 is CAMERA and index 1 is
     * READ_EXTERNAL_STORAGE. The camera denial is checked first. If the system would still show a
     * rationale, the retry dialog appears; otherwise the user is sent toward app settings.
     */
    private void handlePermissionResult(int[] grantResults) {
        if (grantResults[0] == PackageManager.PERMISSION_GRANTED &&
                grantResults[1] == PackageManager.PERMISSION_GRANTED) {
            showImageSourceDialog();
        } else {
            if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                    showCameraPermissionDialog();
                } else {
                    dismissPermissionDialog();
                    showSettingsPermissionDialog(3);
                }
            } else if (grantResults[1] == PackageManager.PERMISSION_DENIED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    showCameraPermissionDialog();
                } else {
                    dismissPermissionDialog();
                    showSettingsPermissionDialog(3);
                }
            }
        }
    }
    /**
     * Returns early if a permission dialog is already on screen, so repeated denials never stack
     * dialogs. Retry re-issues the same two-permission request with code 3, which comes back
     * through onRequestPermissionsResult.
     */
    private void showCameraPermissionDialog() {
        if (permissionDialog != null && permissionDialog.isShowing()) {
            return;
        }
        permissionDialog = new ConfirmDialog2(this, getResources().
                getString(R.string.msg_reason_for_camera_permission), getString(R.string.text_i_am_sure), getString(R.string.text_re_try)) {
            @Override
            public void onNegativeClick() {
                dismissPermissionDialog();
            }

            @Override
            public void onPositiveClick() {
                ActivityCompat.requestPermissions(AddVehicleDetailActivity.this,
                        new String[]{Manifest.permission.CAMERA,
                                Manifest.permission.READ_EXTERNAL_STORAGE}, 3);
                dismissPermissionDialog();
            }
        };
        permissionDialog.show();
    }
    /**
     * Exit calls finishAffinity, which closes every activity in this task, not just this screen.
     * Settings opens the app settings page with the given request code. Code 3 returns to
     * onActivityResult, which calls showImageSourceDialog and so checks the permissions again.
     */
    private void showSettingsPermissionDialog(final int request) {
        if (permissionDialog != null && permissionDialog.isShowing()) {
            return;
        }
        permissionDialog = new ConfirmDialog2(this, getResources().
                getString(R.string.msg_permission_notification),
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
                startActivityForResult(createAppSettingsIntent(), request);
            }
        };
        permissionDialog.show();
    }

    /**
     * The field is cleared only when the dialog was actually showing. A non-null but hidden dialog
     * stays referenced, and the isShowing guards above still let a new one be created.
     */
    private void dismissPermissionDialog() {
        if (permissionDialog != null && permissionDialog.isShowing()) {
            permissionDialog.dismiss();
            permissionDialog = null;
        }
    }
    @Override
    public void onNavigationClick() {
        onBackPressed();
    }

    /**
     * RESULT_OK is set on every back navigation, whether or not anything was saved. The animation
     * override runs after super so the exit uses the slide-out transition.
     */
    @Override
    public void onBackPressed() {
        setResult(RESULT_OK);
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }
    /**
     * The toolbar button doubles as Edit and Done. Enabled inputs mean Done, so the form is
     * validated and saved; disabled inputs mean Edit, so the form is unlocked without contacting
     * the server.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnToolBar:
                if (etVehicleName.isEnabled()) {
                    if (validateInputs()) {
                        // Add is used only when the screen was opened in add mode and no vehicle
                        // exists yet. After a successful add, populateVehicleDetail stores the new
                        // id, so saving again from the same screen becomes an update.
                        if (isAddMode && TextUtils.isEmpty(vehicleId)) {
                            addVehicle();
                        } else {
                            updateVehicle();
                        }
                    }
                } else {
                    updateEditMode(true);
                }
                break;
            default:
        }
    }
    /**
     * The add response has the same shape as a fetch, so it goes through populateVehicleDetail.
     * That fills the documents the new vehicle needs, locks the form and hides the progress
     * dialog.
     */
    private void addVehicle() {
        JSONObject jObject = new JSONObject();
        DialogUtils.showProgress(this, "", false, null);
        try {
            // Fields are trimmed before sending, the same trimmed values validateInputs checked.
            jObject.put("provider_id", sessionStore.getProviderId());
            jObject.put("token", sessionStore.getSessionToken());
            jObject.put("vehicle_name", etVehicleName.getText().toString().trim());
            jObject.put("plate_no", etVehiclePlateNo.getText().toString().trim());
            jObject.put("model", etVehicleModel.getText().toString().trim());
            jObject.put("color", etVehicleColor.getText().toString().trim());
            jObject.put("passing_year", etPassingYear.getText().toString().trim());
            jObject.put("accessibility", buildAccessibilityArray());
            ApiClient.getClient().create(ProviderApi.class).addVehicle(ApiClient.toJsonBody(jObject)).enqueue(new Callback<VehicleDetailResponse>() {
                @Override
                public void onResponse(Call<VehicleDetailResponse> call, Response<VehicleDetailResponse> response) {
                    if(apiManager.isSuccessful(response)) {
                        populateVehicleDetail(response.body());
                    }
                }

                @Override
                public void onFailure(Call<VehicleDetailResponse> call, Throwable t) {
                    AppLogger.logError(AddVehicleDetailActivity.class.getSimpleName(), t);
                    DialogUtils.hideProgress();
                }
            });
        } catch (JSONException e) {
            AppLogger.logError("PROVIDER_ADD_VEHICLE", e);
        }
    }

    /**
     * documentLayout's clickability and isCanEditFlag change together with the inputs, so a
     * read-only form also ignores document taps.
     */
    private void setInputsEnabled(boolean enabled) {
        etVehicleName.setEnabled(enabled);
        etVehicleColor.setEnabled(enabled);
        etPassingYear.setEnabled(enabled);
        etVehiclePlateNo.setEnabled(enabled);
        etVehicleModel.setEnabled(enabled);
        cbBabySeat.setEnabled(enabled);
        cbHotspot.setEnabled(enabled);
        cbHandicap.setEnabled(enabled);
        documentLayout.setClickable(enabled);
        isCanEditFlag = enabled;
    }

    /**
     * With an edit lock of 1 the inputs still take the requested state, but no toolbar button is
     * installed, so the user cannot switch between Edit and Done.
     */
    private void updateEditMode(boolean editable) {
        setInputsEnabled(editable);
        if (sessionStore.getEditLockFlag() == 1) {
            return;
        }
        setToolbarButton(editable ? getResources().getString(R.string.text_done) : getResources().getString(R.string.text_edit), this);
    }

    /**
     * Boxes are only ever checked, never cleared, and unknown values are ignored. The strings
     * match those written by buildAccessibilityArray, so a vehicle saved with "hotspot" reloads
     * with cbHotspot ticked.
     */
    private void setCheckBoxes(List<String> accessibilities) {
        if (accessibilities == null) {
            return;
        }
        for (int i=0; i< accessibilities.size(); i++){
            String accessibility = accessibilities.get(i);
            if(TextUtils.equals(accessibility,"handicap")){
                cbHandicap.setChecked(true);
            }
            if(TextUtils.equals(accessibility,"baby_seat")){
                cbBabySeat.setChecked(true);
            }
            if(TextUtils.equals(accessibility,"hotspot")){
                cbHotspot.setChecked(true);
            }
        }
    }

    /**
     * GONE removes the section from the layout entirely, so an empty document list takes no space.
     */
    private void setDocumentVisibility(boolean visible) {
        documentLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * The calendar is preset to 23:59:00 today. The Select button replaces only year, month and
     * day, so a picked date keeps that time. For example, picking the 10th yields 23:59:00 local
     * on the 10th before it is converted to UTC for expiryDate.
     */
    private void showExpiryDatePicker() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 0);
        final int year = calendar.get(Calendar.YEAR);
        final int month = calendar.get(Calendar.MONTH);
        final int day = calendar.get(Calendar.DAY_OF_MONTH);
        final DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int selectedYear,
                                  int selectedMonth, int selectedDay) {
            }
        };
        // The dialog opens on today's date, but setMinDate below greys out days earlier than
        // tomorrow.
        final DatePickerDialog datePickerDialog = new DatePickerDialog(this, datePickerListener, year, month, day);
        // The positive button is replaced so the selection is read straight from the DatePicker
        // when Select is pressed. The listener passed to the constructor has an empty body.
        datePickerDialog.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(R.string.text_select), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The date is applied only while a document dialog exists, since etExpiredDate
                // belongs to that dialog.
                if (documentDialog != null && datePickerDialog.isShowing()) {
                    calendar.set(Calendar.YEAR, datePickerDialog.getDatePicker().getYear());
                    calendar.set(Calendar.MONTH, datePickerDialog.getDatePicker().getMonth());
                    calendar.set(Calendar.DAY_OF_MONTH, datePickerDialog.getDatePicker().getDayOfMonth());
                    // The visible field uses apiManager.dateFormat for display, while expiryDate
                    // below carries the form sent to the server.
                    etExpiredDate.setText(apiManager.dateFormat.format(calendar.getTime()));
                    // The field shows the display format, while expiryDate holds this form. 'Z' is
                    // literal text, so the time is formatted in UTC, as the server reads it.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
                    sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                    expiryDate = sdf.format(calendar.getTime());
                }
            }
        });
        // The earliest selectable expiry is one day from now
        long time = System.currentTimeMillis();
        time += DateUtils.DAY_IN_MILLIS;
        datePickerDialog.getDatePicker().setMinDate(time);
        datePickerDialog.show();
    }

    /**
     * A null date counts as not expired, so a missing or unparsable date is caught only by the
     * separate empty check in the submit handler. Comparing against the current instant means a
     * date earlier today already counts as expired.
     */
    private boolean isExpiredDate(Date expiryDate) {
        return expiryDate != null && expiryDate.before(new Date());
    }

    /**
     * Sends the same fields as addVehicle plus vehicle_id, so the id must already be set by a
     * fetch or an add.
     */
    private void updateVehicle() {
        DialogUtils.showProgress(this, "", false, null);
        JSONObject jObject = new JSONObject();
        try {
            jObject.put("provider_id", sessionStore.getProviderId());
            jObject.put("token", sessionStore.getSessionToken());
            jObject.put("vehicle_name", etVehicleName.getText().toString().trim());
            jObject.put("vehicle_id", vehicleId);
            jObject.put("plate_no", etVehiclePlateNo.getText().toString().trim());
            jObject.put("model", etVehicleModel.getText().toString().trim());
            jObject.put("color", etVehicleColor.getText().toString().trim());
            jObject.put("passing_year", etPassingYear.getText().toString().trim());
            jObject.put("accessibility", buildAccessibilityArray());
            ApiClient.getClient().create(ProviderApi.class).updateVehicleDetail(ApiClient.toJsonBody(jObject)).enqueue(new Callback<IsSuccessResponse>() {
                @Override
                public void onResponse(Call<IsSuccessResponse> call, Response<IsSuccessResponse> response) {
                    // The progress dialog is hidden only inside the isSuccessful branch. When the
                    // server reports isSuccess, a toast is shown and the screen closes with
                    // RESULT_OK before that hide runs.
                    if(apiManager.isSuccessful(response)) {
                        IsSuccessResponse isSuccessResponse = response.body();
                        if (isSuccessResponse.isSuccess()) {
                            DialogUtils.showToast(getString(R.string.message_detail_vehicle_successfully_added), AddVehicleDetailActivity.this);
                            onBackPressed();
                        }
                        DialogUtils.hideProgress();
                    }
                }

                @Override
                public void onFailure(Call<IsSuccessResponse> call, Throwable t) {
                    AppLogger.logError(AddVehicleDetailActivity.class.getSimpleName(), t);
                    DialogUtils.hideProgress();
                }
            });
        } catch (JSONException e) {
            AppLogger.logError("PROVIDER_ADD_VEHICLE", e);
        }
    }

    /**
     * Sends the document as a multipart request, with each field wrapped as a text part. index
     * identifies the entry in documents that the response patches.
     */
    private void uploadDocument(String expiredDate, String unique_code,
                                String id, int index) {
        DialogUtils.showProgress(this, getResources().getString(R.string.msg_waiting_for_upload_document), false, null);
        HashMap<String, RequestBody> uploadMap = new HashMap<>();
        Call<VehicleDocumentResponse> call;
        try {
            uploadMap.put("document_id", ApiClient.toTextBody(id));
            uploadMap.put("token", ApiClient.toTextBody(sessionStore.getSessionToken()));
            uploadMap.put("unique_code", ApiClient.toTextBody(unique_code));
            uploadMap.put("expired_date",
                    ApiClient.toTextBody(TextUtils.isEmpty(expiredDate) ? "" : expiredDate));
            uploadMap.put("provider_id", ApiClient.toTextBody(sessionStore.getProviderId()));
            uploadMap.put("vehicle_id", ApiClient.toTextBody(vehicleId));
            // With no new image picked, the call goes without an image part and carries only the
            // text fields, such as a changed code or date. The dialog's submit check allows this
            // only when the document already has a picture on the server.
            if (TextUtils.isEmpty(selectedImagePath) && picUri == null) {
                call = ApiClient.getClient().create(ProviderApi.class).uploadVehicleDocument(null, uploadMap);
            } else {
                // selectedImagePath takes priority. picUri is copied to a local file only when no
                // path exists yet, because the multipart helper builds the part from a file path.
                String imagePath = TextUtils.isEmpty(selectedImagePath)
                        ? ImageFileHelper.copyUriToFile(this, getContentResolver(), picUri).getPath()
                        : selectedImagePath;
                call = ApiClient.getClient().create(ProviderApi.class).uploadVehicleDocument(
                        ApiClient.createImagePart(this, imagePath, "pictureData"), uploadMap);
            }
            call.enqueue(new Callback<VehicleDocumentResponse>() {
                @Override
                public void onResponse(Call<VehicleDocumentResponse> call,
                                       Response<VehicleDocumentResponse> response) {
                    if(apiManager.isSuccessful(response)) {
                        // The selection is cleared on every successful HTTP response, including
                        // when the server reports failure, so the next dialog starts with no image
                        // picked.
                        selectedImagePath = "";
                        picUri = null;
                        if (response.body().isSuccess()) {
                            // The entry is updated in place rather than replaced, so fields the
                            // response does not carry, such as name and option flags, keep their
                            // values. Only picture, expiry, code and uploaded state come from the
                            // server.
                            Document document = documents.get(index);
                            Document uploadedDocument = response.body().getDocuments();
                            document.setDocumentPicture(uploadedDocument.getDocumentPicture());
                            document.setExpiredDate(uploadedDocument.getExpiredDate());
                            document.setUniqueCode(uploadedDocument.getUniqueCode());
                            document.setIsUploaded(uploadedDocument.getIsUploaded());
                            documentAdapter.notifyDataSetChanged();
                            DialogUtils.hideProgress();
                        } else {
                            DialogUtils.hideProgress();
                            DialogUtils.showErrorCode(response.body().getErrorCode(), AddVehicleDetailActivity.this);
                        }
                    }
                }

                @Override
                public void onFailure(Call<VehicleDocumentResponse> call, Throwable t) {
                    // On failure the progress dialog is not hidden here; showRequestFailure is
                    // what the user sees.
                    AppLogger.logError(DocumentActivity.class.getSimpleName(), t);
                    DialogUtils.showRequestFailure(AddVehicleDetailActivity.this);
                }
            });
        } catch (Exception e) {
            AppLogger.logError(logTag, e);
        }
    }

    /**
     * The progress dialog shown here is hidden by populateVehicleDetail on success, or by
     * onFailure.
     */
    private void getProviderVehicleDetail() {
        DialogUtils.showProgress(this, "", false, null);
        JSONObject jObject = new JSONObject();
        try {
            jObject.put("provider_id", sessionStore.getProviderId());
            jObject.put("token", sessionStore.getSessionToken());
            jObject.put("vehicle_id", vehicleId);
            ApiClient.getClient().create(ProviderApi.class).getVehicleDetail(ApiClient.toJsonBody(jObject)).enqueue(new Callback<VehicleDetailResponse>() {
                @Override
                public void onResponse(Call<VehicleDetailResponse> call, Response<VehicleDetailResponse> response) {
                    if(apiManager.isSuccessful(response)) {
                        populateVehicleDetail(response.body());
                    }
                }

                @Override
                public void onFailure(Call<VehicleDetailResponse> call, Throwable t) {
                    AppLogger.logError(AddVehicleDetailActivity.class.getSimpleName(), t);
                    DialogUtils.hideProgress();
                }
            });
        } catch (JSONException e) {
            AppLogger.logError("GET_PROVIDER_VEHICLE_DETAIL", e);
        }
    }

    /**
     * Shared by the fetch and the add response. On success it fills every field, stores the server
     * id, shows or hides the type image, loads documents and switches the form to read-only. Both
     * branches end by hiding the progress dialog.
     */
    private void populateVehicleDetail(VehicleDetailResponse detailResponse) {
        if (detailResponse.isSuccess()) {
            VehicleDetail detail = detailResponse.getVehicleDetail();
            // setCheckBoxes tolerates a null list, which leaves all three boxes as they were.
            setCheckBoxes(detail.getAccessibility());
            etVehicleName.setText(detail.getName());
            etVehicleModel.setText(detail.getModel());
            etVehiclePlateNo.setText(detail.getPlateNo());
            etVehicleColor.setText(detail.getColor());
            vehicleId = detail.getId();
            etPassingYear.setText(detail.getPassingYear());
            // The type image is shown only when a service type is set, and the URL is the server
            // base plus the relative image path. A failed load falls back to the car placeholder.
            if (TextUtils.isEmpty(detail.getServiceType())) {
                ivTypeImage.setVisibility(View.GONE);
            } else {
                ivTypeImage.setVisibility(View.VISIBLE);
                Glide.with(this).load(ApiConstants.IMAGE_BASE_URL + detail.getTypeImageUrl())
                        .error(R.drawable.car_placeholder).into(ivTypeImage);
            }
            // Documents are appended to the existing list without clearing it first, and the
            // adapter is notified only when something was added.
            documents.addAll(detailResponse.getDocumentList());
            if (documents.size() > 0) {
                setDocumentVisibility(true);
                documentAdapter.notifyDataSetChanged();
            } else {
                setDocumentVisibility(false);
            }
            updateEditMode(false);
        } else {
            setDocumentVisibility(false);
        }
        DialogUtils.hideProgress();
    }

    /**
     * Request codes: 3 returns from app settings and always re-runs the permission check, 4 is the
     * gallery and 5 is the camera. Only the camera checks resultCode, because its output already
     * went to picUri; the gallery branch relies on a null intent when the user cancels.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        switch (requestCode) {
            case 3:
                showImageSourceDialog();
                break;
            case 4:
                onGalleryResult(intent);
                break;
            case 5:
                if (resultCode == Activity.RESULT_OK) {
                    onCameraResult();
                }
                break;
        }
    }

    /**
     * The picked content Uri is copied into a local file at once so a real path exists for the
     * upload. picUri also keeps the content Uri for display.
     */
    private void onGalleryResult(Intent data) {
        if (data != null) {
            picUri = data.getData();
            selectedImagePath = ImageFileHelper.copyUriToFile(this, getContentResolver(), picUri).getPath();
            showSelectedImage(picUri);
        }
    }

    /**
     * picUri was set by openCamera before launch, or restored by onRestoreInstanceState if the
     * activity was recreated meanwhile. The camera wrote the full image there, so no result intent
     * is needed.
     */
    private void onCameraResult() {
        selectedImagePath = ImageFileHelper.copyUriToFile(this, getContentResolver(), picUri).getPath();
        showSelectedImage(picUri);
    }

    /**
     * The task is started with the current selectedImagePath. Its callback replaces that path with
     * the one it reports, and previews the image only if the document dialog is still open. If the
     * dialog has closed, the path stays as it was.
     */
    private void showSelectedImage(final Uri uri) {
        new UriToPathTask(this).setListener(new UriToPathTask.PathCallback() {
            @Override
            public void onPathReady(String path) {
                if (documentDialog != null && documentDialog.isShowing()) {
                    selectedImagePath = path;
                    if (documentDialog != null && documentDialog.isShowing()) {
                        Glide.with(AddVehicleDetailActivity.this)
                                .load(uri)
                                .placeholder(R.drawable.ellipse)
                                .override(200, 200)
                                .into(ivDocumentImage);
                    }
                }
            }
        }).execute(new String[]{selectedImagePath});
    }
    /**
     * API 19 and below use ACTION_GET_CONTENT, limited to openable images. Later versions pick
     * straight from the MediaStore external images collection. Both return on request code 4.
     */
    private void openGallery() {
        Intent intent;
        if (Build.VERSION.SDK_INT <= 19) {
            intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
        } else if (Build.VERSION.SDK_INT > 19) {
            intent = new Intent(Intent.ACTION_PICK,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        } else {
            return;
        }
        startActivityForResult(intent, 4);
    }

    /**
     * The camera writes into a fresh file from imageFileManager. From Nougat on it receives a
     * FileProvider Uri under the package name as authority, with read and write grants, since
     * plain file Uris cannot be shared there. Earlier versions use the file Uri directly.
     */
    private void openCamera() {
        final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File file = imageFileManager.createImageFile();
        if (DialogUtils.isNougatOrLater()) {
            picUri = FileProvider.getUriForFile(this,
                    getPackageName(), file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        } else {
            picUri = Uri.fromFile(file);
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, picUri);
        startActivityForResult(intent, 5);
    }

    /**
     * Both permissions must already be granted before the camera or gallery chooser opens.
     * Otherwise they are requested together with code 3, and onRequestPermissionsResult shows the
     * chooser once both are granted.
     */
    protected void showImageSourceDialog() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            imageSourceDialog = new ImageSourceDialog(AddVehicleDetailActivity.this) {
                @Override
                public void onCameraClick() {
                    imageSourceDialog.dismiss();
                    openCamera();
                }

                @Override
                public void onGalleryClick() {
                    imageSourceDialog.dismiss();
                    openGallery();
                }
            };
            imageSourceDialog.show();
        } else {
            ActivityCompat.requestPermissions(AddVehicleDetailActivity.this,
                    new String[]{Manifest.permission.CAMERA,
                            Manifest.permission.READ_EXTERNAL_STORAGE}, 3);
        }
    }

    /**
     * Builds a fresh dialog on each open, rebinding the shared view fields to the new dialog's
     * views, and returns early if one is already showing. It is not cancelable, so it closes only
     * through Submit, after validation, or Cancel.
     */
    private void showDocumentDialog(final int documentIndex) {
        if (documentDialog != null && documentDialog.isShowing()) {
            return;
        }
        final Document document = documents.get(documentIndex);
        // The expiry is cleared first so a date from a previously opened document never leaks into
        // this one. It is refilled below only when this document has its own expiry.
        expiryDate = "";
        documentDialog = new Dialog(this);
        documentDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        documentDialog.setContentView(R.layout.dialog_document_upload);

        ivDocumentImage = (ImageView) documentDialog.findViewById(R.id.ivDocumentImage);
        etDocumentNumber = (MyFontEdittextView) documentDialog.findViewById(R.id.etDocumentNumber);
        etExpiredDate = (MyFontEdittextView) documentDialog.findViewById(R.id.etExpireDate);
        tilDocumentNumber = (TextInputLayout) documentDialog.findViewById(R.id.tilDocumentNumber);
        tvDocumentTitle = (MyAppTitleFontTextView) documentDialog.findViewById(R.id.tvDocumentTitle);
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        int cardPadding = getResources().getDimensionPixelSize(R.dimen.dimen_bill_line);
        int contentPadding = getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin);
        int containerPadding = getResources().getDimensionPixelSize(R.dimen.dimen_bill_margin_three);
        int innerPadding = getResources().getDimensionPixelSize(R.dimen.dimen_bill_margin_two);
        int outerPadding = getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin);

        // Each padding is subtracted twice, once per side. For example, a 1080 px screen with all
        // five paddings at 16 px leaves 1080 − 160 = 920 px for the title.
        int titleMaxWidth = screenWidth - (2 * cardPadding) - (2 * contentPadding) - (2 * containerPadding) - (2 * innerPadding) - (2 * outerPadding);

        tvDocumentTitle.setMaxWidth(titleMaxWidth);
        MyFontTextView tvOptional = (MyFontTextView) documentDialog.findViewById(R.id.tvOption);

        // Option 1 shows the optional label. Any other value uses INVISIBLE rather than GONE, so
        // the label's space is kept and the layout stays the same.
        if (document.getOption() == 1) {
            tvOptional.setVisibility(View.VISIBLE);
        } else {
            tvOptional.setVisibility(View.INVISIBLE);
        }
        tvDocumentTitle.setText(document.getName());
        Glide.with(this)
                .load(ApiConstants.IMAGE_BASE_URL + document.getDocumentPicture())
                .circleCrop().placeholder(R.drawable.ellipse)
                .override(200, 200)
                .error(R.drawable.ellipse)
                .into(ivDocumentImage);
        if (document.isIsExpiredDate()) {
            etExpiredDate.setVisibility(View.VISIBLE);
            try {
                // The stored server date is reformatted for display, then the display text is
                // parsed back to build expiryDate. Either parse can fail, and the exception is
                // logged. The field then keeps whatever was set before the failure, and expiryDate
                // stays empty.
                etExpiredDate.setText(DateFormats.getInstance().dateFormat.format(DateFormats.getInstance().serverDateFormat.parse(document.getExpiredDate())));
                Date date = apiManager.dateFormat.parse(etExpiredDate.getText().toString());
                // Move the expiry to the last second of that day
                date.setTime(date.getTime() + TimeUnit.HOURS.toMillis(23) + TimeUnit.MINUTES.toMillis(59) + TimeUnit.SECONDS.toMillis(59));
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
                sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                expiryDate = sdf.format(date);
            } catch (ParseException e) {
                AppLogger.logError(logTag, e);
            }
        }
        // The code field is shown only for documents that need a unique code. Otherwise it keeps
        // its layout default, and the submit check below ignores it.
        if (document.isIsUniqueCode()) {
            tilDocumentNumber.setVisibility(View.VISIBLE);
            etDocumentNumber.setText(document.getUniqueCode());
        }
        documentDialog.findViewById(R.id.btnDialogDocumentSubmit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order: expiry, code, image. The first failure shows a toast and
                // keeps the dialog open. If expiryDate cannot be parsed, exDate stays null and the
                // date is not treated as expired.
                Date exDate = null;
                if (!TextUtils.isEmpty(expiryDate)) {
                    try {
                        exDate = apiManager.dateFormat.parse(expiryDate);
                    } catch (ParseException e) {
                        AppLogger.logError(logTag, e);
                    }
                }
                if ((TextUtils.isEmpty(expiryDate) && document.isIsExpiredDate())
                        || isExpiredDate(exDate)) {
                    DialogUtils.showToast(
                            AddVehicleDetailActivity.this.getResources()
                                    .getString(R.string.msg_plz_enter_document_expire_date)
                            , AddVehicleDetailActivity.this);
                    return;
                }
                if (TextUtils.isEmpty(etDocumentNumber.getText().toString().trim()) &&
                        document.isIsUniqueCode()) {
                    DialogUtils.showToast(getResources().getString(R.string.msg_plz_enter_document_unique_code), AddVehicleDetailActivity.this);
                    return;
                }
                // An image is required only when the document has no picture on the server yet. An
                // already uploaded document can be resubmitted with just a new code or date.
                if (TextUtils.isEmpty(selectedImagePath) && TextUtils.isEmpty(document.getDocumentPicture())) {
                    DialogUtils.showToast(getResources().getString(R.string.msg_plz_select_document_image), AddVehicleDetailActivity.this);
                    return;
                }
                documentDialog.dismiss();
                // The code is sent untrimmed, although the emptiness check above trimmed it.
                // expiryDate is passed first and then cleared, so a later dialog starts without a
                // date.
                uploadDocument(expiryDate, etDocumentNumber.getText().toString(),
                        document.getId(), documentIndex);
                expiryDate = "";
            }
        });
        documentDialog.findViewById(R.id.btnDialogDocumentCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                documentDialog.dismiss();
            }
        });

        ivDocumentImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showImageSourceDialog();
            }
        });

        etExpiredDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showExpiryDatePicker();
            }
        });
        WindowManager.LayoutParams layoutParams = documentDialog.getWindow().getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        documentDialog.getWindow().setAttributes(layoutParams);
        // A transparent background lets the custom layout's own shape show, and MATCH_PARENT width
        // gives it the full screen width that the title calculation above assumes.
        documentDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        documentDialog.setCancelable(false);
        documentDialog.show();
    }

    /**
     * The first failing field wins: it gets focus and its message, and later fields are not
     * checked. The plate must be 1 to 15 characters after trimming. The passing year must be
     * non-empty and lie between minYear and maxYear inclusive.
     */
    protected boolean validateInputs() {
        String errorMessage = null;
        if (TextUtils.isEmpty(etVehicleName.getText().toString().trim())) {

            errorMessage = getString(R.string.text_message_provide_vehicle_name);
            etVehicleName.requestFocus();
        } else if (TextUtils.isEmpty(etVehicleModel.getText().toString().trim())) {
            errorMessage = getString(R.string.text_message_provide_vehicle_model);
            etVehicleModel.requestFocus();
        } else if (TextUtils.isEmpty(etVehiclePlateNo.getText().toString().trim())
                || etVehiclePlateNo.getText().toString().trim().length() > 15) {
            errorMessage = getString(R.string.text_message_provide_vehicle_plate_no);
            etVehiclePlateNo.requestFocus();
        } else if (TextUtils.isEmpty(etVehicleColor.getText().toString().trim())) {
            errorMessage = getString(R.string.text_message_provide_vehicle_color);
            etVehicleColor.requestFocus();
        } else if (TextUtils.isEmpty(etPassingYear.getText().toString().trim())
                || Integer.parseInt(etPassingYear.getText().toString().trim()) > maxYear
                || Integer.parseInt(etPassingYear.getText().toString().trim()) < minYear) {
            errorMessage = getString(R.string.msg_enter_year);
            etPassingYear.requestFocus();
        }

        if (errorMessage != null) {
            DialogUtils.showToast(errorMessage, this);
            return false;
        }
        return true;
    }
    /**
     * The listeners are re-registered on every resume so this screen receives provider events and
     * connectivity changes while in front.
     */
    @Override
    protected void onResume() {
        super.onResume();
        setProviderEventListener(this);
        setConnectivityListener(this);
    }
    /**
     * Only picUri is saved, because it must survive recreation while the camera app runs. The
     * other selection state is rebuilt from the result.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putParcelable("picUri", picUri);
        super.onSaveInstanceState(outState);
    }
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        picUri = savedInstanceState.getParcelable("picUri");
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

    }
    /**
     * The values match the strings setCheckBoxes recognises. With no box ticked, an empty JSON
     * array is sent rather than omitting the key.
     */
    private JSONArray buildAccessibilityArray() {
        JSONArray accessibilityArray = new JSONArray();
        if(cbHandicap.isChecked()){
            accessibilityArray.put("handicap");
        }
        if(cbHotspot.isChecked()){
            accessibilityArray.put("hotspot");
        }
        if(cbBabySeat.isChecked()){
            accessibilityArray.put("baby_seat");
        }
        return accessibilityArray;
    }

    /**
     * Shows the base activity's internet dialog when the connection drops and dismisses it when
     * the connection returns.
     */
    @Override
    public void onInternetStatusChanged(boolean hasInternet) {
        if (hasInternet) {
            dismissInternetDialog();
        } else {
            showInternetDialog();
        }
    }
}
