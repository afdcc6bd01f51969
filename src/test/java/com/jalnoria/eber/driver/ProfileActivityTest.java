package com.jalnoria.eber.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.jalnoria.eber.driver.components.InputDialog;
import com.jalnoria.eber.driver.components.OtpVerifyDialog;
import com.jigo.driver.R;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


import app.data.ApiClient;
import app.data.DateFormats;
import app.data.ProviderApi;
import app.util.AppPreferences;
import server.StandInServer;
import support.StandIn;
import support.Views;
import support.Wait;

@RunWith(RobolectricTestRunner.class)
public class ProfileActivityTest {

    /**
     * Returned by StandIn.setUp; tests read its textMessages and providers to see what the screen
     * sent.
     */
    private StandInServer server;
    /**
     * The signed-in driver's record; assertions after a save expect it to carry the values the
     * screen sent.
     */
    private JsonObject driver;

    @Before
    public void setUp() throws Exception {
        server = StandIn.setUp();
        driver = StandIn.signIn("phone", "55501000");
        // Settings are fetched and stored before any screen opens, so the profile finds
        // DateFormats already filled.
        DateFormats.getInstance().saveSettings(ApiClient.getClient().create(ProviderApi.class)
                .getSettingsDetail(ApiClient.toJsonBody(new JSONObject())).execute().body());
    }

    private static ProfileActivity open() {
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        // Waiting for the progress indicator to go means the screen's initial load has ended
        // before a test reads or types into fields.
        Wait.until(() -> !Views.progressShowing());
        return profile;
    }

    private static ProfileActivity openEditing() {
        ProfileActivity profile = open();
        // The first tap on the toolbar icon switches to editing; a later tap on the same icon
        // saves.
        profile.findViewById(R.id.ivToolbarIcon).performClick();
        return profile;
    }

    private static EditText field(Activity activity, int id) {
        return activity.findViewById(id);
    }

    /** Taps the tick and answers the current-password prompt. */
    private static void saveWithPassword(ProfileActivity profile, String password) {
        profile.findViewById(R.id.ivToolbarIcon).performClick();
        answerPasswordPrompt(password);
    }

    private static void answerPasswordPrompt(String password) {
        // The prompt appears after the tick's handling, so this polls instead of reading the
        // latest dialog at once.
        Wait.until(() -> ShadowDialog.getLatestDialog() instanceof InputDialog);
        Dialog prompt = ShadowDialog.getLatestDialog();
        ((EditText) prompt.findViewById(R.id.etDialogInput)).setText(password);
        prompt.findViewById(R.id.btnDialogPositive).performClick();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void editedProfileIsSavedAfterTheCurrentPasswordAndShownOnReopening() {
        ProfileActivity profile = open();
        // Fields start read-only, which is why the icon must be tapped before typing.
        assertFalse(field(profile, R.id.etProfileFirstName).isEnabled());
        profile.findViewById(R.id.ivToolbarIcon).performClick();
        field(profile, R.id.etProfileFirstName).setText("Dina");
        field(profile, R.id.etProfileBio).setText("Night shifts");
        saveWithPassword(profile, "secret12");
        // The screen finishing is the sign the save was accepted.
        Wait.until(profile::isFinishing);
        assertEquals("Dina", driver.get("first_name").getAsString());
        assertEquals("Night shifts", driver.get("bio").getAsString());
        assertEquals("Dina", AppPreferences.getInstance(RuntimeEnvironment.getApplication()).getFirstName());
        // A freshly opened screen must show the saved name.
        assertEquals("Dina", text(open(), R.id.etProfileFirstName));
    }

    @Test
    public void changedPhoneIsVerifiedWithTheTextedCodeAfterAResend() {
        ProfileActivity profile = openEditing();
        // A different number makes the save open the OTP dialog before any password prompt.
        field(profile, R.id.etProfileContactNumber).setText("55502000");
        profile.findViewById(R.id.ivToolbarIcon).performClick();
        Wait.until(() -> ShadowDialog.getLatestDialog() instanceof OtpVerifyDialog);
        Dialog otp = ShadowDialog.getLatestDialog();
        // Messages are keyed by the number with a +1 prefix; the first code is kept so the resend
        // can be shown to change it.
        String first = server.textMessages.get("+155502000");
        otp.findViewById(R.id.btnOtpResend).performClick();
        Wait.until(() -> !first.equals(server.textMessages.get("+155502000")));
        // The resend's progress must clear before the code is typed, or the tap could land while
        // the request is open.
        Wait.until(() -> !Views.progressShowing());
        ((EditText) otp.findViewById(R.id.etSmsOtp)).setText(server.textMessages.get("+155502000"));
        otp.findViewById(R.id.btnOtpVerify).performClick();
        // A verified code still leads to the password prompt before the save goes out.
        answerPasswordPrompt("secret12");
        Wait.until(profile::isFinishing);
        assertEquals("55502000", driver.get("phone").getAsString());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void newPasswordAndCroppedPictureAreSavedAndThePictureShowsOnReopening() throws Exception {
        // Granting both permissions lets the picture tap go straight to the picker without a
        // permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        ProfileActivity profile = openEditing();
        profile.findViewById(R.id.btnChangePassword).performClick();
        // The button's label turning to Cancel shows the new-password field is open.
        assertEquals("Cancel", text(profile, R.id.btnChangePassword));
        field(profile, R.id.etNewPassword).setText("newsecret9");

        int colour = Color.rgb(200, 30, 160);
        Views.pickFromGallery(profile, profile.findViewById(R.id.ivProfileImage), Views.picture(colour));
        ShadowActivity shadow = shadowOf(profile);
        // Robolectric only records started activities, so the crop screen is built from the
        // recorded intent and its result handed back by hand.
        Intent crop = shadow.getNextStartedActivityForResult().intent;
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop).setup().get();
        shadow.receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        ImageView preview = profile.findViewById(R.id.ivProfileImage);
        // The preview is checked by colour because the cropped image is JPEG-encoded; near allows
        // for the shift.
        Wait.until(() -> near(centreColour(preview), colour));

        saveWithPassword(profile, "secret12");
        Wait.until(profile::isFinishing);
        assertEquals("newsecret9", driver.get("password").getAsString());
        // Reopening loads the picture anew, so the same colour there shows the upload was stored.
        ImageView reopened = open().findViewById(R.id.ivProfileImage);
        Wait.until(() -> near(centreColour(reopened), colour));
    }

    /** The same colour but for what JPEG compression shifts. */
    private static boolean near(int colour, int expected) {
        // Each channel must be within 7 of the expected one: for red 200, a value of 195 passes
        // and 192 fails.
        return Math.abs(Color.red(colour) - Color.red(expected)) < 8 && Math.abs(Color.green(colour) - Color.green(expected)) < 8
                && Math.abs(Color.blue(colour) - Color.blue(expected)) < 8;
    }

    private static int centreColour(ImageView view) {
        Drawable drawable = view.getDrawable();
        // Until a bitmap is shown, 0 is returned; its channels are all 0, so near fails for the
        // test colour and the wait keeps polling.
        if (!(drawable instanceof BitmapDrawable)) {
            return 0;
        }
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        // The middle pixel is read, e.g. (50, 40) in a 100x80 bitmap, away from edges the crop may
        // trim.
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    @Test
    public void countryCodePickerSearchesAndSetsTheCode() {
        ProfileActivity profile = openEditing();
        profile.findViewById(R.id.tvProfileCountryCode).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        RecyclerView list = picker.findViewById(R.id.rcvPicker);
        ((EditText) picker.findViewById(R.id.etPickerSearch)).setText("uni");
        // Both the adapter count and the laid-out children are awaited, since tapping a row needs
        // its view.
        Wait.until(() -> list.getAdapter().getItemCount() == 2 && list.getChildCount() == 2);
        Views.tapRow(list, 0);
        assertFalse(picker.isShowing());
        // The first of the two matches sets the code to +44.
        assertEquals("+44", text(profile, R.id.tvProfileCountryCode));
    }

    @Test
    public void deletedAccountEndsOnTheWelcomeScreenAndIsGoneFromTheServer() {
        ProfileActivity profile = open();
        profile.findViewById(R.id.tvDeleteAccount).performClick();
        // Deletion takes a confirmation and then the current password.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnDialogPositive).performClick();
        answerPasswordPrompt("secret12");
        Wait.until(() -> shadowOf(profile).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(),
                shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
        // The record must be gone both by id and by email lookup.
        assertNull(server.providers.get(driver.get("provider_id").getAsString()));
        assertNull(server.providers.find("email", driver.get("email").getAsString()));
        // Either a null or an empty token counts as signed out.
        assertTrue(AppPreferences.getInstance(RuntimeEnvironment.getApplication()).getSessionToken() == null
                || AppPreferences.getInstance(RuntimeEnvironment.getApplication()).getSessionToken().isEmpty());
    }

    @Test
    public void emptyFirstNameWrongCodeAndWrongPasswordEachShowTheirMessage() {
        ProfileActivity profile = openEditing();
        // A single space counts as no name: the field gets the error and no password prompt opens.
        field(profile, R.id.etProfileFirstName).setText(" ");
        profile.findViewById(R.id.ivToolbarIcon).performClick();
        assertEquals(profile.getString(R.string.msg_enter_name), field(profile, R.id.etProfileFirstName).getError());
        assertFalse(ShadowDialog.getLatestDialog() instanceof InputDialog);

        field(profile, R.id.etProfileFirstName).setText("Dana");
        field(profile, R.id.etProfileContactNumber).setText("55503000");
        profile.findViewById(R.id.ivToolbarIcon).performClick();
        Wait.until(() -> ShadowDialog.getLatestDialog() instanceof OtpVerifyDialog);
        Dialog otp = ShadowDialog.getLatestDialog();
        String code = server.textMessages.get("+155503000");
        ((EditText) otp.findViewById(R.id.etSmsOtp)).setText(code.equals("000000") ? "111111" : "000000");
        otp.findViewById(R.id.btnOtpVerify).performClick();
        assertEquals(profile.getString(R.string.msg_otp_wrong), ShadowToast.getTextOfLatestToast());
        // A wrong code shows a toast and leaves the dialog open for another try.
        assertTrue(otp.isShowing());

        ((EditText) otp.findViewById(R.id.etSmsOtp)).setText(code);
        otp.findViewById(R.id.btnOtpVerify).performClick();
        answerPasswordPrompt("not-my-password");
        // A wrong current password is answered with the 411 message, and the screen neither closes
        // nor stores the number.
        Wait.until(() -> profile.getString(R.string.error_code_411).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(profile.isFinishing());
        assertNotEquals("55503000", driver.get("phone").getAsString());
    }

    @Test
    public void withoutAnAnswerTheProgressGoesAndAFailedSaveSaysSo() throws Exception {
        // The server stops answering before the screen opens, so the initial load fails too.
        StandIn.goOffline();
        ProfileActivity profile = openEditing();
        saveWithPassword(profile, "secret12");
        // A failed save must report the failure and keep the screen open.
        Views.toldTheRequestFailed();
        assertFalse(profile.isFinishing());

        field(profile, R.id.etProfileContactNumber).setText("55504000");
        profile.findViewById(R.id.ivToolbarIcon).performClick();
        // Even offline, the phone-change path must not leave the progress indicator showing.
        Wait.until(() -> !Views.progressShowing());
    }
}
