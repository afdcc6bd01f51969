/*
 * Builds and caches the Retrofit instance that the app's API interfaces are created from, and
 * wraps JSON, plain values and image files as OkHttp request bodies for them. getClient creates
 * the shared client from AppConfig.baseUrl on first use. setBaseUrl overwrites that same static
 * field, so every later getClient call, from anywhere, returns the replaced client.
 */
package app.data;

import android.content.Context;

import com.google.gson.Gson;
import com.jigo.driver.R;

import retrofit2.Retrofit;

import retrofit2.converter.gson.GsonConverterFactory;

import retrofit2.converter.scalars.ScalarsConverterFactory;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;

import java.io.File;
import java.util.concurrent.TimeUnit;

import app.util.AppConfig;
import app.util.AppLogger;

import org.json.JSONObject;

public class ApiClient {

    public static final String LOG_TAG = "a";
    private static final MediaType MEDIA_TYPE_MULTIPART = MediaType.parse("multipart/form-data");
    public static MediaType anyMediaType = MediaType.parse("placeholder/*");
    private static Gson gson;
    private static Retrofit client = null;

    /**
     * The connect timeout is 60 seconds and the read and write timeouts are 50. Scalars is
     * registered before Gson, and Retrofit tries converters in order, so String and primitive
     * types become plain text and all other types go to Gson.
     */
    public static Retrofit getClient() {
        if (client == null) {
            OkHttpClient okHttpClient = new OkHttpClient().newBuilder()
                    .connectTimeout(60, TimeUnit.SECONDS).readTimeout(50, TimeUnit.SECONDS)
                    .writeTimeout(50, TimeUnit.SECONDS).build();
            client = new Retrofit.Builder().client(okHttpClient).addConverterFactory(ScalarsConverterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create()).baseUrl(AppConfig.baseUrl).build();
        }
        return client;
    }

    public static Gson getGson() {
        if (gson == null) {
            gson = new Gson();
        }

        return gson;
    }

    public static RequestBody toJsonBody(JSONObject jsonObject) {

        return RequestBody.create(MEDIA_TYPE_MULTIPART, jsonObject.toString());
    }

    /**
     * The form field is paramName and the filename is the app_name string resource, so every
     * upload carries the same filename whatever the local file is called.
     */
    public static MultipartBody.Part createImagePart(Context activity, String fileLocalUrl, String paramName) {

        File file = null;

        try {
            file = new File(fileLocalUrl);
        } catch (NullPointerException e) {
            AppLogger.logError(LOG_TAG, e);
        }

        RequestBody fileBody = RequestBody.create(anyMediaType, file);
        return MultipartBody.Part.createFormData(paramName, activity.getResources().getString(R.string.app_name) +
                "", fileBody);
    }

    /**
     * String.valueOf sends 5 as "5" and null as "null".
     */
    public static RequestBody toTextBody(Object object) {
        return RequestBody.create(MEDIA_TYPE_MULTIPART, String.valueOf(object));
    }

    /**
     * baseUrl must end with "/". Otherwise Retrofit's builder throws IllegalArgumentException and
     * the old client stays in place.
     */
    public void setBaseUrl(String baseUrl) {
        client = buildClient(baseUrl);
    }

    public Retrofit buildClient(String baseUrl) {
        OkHttpClient okHttpClient = new OkHttpClient().newBuilder()
                .connectTimeout(60, TimeUnit.SECONDS).readTimeout(50, TimeUnit.SECONDS)
                .writeTimeout(50, TimeUnit.SECONDS).build();
        // Registers only the Gson factory, while getClient also registers the scalars one, so a client built here
        // differs from the default one.
        return new Retrofit.Builder().client(okHttpClient).addConverterFactory(GsonConverterFactory.create())
                .baseUrl(baseUrl).build();
    }


}
