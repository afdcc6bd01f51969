package app.util;

/**
 * Server bases that are not the API's own: the image base put in front of the relative image
 * paths the server returns, and the base of the Google web services. AppConfig.updateBaseUrl
 * reads both from AppPreferences.
 */
public class ApiConstants {

    public static String IMAGE_BASE_URL = AppConfig.baseUrl;
    public static String GOOGLE_API_URL = "https://maps.googleapis.com/maps/";
    /** The socket.io server (SocketManager); set from AppPreferences.getSocketUrl. */
    public static String SOCKET_URL = AppConfig.baseUrl;
}
