/*
 * Drives BankDetailActivity under Robolectric against the server returned by StandIn.setUp, whose
 * payments object carries payment_gateway_type and so decides which form the screen shows. Each
 * test opens a fresh screen with open(), which waits for the progress indicator to go. It fills
 * fields with type(), presses the toolbar icon with tick(), and answers the password dialog with
 * password(). Opening the screen again then shows what the server kept. setUp grants camera and
 * storage permissions and sets gateway 10 before signing in, and tearDown writes 10 back.
 */
package com.jalnoria.eber.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;
import com.jalnoria.eber.driver.components.InputDialog;
import com.jigo.driver.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;

import server.StandInServer;
import support.StandIn;
import support.Views;
import support.Wait;

@RunWith(RobolectricTestRunner.class)
public class BankDetailActivityTest {

    /**
     * Server whose data object holds the payments settings that gateway() edits; reopened screens
     * read saved bank details back from it.
     */
    private StandInServer server;
    private Context context;

    @Before
    public void setUp() throws Exception {
        server = StandIn.setUp();
        context = RuntimeEnvironment.getApplication();
        // Both permissions are granted before any screen opens, since the photo steps start camera
        // and gallery intents.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        // The gateway type is written before signing in, so each test starts on type 10 unless it
        // writes another before calling open().
        gateway(10);
        StandIn.signIn();
    }

    @After
    public void tearDown() {
        gateway(10);
    }

    @Test
    public void savedDetailsShowMaskedAndLockedInTheGatewaysLayout() {
        gateway(11);
        BankDetailActivity bank = open();
        // With gateway 11, every one of these rows is hidden and the routing field turns into a
        // plain-text field hinted "Bank code".
        for (int row : new int[]{R.id.llAcHolder, R.id.llPersonalId, R.id.llDob, R.id.rgGender, R.id.llStateCode,
                R.id.llPostalCode, R.id.cvUploadPhoto}) {
            assertEquals(View.GONE, bank.findViewById(row).getVisibility());
        }
        assertEquals("Bank code", ((TextInputLayout) bank.findViewById(R.id.tilRoutingNumber)).getHint().toString());
        // Masking with TYPE_MASK_CLASS compares only the input class bits, so any extra variation
        // or flags set on the field do not affect the check.
        assertEquals(InputType.TYPE_CLASS_TEXT, ((EditText) bank.findViewById(R.id.etRoutingNumber)).getInputType()
                & InputType.TYPE_MASK_CLASS);
        addAccountAndBankCode(bank);

        // A fresh screen reloads from the server. The saved account shows only its last four
        // digits behind eight asterisks ("0123456789" becomes "********6789"), and both fields are
        // disabled.
        bank = open();
        assertEquals("********6789", text(bank, R.id.etAccountNumber));
        assertEquals("058", text(bank, R.id.etRoutingNumber));
        assertFalse(bank.findViewById(R.id.etAccountNumber).isEnabled());
        assertFalse(bank.findViewById(R.id.etRoutingNumber).isEnabled());
    }

    @Test
    public void addChecksTheFormAndPhotosThenSendsItAfterThePassword() throws Exception {
        BankDetailActivity bank = open();
        // Gateway 10 shows the photo card, so this test covers the full form including the
        // documents.
        assertEquals(View.VISIBLE, bank.findViewById(R.id.cvUploadPhoto).getVisibility());
        type(bank, R.id.etAccountHolderName, "Dana Driver");
        type(bank, R.id.etAccountNumber, "12345678");
        // An 8-digit account number is refused with a toast before any password dialog appears.
        tick(bank);
        assertEquals(context.getString(R.string.msg_plz_valid_account_number), ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog() instanceof InputDialog);

        type(bank, R.id.etAccountNumber, "123456789012");
        type(bank, R.id.etRoutingNumber, "123456789");
        type(bank, R.id.etPersonalIdNumber, "1234");
        pickDate(bank, 1990, 2, 5);
        type(bank, R.id.etAddress, "1 Main Street");
        type(bank, R.id.etStateCode, "CA");
        type(bank, R.id.etPostalCode, "94105");
        attachPhoto(bank, R.id.tvFrontDoc);
        attachPhoto(bank, R.id.tvBackDoc);
        // With only the front and back photos attached, tick() is still refused and asks for the
        // additional photo, so all three photos are required.
        tick(bank);
        assertEquals(context.getString(R.string.text_upload_photo_additional), ShadowToast.getTextOfLatestToast());
        attachPhoto(bank, R.id.tvExtraDoc);
        tick(bank);
        // A wrong password gives the error_code_411 toast and no save, so tick() must be pressed
        // again to get a new password dialog.
        password("wrong-one");
        assertEquals(context.getString(R.string.error_code_411), ShadowToast.getTextOfLatestToast());
        tick(bank);
        password("secret12");
        assertEquals("Your bank details were saved.", ShadowToast.getTextOfLatestToast());
        assertTrue(bank.isFinishing());
        // open() starts a new screen whose load shows the just-saved twelve-digit number masked
        // down to its last four digits.
        assertEquals("********9012", text(open(), R.id.etAccountNumber));
    }

    @Test
    public void deleteAsksThePasswordAndReturnsTheFormToAddMode() {
        // On a saved account the toolbar icon deletes instead of adding. After the password, the
        // same screen clears and re-enables the account field, and a fresh load finds no account.
        gateway(11);
        addAccountAndBankCode(open());
        BankDetailActivity bank = open();
        tick(bank);
        password("secret12");
        assertEquals("", text(bank, R.id.etAccountNumber));
        assertTrue(bank.findViewById(R.id.etAccountNumber).isEnabled());
        assertEquals("", text(open(), R.id.etAccountNumber));
    }

    @Test
    public void aSocialAccountOnGateway12AddsWithoutAPassword() {
        // A google sign-in with a social_unique_id, on gateway 12, saves without a password
        // dialog. Wait.until is needed because the screen finishes only after the request answers.
        StandIn.signIn("login_by", "google", "social_unique_id", "g-4711");
        gateway(12);
        BankDetailActivity bank = open();
        type(bank, R.id.etAccountNumber, "0123456789");
        type(bank, R.id.etRoutingNumber, "058");
        tick(bank);
        Wait.until(bank::isFinishing);
        assertEquals("Your bank details were saved.", ShadowToast.getTextOfLatestToast());
        assertEquals("********6789", text(open(), R.id.etAccountNumber));
    }

    @Test
    public void withoutAnAnswerAddDeleteAndLoadEachLetTheProgressGoAndSaySo() throws Exception {
        gateway(11);
        BankDetailActivity adding = open();
        type(adding, R.id.etAccountNumber, "0123456789");
        type(adding, R.id.etRoutingNumber, "058");
        addAccountAndBankCode(open());
        BankDetailActivity saved = open();
        // adding was filled in before the other screen saved, so it still holds the add form while
        // saved holds the delete form. After goOffline, the add, the delete and a third load each
        // fail and tell so.
        StandIn.goOffline();
        tick(adding);
        password("secret12");
        Views.toldTheRequestFailed();
        // A failed add keeps the screen open.
        assertFalse(adding.isFinishing());
        tick(saved);
        password("secret12");
        Views.toldTheRequestFailed();
        // open() still returns here, because it only waits for the progress to stop, which also
        // happens when the load fails.
        open();
        Views.toldTheRequestFailed();
    }

    @Test
    public void dateOfBirthIsPickedAtLeast13YearsBackAndPhotosComeFromCameraOrGallery() throws Exception {
        BankDetailActivity bank = open();
        bank.findViewById(R.id.tvDob).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar latest = Calendar.getInstance();
        latest.setTimeInMillis(picker.getDatePicker().getMaxDate());
        // The picker's latest allowed date lies thirteen years before the current year.
        assertEquals(Calendar.getInstance().get(Calendar.YEAR) - 13, latest.get(Calendar.YEAR));
        picker.updateDate(1990, 2, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the date callback before the text is read.
        shadowOf(Looper.getMainLooper()).idle();
        // updateDate takes a zero-based month, so month 2 with day 5 shows as day-month-year with
        // month 3.
        assertEquals("5-3-1990", text(bank, R.id.tvDob));

        // External storage is reported as mounted before the camera path is taken.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        bank.findViewById(R.id.tvFrontDoc).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(context.getString(R.string.text_upload_photo_id_front), text(dialog, R.id.tvDocumentTitle));
        // Submitting without an image gives the msg_add_document_image toast and leaves the dialog
        // open.
        dialog.findViewById(R.id.btnDialogDocumentSubmit).performClick();
        assertEquals(context.getString(R.string.msg_add_document_image), ShadowToast.getTextOfLatestToast());
        dialog.findViewById(R.id.ivDocumentImage).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnCamera).performClick();
        Intent capture = shadowOf(bank).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The capture intent names an output Uri. The test writes three bytes to the file of that
        // name in the app's pictures folder, standing for what the camera would have produced.
        Files.write(new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES),
                output.getLastPathSegment()).toPath(), new byte[]{1, 2, 3});
        shadowOf(bank).receiveResult(capture, Activity.RESULT_OK, null);
        // The image view's tag holds the path of the captured photo; a length of 3 shows the
        // written bytes were picked up.
        String preview = (String) dialog.findViewById(R.id.ivDocumentImage).getTag();
        assertEquals(3, new File(preview).length());
        dialog.findViewById(R.id.btnDialogDocumentSubmit).performClick();
        assertFalse(dialog.isShowing());
        // After submitting, the document's row shows the view text. Tapping it reopens the dialog
        // with the same path in the tag.
        assertEquals(context.getString(R.string.text_view), text(bank, R.id.tvFrontDocView));

        bank.findViewById(R.id.tvFrontDocView).performClick();
        assertEquals(preview, ShadowDialog.getLatestDialog().findViewById(R.id.ivDocumentImage).getTag());
        ShadowDialog.getLatestDialog().findViewById(R.id.btnDialogDocumentCancel).performClick();
        attachPhoto(bank, R.id.tvBackDoc);
        assertEquals(context.getString(R.string.text_view), text(bank, R.id.tvBackDocView));
    }

    /**
     * Writes payment_gateway_type into the server's payments object; only screens opened after the
     * call are checked against it.
     */
    private void gateway(int type) {
        server.data.getAsJsonObject("payments").addProperty("payment_gateway_type", type);
    }

    /**
     * Builds and sets up a new activity, then waits until Views reports no progress, meaning the
     * initial load has answered or failed.
     */
    private BankDetailActivity open() {
        BankDetailActivity bank = Robolectric.buildActivity(BankDetailActivity.class,
                new Intent(context, BankDetailActivity.class)).setup().get();
        Wait.until(() -> !Views.progressShowing());
        return bank;
    }

    private static String text(Object parent, int id) {
        // Looks the view up in an activity or a dialog; any other parent fails the cast to Dialog.
        View view = parent instanceof Activity ? ((Activity) parent).findViewById(id) : ((Dialog) parent).findViewById(id);
        return ((TextView) view).getText().toString();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** The toolbar's tick (add) or cross (delete). */
    private static void tick(BankDetailActivity bank) {
        bank.findViewById(R.id.ivToolbarIcon).performClick();
    }

    /**
     * Expects the latest dialog to be the InputDialog, fills etDialogInput, confirms, and waits
     * for the progress to end; if no such dialog is showing, the assertion fails.
     */
    private static void password(String password) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof InputDialog);
        ((EditText) dialog.findViewById(R.id.etDialogInput)).setText(password);
        dialog.findViewById(R.id.btnDialogPositive).performClick();
        Wait.until(() -> !Views.progressShowing());
    }

    /**
     * Saves a ten-digit account and the bank code behind the password and checks that the screen
     * finished. Every caller sets gateway 11 first, where these two fields are enough.
     */
    private static void addAccountAndBankCode(BankDetailActivity bank) {
        type(bank, R.id.etAccountNumber, "0123456789");
        type(bank, R.id.etRoutingNumber, "058");
        tick(bank);
        password("secret12");
        assertTrue(bank.isFinishing());
    }

    /**
     * Same steps as the date part of the date test; idling the looper makes the picked date land
     * before the next field is typed.
     */
    private static void pickDate(BankDetailActivity bank, int year, int month, int day) {
        bank.findViewById(R.id.tvDob).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A photo picked from the gallery into the document's dialog, then submitted. */
    private static void attachPhoto(BankDetailActivity bank, int button) throws Exception {
        bank.findViewById(button).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.ivDocumentImage).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnGallery).performClick();
        Intent pick = shadowOf(bank).getNextStartedActivityForResult().intent;
        // The gallery result carries a file Uri to a temporary three-byte file; submitting then
        // attaches that photo to the document.
        File photo = File.createTempFile("photo", ".jpg");
        Files.write(photo.toPath(), new byte[]{4, 5, 6});
        shadowOf(bank).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        dialog.findViewById(R.id.btnDialogDocumentSubmit).performClick();
    }
}
