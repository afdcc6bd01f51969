/*
 * Reloads the service URLs from AppPreferences into shared static state: baseUrl here, the base
 * URL of a new ApiClient, and the image, Google API and socket URLs in ApiConstants. Call
 * updateBaseUrl after those preferences change so later requests use the new values.
 */
package app.util;

import android.content.Context;

import app.data.ApiClient;

public class AppConfig {

    public static String baseUrl = "https://service.example/";

    public static void updateBaseUrl(Context context) {
        // get base url from preferences
        baseUrl = AppPreferences.getInstance(context).getBaseUrl();
        // update baseUrl in app.data.ApiClient;
        new ApiClient().setBaseUrl(baseUrl);
        ApiConstants.IMAGE_BASE_URL = AppPreferences.getInstance(context).getImageBaseUrl();
        ApiConstants.GOOGLE_API_URL = AppPreferences.getInstance(context).getGoogleApiUrl();
        ApiConstants.SOCKET_URL = AppPreferences.getInstance(context).getSocketUrl();
    }
}
