/*
 * Loads the provider's documents once in onCreate into a list shared with DocumentAdapter. A tap
 * builds a fresh upload dialog for that row; its submit validates the inputs and calls
 * uploadDocument, which copies the server's reply into the same list entry and refreshes only that
 * row. A picture is chosen through a permission request with code 3, the image-source dialog and
 * onActivityResult, which leave the chosen file in selectedImagePath and picUri. The dialog fields
 * expiryDate, selectedImagePath and picUri are reset whenever a dialog opens and read by these
 * later callbacks, which is why only one dialog may be open at a time.
 */
package com.jalnoria.eber.driver;

import android.Manifest;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalnoria.eber.driver.components.ImageSourceDialog;
import com.jalnoria.eber.driver.components.MyFontEdittextView;
import com.jalnoria.eber.driver.models.datamodels.Document;
import com.jalnoria.eber.driver.models.responsemodels.DocumentResponse;
import com.jigo.driver.R;

import app.adapters.DocumentAdapter;
import app.data.ApiClient;
import app.data.ProviderApi;
import app.util.ApiConstants;
import app.util.AppLogger;
import app.util.DialogUtils;
import app.util.ImageFileHelper;
import com.bumptech.glide.Glide;
import app.util.UriToPathTask;

import listeners.RecyclerClickListener;
import listeners.RecyclerItemTouchListener;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.io.File;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The provider's documents. A tap on one opens the upload dialog (picture, and the expiry date and
 * ID number when the document asks for them). Opened after login (is_click_inside_drawer false),
 * the screen lets the driver go on to the home once every required document is uploaded. The
 * toolbar button opens the vehicles.
 */
public class DocumentActivity extends BaseActivity {

    /**
     * Filled only by getDocuments and changed in place by uploadDocument; the adapter holds the
     * same list, so every change is followed by a notify call.
     */
    private ArrayList<Document> documents;
    private DocumentAdapter documentAdapter;
    private ImageFileHelper imageFileHelper;
    private ImageSourceDialog imageSourceDialog;
    /**
     * Together with the view fields below, refers to the most recently built dialog; picker and
     * image results write into these views.
     */
    private Dialog documentDialog;
    private ImageView ivDocumentImage;
    private MyFontEdittextView etExpireDate, etDocumentNumber;
    /**
     * expiryDate holds a date in server format, "" meaning none; selectedImagePath "" means no new
     * picture, and the upload then sends no image part.
     */
    private String expiryDate = "", selectedImagePath = "";
    /**
     * The camera's target file Uri, or the Uri the gallery returned.
     */
    private Uri picUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_document);
        setupToolbar();
        setToolbarTitle(getString(R.string.text_documents));
        setToolbarButton(getString(R.string.text_vehicles), this);
        imageFileHelper = new ImageFileHelper(this);
        documents = new ArrayList<>();
        documentAdapter = new DocumentAdapter(this, documents);
        RecyclerView documentRecycler = findViewById(R.id.rcvDocument);
        documentRecycler.setLayoutManager(new LinearLayoutManager(this));
        documentRecycler.setAdapter(documentAdapter);
        documentRecycler.addOnItemTouchListener(new RecyclerItemTouchListener(this, documentRecycler, new RecyclerClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                showDocumentDialog(position);
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        }));
        View submitButton = findViewById(R.id.btnDocumentSubmit);
        // The extra defaults to false, so without it the submit button shows; opened from the
        // drawer with true, it is hidden.
        submitButton.setVisibility(getIntent().getBooleanExtra("is_click_inside_drawer", false) ? View.GONE : View.VISIBLE);
        submitButton.setOnClickListener(this);
        // Runs once per creation; returning to this screen does not reload the list.
        getDocuments();
    }

    @Override
    protected void onResume() {
        super.onResume();
        setProviderEventListener(this);
        setConnectivityListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnToolBar:
                startActivity(new Intent(this, VehicleListActivity.class));
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                break;
            case R.id.btnDocumentSubmit:
                // Document status 1 is stored before the main drawer opens.
                if (isRequiredUploaded()) {
                    sessionStore.setDocumentStatus(1);
                    openMainDrawer();
                } else {
                    DialogUtils.showToast(getString(R.string.msg_upload_all_documents), this);
                }
                break;
            default:
        }
    }

    /**
     * A document is required unless its option is 1 (shown as optional).
     */
    private boolean isRequiredUploaded() {
        for (Document document : documents) {
            // A document with option 1 is skipped; any other option with isUploaded 0 ends the
            // check with false. An empty list returns true.
            if (document.getOption() != 1 && document.getIsUploaded() == 0) {
                return false;
            }
        }
        return true;
    }

    private void getDocuments() {
        DialogUtils.showProgress(this, "", false, null);
        JSONObject jObject = new JSONObject();
        try {
            jObject.put("provider_id", sessionStore.getProviderId());
            jObject.put("token", sessionStore.getSessionToken());
            ApiClient.getClient().create(ProviderApi.class).getDocuments(ApiClient.toJsonBody(jObject)).enqueue(new Callback<DocumentResponse>() {
                @Override
                public void onResponse(Call<DocumentResponse> call, Response<DocumentResponse> response) {
                    if (apiManager.isSuccessful(response)) {
                        // The progress is hidden only for a response apiManager accepts.
                        DialogUtils.hideProgress();
                        if (response.body().isSuccess()) {
                            // Appends to the list; since getDocuments runs once from onCreate, the
                            // list is still empty at that point.
                            documents.addAll(response.body().getDocuments());
                            documentAdapter.notifyDataSetChanged();
                        } else {
                            DialogUtils.showErrorCode(response.body().getErrorCode(), DocumentActivity.this);
                        }
                    }
                }

                @Override
                public void onFailure(Call<DocumentResponse> call, Throwable t) {
                    AppLogger.logError(logTag, t);
                    DialogUtils.hideProgress();
                }
            });
        } catch (JSONException e) {
            AppLogger.logError(logTag, e);
        }
    }

    /**
     * The same checks as a vehicle document: an expiry date in the future when the document asks
     * for one, an ID number when it asks for one, and a picture, new or already uploaded.
     */
    private void showDocumentDialog(final int index) {
        // A second tap while a dialog is showing is ignored, so the shared dialog fields stay tied
        // to one document.
        if (documentDialog != null && documentDialog.isShowing()) {
            return;
        }
        final Document document = documents.get(index);
        // A null or empty stored date becomes "", which both the display code and the submit check
        // treat as no date.
        expiryDate = TextUtils.isEmpty(document.getExpiredDate()) ? "" : document.getExpiredDate();
        selectedImagePath = "";
        // Resetting the picture state keeps a picture picked for an earlier document from being
        // uploaded with this one.
        picUri = null;
        documentDialog = new Dialog(this);
        documentDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        documentDialog.setContentView(R.layout.dialog_document_upload);
        ivDocumentImage = documentDialog.findViewById(R.id.ivDocumentImage);
        etExpireDate = documentDialog.findViewById(R.id.etExpireDate);
        etDocumentNumber = documentDialog.findViewById(R.id.etDocumentNumber);
        ((TextView) documentDialog.findViewById(R.id.tvDocumentTitle)).setText(document.getName());
        documentDialog.findViewById(R.id.tvOption).setVisibility(document.getOption() == 1 ? View.VISIBLE : View.INVISIBLE);
        Glide.with(this).load(ApiConstants.IMAGE_BASE_URL + document.getDocumentPicture())
                .placeholder(R.drawable.uploading).error(R.drawable.uploading).override(200, 200).into(ivDocumentImage);
        if (document.isIsExpiredDate()) {
            etExpireDate.setVisibility(View.VISIBLE);
            try {
                if (!TextUtils.isEmpty(expiryDate)) {
                    // The stored date is converted from server format to display format; a parse
                    // failure is logged and the field stays empty.
                    etExpireDate.setText(apiManager.dateFormat.format(apiManager.serverDateFormat.parse(expiryDate)));
                }
            } catch (ParseException e) {
                AppLogger.logError(logTag, e);
            }
        }
        if (document.isIsUniqueCode()) {
            documentDialog.findViewById(R.id.tilDocumentNumber).setVisibility(View.VISIBLE);
            // An ID number already on file is filled in for editing.
            etDocumentNumber.setText(document.getUniqueCode());
        }
        ivDocumentImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showImageSourceDialog();
            }
        });
        etExpireDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showExpiryDatePicker();
            }
        });
        documentDialog.findViewById(R.id.btnDialogDocumentSubmit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // expiryDate is parsed again at submit because it may come either from the
                // document or from the date picker.
                Date exDate = null;
                try {
                    if (!TextUtils.isEmpty(expiryDate)) {
                        exDate = apiManager.serverDateFormat.parse(expiryDate);
                    }
                } catch (ParseException e) {
                    AppLogger.logError(logTag, e);
                }
                // The expiry must be later than now: a stored date of yesterday fails even if left
                // unchanged, while dates from the picker, whose minimum is tomorrow, pass.
                if (document.isIsExpiredDate() && (exDate == null || exDate.before(new Date()))) {
                    DialogUtils.showToast(getString(R.string.msg_plz_enter_document_expire_date), DocumentActivity.this);
                } else if (document.isIsUniqueCode() && TextUtils.isEmpty(etDocumentNumber.getText().toString().trim())) {
                    DialogUtils.showToast(getString(R.string.msg_plz_enter_document_unique_code), DocumentActivity.this);
                } else if (TextUtils.isEmpty(selectedImagePath) && TextUtils.isEmpty(document.getDocumentPicture())) {
                    DialogUtils.showToast(getString(R.string.msg_plz_select_document_image), DocumentActivity.this);
                } else {
                    // The dialog closes before the upload; the index is passed so the reply
                    // updates the right row, and an empty ID number is sent when the document does
                    // not ask for one.
                    documentDialog.dismiss();
                    uploadDocument(index, etDocumentNumber.getText().toString().trim());
                }
            }
        });
        documentDialog.findViewById(R.id.btnDialogDocumentCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                documentDialog.dismiss();
            }
        });
        // Not cancellable, so only the cancel or submit buttons close it.
        documentDialog.setCancelable(false);
        documentDialog.show();
    }

    /**
     * The earliest expiry is tomorrow; the chosen day ends at 23:59:59.
     */
    private void showExpiryDatePicker() {
        final Calendar calendar = Calendar.getInstance();
        DatePickerDialog datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {
                // The chosen day is stored as ending at 23:59:59, kept in server format for the
                // upload and shown in display format.
                calendar.set(year, month, day, 23, 59, 59);
                expiryDate = apiManager.serverDateFormat.format(calendar.getTime());
                etExpireDate.setText(apiManager.dateFormat.format(calendar.getTime()));
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        // The minimum is 24 hours from now, so tapping at 10:00 makes tomorrow the earliest
        // selectable day.
        datePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis() + DateUtils.DAY_IN_MILLIS);
        datePickerDialog.show();
    }

    private void uploadDocument(final int index, String uniqueCode) {
        DialogUtils.showProgress(this, getString(R.string.msg_waiting_for_upload_document), false, null);
        HashMap<String, RequestBody> uploadMap = new HashMap<>();
        uploadMap.put("document_id", ApiClient.toTextBody(documents.get(index).getId()));
        uploadMap.put("token", ApiClient.toTextBody(sessionStore.getSessionToken()));
        uploadMap.put("provider_id", ApiClient.toTextBody(sessionStore.getProviderId()));
        uploadMap.put("unique_code", ApiClient.toTextBody(uniqueCode));
        uploadMap.put("expired_date", ApiClient.toTextBody(expiryDate));
        // Without a new picture the image part is null and only the text fields go to the server.
        ApiClient.getClient().create(ProviderApi.class).uploadDocument(TextUtils.isEmpty(selectedImagePath) ? null
                : ApiClient.createImagePart(this, selectedImagePath, "pictureData"), uploadMap).enqueue(new Callback<Document>() {
            @Override
            public void onResponse(Call<Document> call, Response<Document> response) {
                if (apiManager.isSuccessful(response)) {
                    DialogUtils.hideProgress();
                    Document document = documents.get(index);
                    document.setDocumentPicture(response.body().getDocumentPicture());
                    document.setExpiredDate(response.body().getExpiredDate());
                    document.setUniqueCode(response.body().getUniqueCode());
                    // isUploaded comes from the reply, so isRequiredUploaded later sees the
                    // server's view of this document.
                    document.setIsUploaded(response.body().getIsUploaded());
                    // Only the changed row is redrawn.
                    documentAdapter.notifyItemChanged(index);
                }
            }

            @Override
            public void onFailure(Call<Document> call, Throwable t) {
                AppLogger.logError(logTag, t);
                DialogUtils.hideProgress();
            }
        });
    }

    private void showImageSourceDialog() {
        // Both camera and storage permission are needed; if either is missing, both are requested
        // with code 3 and the dialog is reopened from onRequestPermissionsResult once they are
        // granted.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA,
                    Manifest.permission.READ_EXTERNAL_STORAGE}, 3);
            return;
        }
        imageSourceDialog = new ImageSourceDialog(this) {
            @Override
            public void onCameraClick() {
                imageSourceDialog.dismiss();
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The FileProvider authority is the package name; the camera writes into the file
                // made by createImageFile, and picUri remembers it for onActivityResult.
                picUri = FileProvider.getUriForFile(DocumentActivity.this, getPackageName(), imageFileHelper.createImageFile());
                // These flags let the camera app write to the shared Uri.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, picUri);
                startActivityForResult(intent, 5);
            }

            @Override
            public void onGalleryClick() {
                imageSourceDialog.dismiss();
                startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 4);
            }
        };
        imageSourceDialog.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The length check guards against an interrupted request, which can return no results.
        if (requestCode == 3 && grantResults.length > 1) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                showImageSourceDialog();
            } else {
                DialogUtils.showToast(getString(R.string.msg_permission_notification), this);
            }
        }
    }

    /**
     * 4 is the gallery, 5 the camera (its picture is at picUri).
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // The gallery result is accepted whenever data is present, whatever the result code; the
        // camera returns no data, so only RESULT_OK is checked.
        if (requestCode == 4 && intent != null) {
            picUri = intent.getData();
            showSelectedImage();
        } else if (requestCode == 5 && resultCode == RESULT_OK) {
            showSelectedImage();
        }
    }

    private void showSelectedImage() {
        // The picture is first copied to a local file; if that fails, a toast shows and any
        // earlier selection is kept.
        File file = ImageFileHelper.copyUriToFile(this, getContentResolver(), picUri);
        if (file == null) {
            DialogUtils.showToast(getString(R.string.error_get_image), this);
            return;
        }
        // Set at once so a submit works before the task finishes; the task's path replaces it
        // later.
        selectedImagePath = file.getPath();
        new UriToPathTask(this).setListener(new UriToPathTask.PathCallback() {
            @Override
            public void onPathReady(String path) {
                selectedImagePath = path;
                // The preview is drawn only while the dialog is still open.
                if (documentDialog != null && documentDialog.isShowing()) {
                    Glide.with(DocumentActivity.this).load(picUri).override(200, 200).into(ivDocumentImage);
                }
            }
        }).execute(selectedImagePath);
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
        // Going online or offline hands over to BaseActivity's drawer routines.
        openMainDrawerOnline();
    }

    @Override
    public void onOffline() {
        openMainDrawerOffline();
    }

    @Override
    public void onInternetStatusChanged(boolean isConnected) {
        // A restored connection dismisses the internet dialog and a lost one shows it.
        if (isConnected) {
            dismissInternetDialog();
        } else {
            showInternetDialog();
        }
    }
}
