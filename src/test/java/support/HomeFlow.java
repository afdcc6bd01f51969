package support;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;

import androidx.fragment.app.FragmentManager;

import com.google.gson.JsonParser;
import com.jalnoria.eber.driver.EberUpdateService;
import com.jalnoria.eber.driver.MainDrawerActivity;
import com.jigo.driver.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import app.util.AppPreferences;
import app.util.SocketManager;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * The start command's home flow (-Dstart.flow=home), whose steps the home tests share: a driver
 * signed in with the location granted goes online on the home map, the service started for it
 * connects its socket, and a rider's app files a trip request through the stand-in; the request
 * opens the home again, which opens the trip screen.
 */
public final class HomeFlow {

    private HomeFlow() {
    }

    /** A signed-in driver whose device knows its position and grants it; returns the driver's id. */
    public static String signIn() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(22.29);
        here.setLongitude(70.81);
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .simulateLocation(here);
        return StandIn.signIn().get("provider_id").getAsString();
    }

    /** The wall-clock time when the device's clock (SystemClock, moved on by idling) was at 0. */
    private static final long CLOCK_START = System.currentTimeMillis();

    /** The device reports this position, a precise fix taken now by the device's clock. */
    public static void moveTo(double[] point) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(point[0]);
        location.setLongitude(point[1]);
        location.setAccuracy(5);
        location.setTime(CLOCK_START + SystemClock.elapsedRealtime());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).simulateLocation(location);
    }

    /** On the home: goes online and files a trip request; on the home it reopens, waits for the trip. */
    static void act(Activity activity) throws Exception {
        if (!(activity instanceof MainDrawerActivity)) {
            return;
        }
        FragmentManager fragments = ((MainDrawerActivity) activity).getSupportFragmentManager();
        AppPreferences preferences = AppPreferences.getInstance(activity);
        if (preferences.getIsProviderOnline() == 1) {
            Wait.until(() -> fragments.findFragmentByTag("trip_fragment") != null);
            return;
        }
        Wait.until(() -> fragments.findFragmentByTag("MapFragmentDriver") != null);
        activity.findViewById(R.id.btnGoOnline).performClick();
        Wait.until(() -> preferences.getIsProviderOnline() == 1);
        startService(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        fileTripRequest(preferences.getProviderId());
    }

    /** Runs the service as the system would for this start intent, until its socket is connected. */
    public static void startService(Intent start) {
        Robolectric.buildService(EberUpdateService.class, start).create().startCommand(0, 1);
        Wait.until(() -> SocketManager.getInstance().isConnected());
    }

    /** A rider's app asks the stand-in for this driver, from pickup to destination; the trip id. */
    public static String fileTripRequest(String providerId) throws Exception {
        String body = "{\"provider_id\": \"" + providerId + "\", \"payment_mode\": 1,"
                + " \"user\": {\"first_name\": \"Rita\", \"last_name\": \"Rider\", \"phone\": \"5550111\", \"rate\": 4.5},"
                + " \"source_location\": [22.30, 70.80], \"source_address\": \"Station Road\","
                + " \"destination_location\": [22.32, 70.78], \"destination_address\": \"Airport\"}";
        Context context = RuntimeEnvironment.getApplication();
        Request request = new Request.Builder().url(AppPreferences.getInstance(context).getBaseUrl() + "createtrip")
                .post(RequestBody.create(MediaType.get("application/json"), body)).build();
        return JsonParser.parseString(new OkHttpClient().newCall(request).execute().body().string())
                .getAsJsonObject().get("trip_id").getAsString();
    }
}
