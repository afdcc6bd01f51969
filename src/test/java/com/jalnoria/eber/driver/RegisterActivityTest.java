package com.jalnoria.eber.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.google.gson.JsonObject;
import com.jigo.driver.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.io.File;
import java.nio.file.Files;

import app.util.AppPreferences;
import server.StandInServer;
import support.StandIn;
import support.Views;
import support.Wait;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

    private static void type(Activity screen, int field, String text) {
        ((EditText) screen.findViewById(field)).setText(text);
    }

    @Test
    public void aNewDriverRegistersWithPictureCountryAndCityThenTheReferralFollows() throws Exception {
        StandInServer server = StandIn.setUp();
        Context context = RuntimeEnvironment.getApplication();
        ShadowApplication application = shadowOf(RuntimeEnvironment.getApplication());
        // Phone numbers must have 8 to 12 digits, which is why 98765 fails and 98765432 passes.
        AppPreferences.getInstance(context).setReferralEnabled(true);
        AppPreferences.getInstance(context).setPhoneMinLength(8);
        AppPreferences.getInstance(context).setPhoneMaxLength(12);
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // An empty form fails on the first name first.
        register.findViewById(R.id.btnRegister).performClick();
        assertEquals(context.getString(R.string.msg_enter_name),
                ((EditText) register.findViewById(R.id.etFirstName)).getError().toString());

        // Tapping the picture starts a picker; its recorded intent is answered with a temp file's
        // URI, whose four bytes only need to exist.
        register.findViewById(R.id.ivProfilePicture).performClick();
        File picture = File.createTempFile("face", ".jpg");
        Files.write(picture.toPath(), new byte[]{1, 2, 3, 4});
        shadowOf(register).receiveResult(application.getNextStartedActivity(), Activity.RESULT_OK,
                new android.content.Intent().setData(Uri.fromFile(picture)));
        String email = "rita" + System.nanoTime() + "@example.com";
        type(register, R.id.etFirstName, "Rita");
        type(register, R.id.etLastName, "Rider");
        type(register, R.id.etRegisterEmail, email);
        type(register, R.id.etRegisterPassword, "secret12");
        // The first country row sets the code to +91, and the second city row is Pune.
        Views.pick(register, R.id.tvCountry, 0);
        assertEquals("+91", ((TextView) register.findViewById(R.id.tvCountryCode)).getText().toString());
        Views.pick(register, R.id.tvCity, 1);
        assertEquals("Pune", ((TextView) register.findViewById(R.id.tvCity)).getText().toString());
        type(register, R.id.etContactNumber, "98765");
        register.findViewById(R.id.btnRegister).performClick();
        assertEquals(context.getString(R.string.msg_enter_valid_number),
                ((EditText) register.findViewById(R.id.etContactNumber)).getError().toString());

        type(register, R.id.etContactNumber, "98765432");
        register.findViewById(R.id.btnRegister).performClick();
        Wait.until(() -> application.peekNextStartedActivity() != null);
        assertEquals(RefferralApplyActivity.class.getName(),
                application.getNextStartedActivity().getComponent().getClassName());
        // The server record is found by the unique email and holds the picked country, its
        // currency, the picture and a referral status of 0.
        JsonObject driver = server.providers.find("email", email);
        assertEquals("India", driver.get("country").getAsString());
        assertEquals("INR", driver.get("wallet_currency_code").getAsString());
        assertEquals(0, driver.get("referral_status").getAsInt());
        assertTrue(driver.has("picture"));
        // The stored provider id matching the record shows the new driver is signed in.
        assertEquals(driver.get("provider_id").getAsString(), AppPreferences.getInstance(context).getProviderId());
    }

    /** In touch mode, as after a finger's taps, the picker fields show their messages as the typed fields do, until picked. */
    @Test
    public void aMissingCountryOrCityShowsItsMessageUntilOneIsPicked() throws Exception {
        StandIn.setUp();
        Context context = RuntimeEnvironment.getApplication();
        // Touch mode is set before the screen is built.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(register, R.id.etFirstName, "Rita");
        type(register, R.id.etLastName, "Rider");
        type(register, R.id.etRegisterEmail, "rita" + System.nanoTime() + "@example.com");
        type(register, R.id.etRegisterPassword, "secret12");
        TextView country = register.findViewById(R.id.tvCountry);
        TextView city = register.findViewById(R.id.tvCity);
        register.findViewById(R.id.btnRegister).performClick();
        assertEquals(context.getString(R.string.msg_select_country), country.getError().toString());
        // The country field takes focus along with its error.
        assertTrue(country.isFocused());
        Views.pick(register, R.id.tvCountry, 0);
        assertNull(country.getError());

        // Once a country is picked, the next submit fails on the city instead.
        register.findViewById(R.id.btnRegister).performClick();
        assertEquals(context.getString(R.string.msg_select_city), city.getError().toString());
        Views.pick(register, R.id.tvCity, 1);
        assertNull(city.getError());
    }
}
