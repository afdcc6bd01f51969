/*
 * Tests DocumentActivity, which lists the driver's documents and uploads each one through a
 * dialog. The driver is signed in with document_status 0 against the server from StandIn.setUp.
 * open() waits until the list shows three rows; tests tap rows with Views.tapRow, fill the dialog
 * and submit. They then watch the driver record for document_status turning 1. expiredUpload and
 * picture build a multipart upload sent directly through ProviderApi, so a test can seed a
 * document before the screen loads.
 */
package com.jalnoria.eber.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.jigo.driver.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import app.data.ApiClient;
import app.data.ProviderApi;
import app.util.AppPreferences;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import support.StandIn;
import support.Views;
import support.Wait;

@RunWith(RobolectricTestRunner.class)
public class DocumentActivityTest {

    /**
     * The signed-in driver's record, polled after uploads until its document_status reads 1.
     */
    private JsonObject driver;

    @Before
    public void setUp() throws Exception {
        StandIn.setUp();
        driver = StandIn.signIn("document_status", "0");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    private static DocumentActivity open(Intent intent) {
        DocumentActivity documents = Robolectric.buildActivity(DocumentActivity.class, intent).setup().get();
        RecyclerView list = documents.findViewById(R.id.rcvDocument);
        // Waiting for three drawn rows means the document list has loaded and been laid out.
        Wait.until(() -> list.getChildCount() == 3);
        return documents;
    }

    private static RecyclerView list(DocumentActivity documents) {
        return documents.findViewById(R.id.rcvDocument);
    }

    private static String rowText(DocumentActivity documents, int row, int id) {
        // findViewByPosition finds only rows that are laid out, so the row must be on screen.
        return ((TextView) list(documents).getLayoutManager().findViewByPosition(row).findViewById(id)).getText().toString();
    }

    @Test
    public void afterLoginTheDriverGoesOnOnlyOnceTheRequiredDocumentsAreUploaded() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.navigateToHome();
        DocumentActivity documents = open(shadowOf(main).getNextStartedActivity());
        assertEquals("Optional", rowText(documents, 2, R.id.tvOption));
        documents.findViewById(R.id.btnDocumentSubmit).performClick();
        assertEquals(documents.getString(R.string.msg_upload_all_documents), ShadowToast.getTextOfLatestToast());
        // A refused submit starts no activity.
        assertNull(shadowOf(documents).getNextStartedActivity());

        Views.tapRow(list(documents), 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.etExpireDate).performClick();
        // The first document needs an expiry date and a number as well as a picture.
        Views.pickDateNextYear();
        ((EditText) dialog.findViewById(R.id.etDocumentNumber)).setText("DL-4471");
        Views.pickFromGallery(documents, dialog.findViewById(R.id.ivDocumentImage), Views.picture(Color.BLUE));
        // Progress shows while the picked picture is handled, so submit waits for it to end.
        Wait.until(() -> !Views.progressShowing());
        dialog.findViewById(R.id.btnDialogDocumentSubmit).performClick();
        Wait.until(() -> rowText(documents, 0, R.id.tvIdNumber).endsWith("DL-4471"));
        assertTrue(rowText(documents, 0, R.id.tvExpireDate).matches("Expiry date: \\d{4}-\\d\\d-\\d\\d"));

        Views.tapRow(list(documents), 1);
        Dialog second = ShadowDialog.getLatestDialog();
        Views.pickFromGallery(documents, second.findViewById(R.id.ivDocumentImage), Views.picture(Color.GREEN));
        Wait.until(() -> !Views.progressShowing());
        second.findViewById(R.id.btnDialogDocumentSubmit).performClick();
        // The server turns document_status to 1 only after the second required upload.
        Wait.until(() -> !Views.progressShowing() && driver.get("document_status").getAsInt() == 1);

        documents.findViewById(R.id.btnDocumentSubmit).performClick();
        assertEquals(MainDrawerActivity.class.getName(),
                shadowOf(documents).getNextStartedActivity().getComponent().getClassName());
        // Once submit moves on to MainDrawerActivity, the status is also stored as 1 in
        // AppPreferences.
        assertEquals(1, AppPreferences.getInstance(documents).getDocumentStatus());
    }

    /** An upload of the driver's document from long ago, its expiry date passed since. */
    static Map<String, RequestBody> expiredUpload(String documentId) {
        // provider_id and token come from the current session, so a driver must be signed in
        // before this is built.
        AppPreferences session = AppPreferences.getInstance(RuntimeEnvironment.getApplication());
        Map<String, RequestBody> upload = new HashMap<>();
        upload.put("provider_id", ApiClient.toTextBody(session.getProviderId()));
        upload.put("token", ApiClient.toTextBody(session.getSessionToken()));
        upload.put("document_id", ApiClient.toTextBody(documentId));
        upload.put("unique_code", ApiClient.toTextBody("NO-1"));
        // The expiry date is in ISO form with a UTC time; the dialog shows only its date part.
        upload.put("expired_date", ApiClient.toTextBody("2020-01-31T23:59:59.000Z"));
        return upload;
    }

    static MultipartBody.Part picture() throws Exception {
        // The image comes from Views.picture and is sent as the pictureData part.
        return ApiClient.createImagePart(RuntimeEnvironment.getApplication(), Views.picture(Color.RED).getPath(), "pictureData");
    }

    @Test
    public void expiredDateAndMissingPictureEachShowTheirMessage() throws Exception {
        // Seeds an expired driving_licence upload directly through the API before the screen
        // opens.
        ApiClient.getClient().create(ProviderApi.class).uploadDocument(picture(), expiredUpload("driving_licence")).execute();

        DocumentActivity documents = open(new Intent(RuntimeEnvironment.getApplication(), DocumentActivity.class)
                .putExtra("is_click_inside_drawer", true));
        assertFalse(documents.findViewById(R.id.btnDocumentSubmit).isShown());
        Views.tapRow(list(documents), 0);
        Dialog expired = ShadowDialog.getLatestDialog();
        assertEquals("2020-01-31", ((TextView) expired.findViewById(R.id.etExpireDate)).getText().toString());
        expired.findViewById(R.id.btnDialogDocumentSubmit).performClick();
        // A past expiry date is refused with msg_plz_enter_document_expire_date even though a date
        // is filled in.
        assertEquals(documents.getString(R.string.msg_plz_enter_document_expire_date), ShadowToast.getTextOfLatestToast());
        expired.findViewById(R.id.btnDialogDocumentCancel).performClick();

        Views.tapRow(list(documents), 1);
        // The second document has no picture yet, so submit is refused and the dialog stays open.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnDialogDocumentSubmit).performClick();
        assertEquals(documents.getString(R.string.msg_plz_select_document_image), ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
