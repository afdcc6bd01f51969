package app.data;

import android.content.Context;

import com.google.gson.f_2;
import com.jigo.driver.R;

import ew.u_2;

import fw.a_2;

import gw.k_2;

import hr.c0_2;
import hr.x_2;
import hr.y_2;
import hr.z_2;

import java.io.File;
import java.util.concurrent.TimeUnit;

import app.util.AppConfig;
import app.util.AppLogger;

import org.json.JSONObject;

public class ApiClient {

    public static final String LOG_TAG = "a";
    private static final x_2 MEDIA_TYPE_MULTIPART = x_2.g("multipart/form-data");
    public static x_2 anyMediaType = x_2.g("placeholder/*");
    private static f_2 gson;
    private static u_2 client = null;

    /**
     * Built once and cached in the static field. Later calls return the same instance until
     * setBaseUrl replaces it.
     */
    public static u_2 getClient() {
        if (client == null) {
            // These timeout values (60, 50, 50 seconds) are repeated in buildClient, so change
            // both together.
            z_2 okHttpClient = new z_2().F()
                    .b(60, TimeUnit.SECONDS).K(50, TimeUnit.SECONDS)
                    .R(50, TimeUnit.SECONDS).a();
            client = new u_2.b_2().f(okHttpClient).a(k_2.f())
                    .a(a_2.f()).c(AppConfig.baseUrl).d();
        }
        return client;
    }

    public static f_2 getGson() {
        if (gson == null) {
            gson = new f_2();
        }

        return gson;
    }

    public static c0_2 toJsonBody(JSONObject jsonObject) {

        return c0_2.d(MEDIA_TYPE_MULTIPART, jsonObject.toString());
    }

    /**
     * The part's file name is always the app_name string, never the local file's name. A null
     * fileLocalUrl makes new File throw; that is logged and file is passed on as null.
     */
    public static y_2.c_2 createImagePart(Context activity, String fileLocalUrl, String paramName) {

        File file = null;

        try {
            file = new File(fileLocalUrl);
        } catch (NullPointerException e) {
            AppLogger.logError(LOG_TAG, e);
        }

        c0_2 fileBody = c0_2.c(anyMediaType, file);
        return y_2.c_2.b(paramName, activity.getResources().getString(R.string.app_name) +
                "", fileBody);
    }

    /**
     * String.valueOf turns a null argument into the text "null".
     */
    public static c0_2 toTextBody(Object object) {
        return c0_2.d(MEDIA_TYPE_MULTIPART, String.valueOf(object));
    }

    /**
     * Replaces the shared static client, so every later getClient caller uses this base URL.
     */
    public void setBaseUrl(String baseUrl) {
        client = buildClient(baseUrl);
    }

    public u_2 buildClient(String baseUrl) {
        z_2 okHttpClient = new z_2().F()
                .b(60, TimeUnit.SECONDS).K(50, TimeUnit.SECONDS)
                .R(50, TimeUnit.SECONDS).a();
        // Registers only a_2.f(), while getClient also registers k_2.f(), so a client built here
        // differs from the default one.
        return new u_2.b_2().f(okHttpClient).a(a_2.f())
                .c(baseUrl).d();
    }


}
