package support;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;

import org.robolectric.RuntimeEnvironment;

import com.google.gson.JsonObject;
import com.jalnoria.eber.driver.models.responsemodels.ProviderDataResponse;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;

import app.data.ApiClient;
import app.data.DateFormats;
import app.util.AppConfig;
import app.util.AppPreferences;
import app.util.NetworkMonitor;
import availability.ServiceAvailability;
import server.Providers;
import server.StandInServer;

/**
 * The device as runs and tests give it to the app: the server stand-in (started once), its
 * address stored as the app's server settings, Play services installed, and the network up.
 */
public final class StandIn {

    private static StandInServer server;

    private StandIn() {
    }

    /**
     * Starts the stand-in once and points the app at it; installs Play services. The network
     * monitor starts afresh, as in a new process: offline until the device reports a network.
     */
    public static StandInServer setUp() throws Exception {
        answerOnMainThread();
        if (server == null) {
            server = StandInServer.start();
        }
        Context context = RuntimeEnvironment.getApplication();
        AppPreferences preferences = AppPreferences.getInstance(context);
        preferences.setBaseUrl(server.baseUrl());
        preferences.setImageBaseUrl(server.baseUrl());
        preferences.setGoogleApiUrl(server.baseUrl());
        preferences.setSocketUrl(server.sockets.url());
        AppConfig.updateBaseUrl(context);
        installPlayServices(context);
        for (String name : new String[]{"connectivityManager", "connected", "listener"}) {
            Field field = NetworkMonitor.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(NetworkMonitor.getInstance(), field.getType() == boolean.class ? false : null);
        }
        return server;
    }

    /**
     * A driver registered on the stand-in (manual login, password secret12, referral done,
     * documents uploaded, the given fields on top), not signed in on the device.
     */
    public static JsonObject registered(String... fieldsAndValues) {
        JsonObject provider = new JsonObject();
        provider.addProperty("first_name", "Dana");
        provider.addProperty("last_name", "Driver");
        provider.addProperty("email", "dana" + System.nanoTime() + "@example.com");
        provider.addProperty("password", "secret12");
        provider.addProperty("phone", "5550100");
        provider.addProperty("country_phone_code", "+1");
        provider.addProperty("login_by", "manual");
        provider.addProperty("wallet_currency_code", "USD");
        provider.addProperty("referral_status", 1);
        provider.addProperty("document_status", 1);
        for (int i = 0; i + 1 < fieldsAndValues.length; i += 2) {
            provider.addProperty(fieldsAndValues[i], fieldsAndValues[i + 1]);
        }
        return server.providers.add(provider);
    }

    /** A driver registered on the stand-in whose session the app holds, as after a sign-in. */
    public static JsonObject signIn(String... fieldsAndValues) {
        JsonObject provider = registered(fieldsAndValues);
        DateFormats.getInstance().init(RuntimeEnvironment.getApplication());
        DateFormats.getInstance().saveProviderData(ApiClient.getGson()
                .fromJson(Providers.answer(provider), ProviderDataResponse.class), true);
        return provider;
    }

    /**
     * On a device Retrofit sees the Dalvik VM and hands answers to the main thread; under the JVM
     * it would call back on OkHttp's threads. Its platform is chosen once, as on a device.
     */
    private static void answerOnMainThread() throws ClassNotFoundException {
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        try {
            Class.forName("retrofit2.Platform", true, StandIn.class.getClassLoader());
        } finally {
            System.setProperty("java.vm.name", vm);
        }
    }

    /** The app's requests get no answer, as with no network: its server address refuses connections. */
    public static void goOffline() throws IOException {
        int closed;
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closed = socket.getLocalPort();
        }
        new ApiClient().setBaseUrl("http://127.0.0.1:" + closed + "/");
    }

    public static void installPlayServices(Context context) {
        PackageInfo info = new PackageInfo();
        info.packageName = ServiceAvailability.PACKAGE;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = ServiceAvailability.PACKAGE;
        shadowOf(context.getPackageManager()).installPackage(info);
    }

    /** The device reports its default network up (or lost) to the callbacks registered for it. */
    public static void connectNetwork(boolean up) {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        for (ConnectivityManager.NetworkCallback callback : shadowOf(manager).getNetworkCallbacks()) {
            if (up) {
                callback.onAvailable(manager.getActiveNetwork());
            } else {
                callback.onLost(manager.getActiveNetwork());
            }
        }
    }
}
