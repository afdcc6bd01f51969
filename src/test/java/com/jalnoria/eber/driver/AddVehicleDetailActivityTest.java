/*
 * Drives the vehicle detail screen end to end under Robolectric: adding a vehicle, editing it,
 * uploading its documents, and checking validation and failed requests. Shared helpers open the
 * screen in add or edit mode, fill the form and read text from fields and document rows.
 * addVehicleWithoutTheScreen and vehicleOnServer call ProviderApi directly, so a test can start
 * from a saved vehicle or check what the server holds. Every test signs in through StandIn first.
 * Results between activities built separately are handed over by hand.
 */
package com.jalnoria.eber.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.jigo.driver.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.Map;
import java.util.TimeZone;

import app.data.ApiClient;
import app.data.DateFormats;
import app.data.ProviderApi;
import app.util.AppPreferences;
import okhttp3.RequestBody;
import support.StandIn;
import support.Views;
import support.Wait;

@RunWith(RobolectricTestRunner.class)
public class AddVehicleDetailActivityTest {

    /**
     * A passing year three years before the current one, which the form is expected to accept; if
     * the current year is Y, YEAR is "Y-3". Tests that need a rejected year use Y-21 or " 201"
     * instead.
     */
    private static final String YEAR = String.valueOf(Calendar.getInstance().get(Calendar.YEAR) - 3);

    @Before
    public void setUp() throws Exception {
        StandIn.setUp();
        // Both permissions are granted up front because several tests pick document images from
        // the gallery.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /**
     * isAdd selects add or edit mode, and vehicleId is empty when adding. setup() runs create,
     * start and resume. The wait lets any load the screen starts finish before a test reads its
     * fields.
     */
    private static AddVehicleDetailActivity open(boolean isAdd, String vehicleId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddVehicleDetailActivity.class)
                .putExtra("is_add_vehicle", isAdd).putExtra("vehicle_id", vehicleId);
        AddVehicleDetailActivity detail = Robolectric.buildActivity(AddVehicleDetailActivity.class, intent).setup().get();
        Wait.until(() -> !Views.progressShowing());
        return detail;
    }

    private static void fill(Activity detail, String plate, String year) {
        ((EditText) detail.findViewById(R.id.edtVehicleName)).setText("Toyota");
        ((EditText) detail.findViewById(R.id.edtVehicleModel)).setText("Corolla");
        ((EditText) detail.findViewById(R.id.edtVehiclePlateNo)).setText(plate);
        ((EditText) detail.findViewById(R.id.edtVehicleColor)).setText("White");
        ((EditText) detail.findViewById(R.id.edtPassingYear)).setText(year);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String rowText(Activity detail, int row, int id) {
        RecyclerView list = detail.findViewById(R.id.rcvVehicleDocument);
        // findViewByPosition returns null for a row that isn't laid out, so callers first wait for
        // the row or its text.
        return ((TextView) list.getLayoutManager().findViewByPosition(row).findViewById(id)).getText().toString();
    }

    @Test
    public void vehicleListAddsSelectsAndOpensAVehicleFromTheDocumentsToolbar() {
        JsonObject driver = StandIn.signIn();
        DocumentActivity documents = Robolectric.buildActivity(DocumentActivity.class, new Intent(
                RuntimeEnvironment.getApplication(), DocumentActivity.class).putExtra("is_click_inside_drawer", true)).setup().get();
        documents.findViewById(R.id.btnToolBar).performClick();
        VehicleListActivity vehicles = Robolectric.buildActivity(VehicleListActivity.class,
                shadowOf(documents).getNextStartedActivity()).setup().get();
        Wait.until(() -> !Views.progressShowing());
        vehicles.findViewById(R.id.btnToolBar).performClick();
        // getNextStartedActivityForResult takes the intent off the queue, so each started screen
        // can be read only once.
        Intent add = shadowOf(vehicles).getNextStartedActivityForResult().intent;
        assertTrue(add.getBooleanExtra("is_add_vehicle", false));
        AddVehicleDetailActivity detail = Robolectric.buildActivity(AddVehicleDetailActivity.class, add).setup().get();
        fill(detail, "MH12AB1234", YEAR);
        detail.findViewById(R.id.btnToolBar).performClick();
        // The document section becoming visible is the sign that the first save came back.
        Wait.until(() -> detail.findViewById(R.id.llVehicleDocument).getVisibility() == View.VISIBLE);
        detail.onBackPressed();
        // Robolectric doesn't deliver results between activities built separately, so the detail
        // screen's code and intent are passed to the list by hand.
        shadowOf(vehicles).receiveResult(add, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());

        RecyclerView list = vehicles.findViewById(R.id.rcvVehicleList);
        Wait.until(() -> list.getChildCount() == 1);
        View row = list.getChildAt(0);
        assertEquals("Toyota Corolla", ((TextView) row.findViewById(R.id.tvVehicleListName)).getText().toString());
        assertEquals("Documents not uploaded", ((TextView) row.findViewById(R.id.tvExpireMsg)).getText().toString());
        row.findViewById(R.id.rbSelectVehicle).performClick();
        Wait.until(() -> !Views.progressShowing());
        assertTrue(((RadioButton) list.getChildAt(0).findViewById(R.id.rbSelectVehicle)).isChecked());
        // Reading the vehicle back checks that the selection reached the server, not just the
        // radio button.
        JsonObject stored = vehicleOnServer(driver);
        assertTrue(stored.get("is_selected").getAsBoolean());

        list.getChildAt(0).findViewById(R.id.llEditVehicles).performClick();
        Intent edit = shadowOf(vehicles).getNextStartedActivityForResult().intent;
        assertFalse(edit.getBooleanExtra("is_add_vehicle", true));
        assertEquals(stored.get("id").getAsString(), edit.getStringExtra("vehicle_id"));
    }

    /** The driver's vehicle as the stand-in holds it, read through the app's own call. */
    private static JsonObject vehicleOnServer(JsonObject driver) {
        try {
            JSONObject body = new JSONObject().put("provider_id", driver.get("provider_id").getAsString())
                    .put("token", driver.get("token").getAsString());
            // get(0) expects the driver to have at least one vehicle; in these tests it is the
            // single one just added.
            return ApiClient.getGson().toJsonTree(ApiClient.getClient().create(ProviderApi.class)
                    .getVehicleList(ApiClient.toJsonBody(body)).execute().body().getVehicleList().get(0)).getAsJsonObject();
        } catch (Exception e) {
            // Wrapping every failure in AssertionError makes a failed request fail the test
            // without a throws clause on the helper.
            throw new AssertionError(e);
        }
    }

    @Test
    public void addedVehicleIsEditedWithAnUploadedDocumentAndShownAgain() throws Exception {
        JsonObject driver = StandIn.signIn();
        AddVehicleDetailActivity detail = open(true, "");
        fill(detail, "MH12AB1234", YEAR);
        ((CheckBox) detail.findViewById(R.id.cbBabySeat)).setChecked(true);
        detail.findViewById(R.id.btnToolBar).performClick();
        // A successful save is detected by the two document rows appearing.
        Wait.until(() -> ((RecyclerView) detail.findViewById(R.id.rcvVehicleDocument)).getChildCount() == 2);
        assertEquals("Edit", text(detail, R.id.btnToolBar));
        assertFalse(detail.findViewById(R.id.edtVehicleName).isEnabled());
        // A second tap on the toolbar button switches the saved vehicle into edit mode, which the
        // label change to "Done" confirms.
        detail.findViewById(R.id.btnToolBar).performClick();
        assertEquals("Done", text(detail, R.id.btnToolBar));

        Views.tapRow(detail.findViewById(R.id.rcvVehicleDocument), 0);
        // The dialog opened by the row tap is the newest one, so getLatestDialog returns it.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.etExpireDate).performClick();
        Views.pickDateNextYear();
        ((EditText) dialog.findViewById(R.id.etDocumentNumber)).setText("RC-900");
        Views.pickFromGallery(detail, dialog.findViewById(R.id.ivDocumentImage), Views.picture(Color.CYAN));
        Wait.until(() -> !Views.progressShowing());
        dialog.findViewById(R.id.btnDialogDocumentSubmit).performClick();
        // The row showing the new document number confirms the upload response was applied.
        Wait.until(() -> rowText(detail, 0, R.id.tvIdNumber).endsWith("RC-900"));

        ((EditText) detail.findViewById(R.id.edtVehicleColor)).setText("Silver");
        // Tapping "Done" saves the changed colour and is expected to finish the screen with
        // RESULT_OK.
        detail.findViewById(R.id.btnToolBar).performClick();
        Wait.until(detail::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());

        String vehicleId = vehicleOnServer(driver).get("id").getAsString();
        AddVehicleDetailActivity shown = open(false, vehicleId);
        assertEquals("Silver", text(shown, R.id.edtVehicleColor));
        assertTrue(((CheckBox) shown.findViewById(R.id.cbBabySeat)).isChecked());
        // The pattern checks the date format without depending on which day the picker chose.
        assertTrue(rowText(shown, 0, R.id.tvExpireDate).matches("Expiry date: \\d{4}-\\d\\d-\\d\\d"));
    }

    @Test
    public void documentExpiryKeepsThePickedDayEastOfUtcAlsoWhenSavedAgain() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        // Kolkata is ahead of UTC, so local midnight of a day is still the previous day in UTC. If
        // a date were read in one zone and shown in the other, it would move back a day; the test
        // checks that it does not.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        // loadConfig is called after each change of the default zone so DateFormats works with the
        // zone in use.
        DateFormats.getInstance().loadConfig();
        try {
            StandIn.signIn();
            AddVehicleDetailActivity detail = addVehicleWithoutTheScreen();
            detail.findViewById(R.id.btnToolBar).performClick();
            Views.tapRow(detail.findViewById(R.id.rcvVehicleDocument), 0);
            Dialog dialog = ShadowDialog.getLatestDialog();
            dialog.findViewById(R.id.etExpireDate).performClick();
            Views.pickDateNextYear();
            // The label is captured straight from the dialog before submitting, so it can be
            // compared with the row afterwards.
            String picked = "Expiry date: " + ((TextView) dialog.findViewById(R.id.etExpireDate)).getText();
            ((EditText) dialog.findViewById(R.id.etDocumentNumber)).setText("RC-900");
            Views.pickFromGallery(detail, dialog.findViewById(R.id.ivDocumentImage), Views.picture(Color.CYAN));
            Wait.until(() -> !Views.progressShowing());
            dialog.findViewById(R.id.btnDialogDocumentSubmit).performClick();
            Wait.until(() -> rowText(detail, 0, R.id.tvIdNumber).endsWith("RC-900"));
            assertEquals(picked, rowText(detail, 0, R.id.tvExpireDate));

            // The second save changes only the number and doesn't pick a date, so the stored date
            // must survive being sent again.
            Views.tapRow(detail.findViewById(R.id.rcvVehicleDocument), 0);
            ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.etDocumentNumber)).setText("RC-901");
            ShadowDialog.getLatestDialog().findViewById(R.id.btnDialogDocumentSubmit).performClick();
            Wait.until(() -> rowText(detail, 0, R.id.tvIdNumber).endsWith("RC-901"));
            assertEquals(picked, rowText(detail, 0, R.id.tvExpireDate));
        } finally {
            // Restoring the zone in finally keeps later tests from running in Kolkata time even
            // when an assertion fails.
            TimeZone.setDefault(zone);
            DateFormats.getInstance().loadConfig();
        }
    }

    @Test
    public void editLockFromTheSettingsLeavesNoEditButton() {
        // The extra "edit_lock_flag" setting of "1" is expected to keep the vehicle read-only.
        StandIn.signIn("edit_lock_flag", "1");
        AddVehicleDetailActivity detail = addVehicleWithoutTheScreen();
        assertFalse(detail.findViewById(R.id.btnToolBar).isShown());
        assertFalse(detail.findViewById(R.id.edtVehicleName).isEnabled());
    }

    private static AddVehicleDetailActivity addVehicleWithoutTheScreen() {
        AppPreferences session = AppPreferences.getInstance(RuntimeEnvironment.getApplication());
        try {
            JSONObject body = new JSONObject().put("provider_id", session.getProviderId())
                    .put("token", session.getSessionToken()).put("vehicle_name", "Honda")
                    .put("model", "City").put("plate_no", "KA01").put("color", "Red").put("passing_year", YEAR);
            // The vehicle is created through the API so the test can skip the add form, and it is
            // then opened in edit mode by its returned id.
            String id = ApiClient.getClient().create(ProviderApi.class).addVehicle(ApiClient.toJsonBody(body))
                    .execute().body().getVehicleDetail().getId();
            return open(false, id);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void plateYearMissingPictureAndExpiredDateEachShowTheirMessage() throws Exception {
        StandIn.signIn();
        AddVehicleDetailActivity detail = open(true, "");
        // A 16-character plate is expected to fail with the plate message.
        fill(detail, "ABCDEFGHIJKLMNOP", YEAR);
        detail.findViewById(R.id.btnToolBar).performClick();
        assertEquals(detail.getString(R.string.text_message_provide_vehicle_plate_no), ShadowToast.getTextOfLatestToast());
        // The second fill replaces every field; the plate now passes, and a year 21 years back is
        // expected to fail with the year message.
        fill(detail, "MH12", String.valueOf(Calendar.getInstance().get(Calendar.YEAR) - 21));
        detail.findViewById(R.id.btnToolBar).performClick();
        assertEquals(detail.getString(R.string.msg_enter_year), ShadowToast.getTextOfLatestToast());
        // No progress showing means validation stopped the save before any request was sent.
        assertFalse(Views.progressShowing());

        AddVehicleDetailActivity added = addVehicleWithoutTheScreen();
        added.findViewById(R.id.btnToolBar).performClick();
        Views.tapRow(added.findViewById(R.id.rcvVehicleDocument), 1);
        // Submitting row 1's dialog without picking an image is expected to be refused with the
        // image message.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnDialogDocumentSubmit).performClick();
        assertEquals(detail.getString(R.string.msg_plz_select_document_image), ShadowToast.getTextOfLatestToast());
        ShadowDialog.getLatestDialog().findViewById(R.id.btnDialogDocumentCancel).performClick();

        // The expired upload for "registration" gets this vehicle's id added, so it attaches to
        // the vehicle before the screen is reopened.
        Map<String, RequestBody> upload = DocumentActivityTest.expiredUpload("registration");
        upload.put("vehicle_id", ApiClient.toTextBody(added.getIntent().getStringExtra("vehicle_id")));
        ApiClient.getClient().create(ProviderApi.class).uploadVehicleDocument(DocumentActivityTest.picture(), upload).execute();
        AddVehicleDetailActivity expired = open(false, added.getIntent().getStringExtra("vehicle_id"));
        expired.findViewById(R.id.btnToolBar).performClick();
        Views.tapRow(expired.findViewById(R.id.rcvVehicleDocument), 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog fills in the stored past date, and submitting it unchanged is expected to
        // fail with the expiry date message.
        assertEquals("2020-01-31", ((TextView) dialog.findViewById(R.id.etExpireDate)).getText().toString());
        dialog.findViewById(R.id.btnDialogDocumentSubmit).performClick();
        assertEquals(detail.getString(R.string.msg_plz_enter_document_expire_date), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutAnAnswerEachRequestLetsTheProgressGoAndAFailedUploadSaysSo() throws Exception {
        StandIn.signIn();
        AddVehicleDetailActivity added = addVehicleWithoutTheScreen();
        added.findViewById(R.id.btnToolBar).performClick();
        Views.tapRow(added.findViewById(R.id.rcvVehicleDocument), 1);
        Dialog dialog = ShadowDialog.getLatestDialog();
        Views.pickFromGallery(added, dialog.findViewById(R.id.ivDocumentImage), Views.picture(Color.CYAN));
        Wait.until(() -> !Views.progressShowing());
        // Going offline only after the image is picked means only the submit request fails.
        StandIn.goOffline();
        dialog.findViewById(R.id.btnDialogDocumentSubmit).performClick();
        Views.toldTheRequestFailed();
        // A save attempted offline must clear its progress and leave the screen open.
        added.findViewById(R.id.btnToolBar).performClick();
        Wait.until(() -> !Views.progressShowing());
        assertFalse(added.isFinishing());

        // open waits for progress to clear, so loading an existing vehicle offline must not leave
        // the progress showing.
        open(false, added.getIntent().getStringExtra("vehicle_id"));
        AddVehicleDetailActivity adding = open(true, "");
        // A year with a leading space and only three digits is expected to be rejected before any
        // request.
        fill(adding, "MH12", " 201");
        adding.findViewById(R.id.btnToolBar).performClick();
        assertEquals(adding.getString(R.string.msg_enter_year), ShadowToast.getTextOfLatestToast());
        fill(adding, "MH12", YEAR);
        adding.findViewById(R.id.btnToolBar).performClick();
        // The last save is still offline; the test only requires its progress to go away.
        Wait.until(() -> !Views.progressShowing());
    }
}
