package app.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.jalnoria.eber.driver.models.datamodels.AdminSettings;
import com.jalnoria.eber.driver.models.responsemodels.SettingsDetailsResponse;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

import app.util.AppConfig;
import app.util.AppPreferences;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import server.StandInServer;
import support.StandIn;
import support.Wait;

@RunWith(RobolectricTestRunner.class)
public class ProviderApiTest {

    private StandInServer server;

    @Before
    public void pointTheAppAtTheStandIn() throws Exception {
        StandIn.setUp();
        server = StandInServer.start();
        Context context = RuntimeEnvironment.getApplication();
        AppPreferences.getInstance(context).setBaseUrl(server.baseUrl());
        AppConfig.updateBaseUrl(context);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void settingsDetailBringsTheAdminSettings() throws Exception {
        JSONObject body = new JSONObject().put("token", "").put("app_version", "1.0")
                .put("device_type", "android");
        AtomicReference<Object> answer = new AtomicReference<>();
        ApiClient.getClient().create(ProviderApi.class).getSettingsDetail(ApiClient.toJsonBody(body))
                .enqueue(new Callback<SettingsDetailsResponse>() {
                    @Override
                    public void onResponse(Call<SettingsDetailsResponse> call,
                                           Response<SettingsDetailsResponse> response) {
                        answer.set(response.body());
                    }

                    @Override
                    public void onFailure(Call<SettingsDetailsResponse> call, Throwable t) {
                        answer.set(t);
                    }
                });
        Wait.until(() -> answer.get() != null);
        if (answer.get() instanceof Throwable) {
            throw new AssertionError((Throwable) answer.get());
        }

        AdminSettings settings = ((SettingsDetailsResponse) answer.get()).getAdminSettings();
        assertEquals("1.0", settings.getAndroidProviderAppVersionCode());
        assertFalse(settings.isAndroidProviderAppForceUpdate());
        assertTrue(settings.isSocialLoginEnabled());
        assertEquals(8, settings.getPhoneMinLength());
        assertEquals(12, settings.getPhoneMaxLength());
    }
}
