package app.util;

import java.net.URISyntaxException;

import io.socket.client.IO;
import io.socket.client.Socket;

/**
 * The app's one socket.io connection to the server (ApiConstants.SOCKET_URL). Screens and
 * EberUpdateService subscribe on getSocket(); connect() and disconnect() may be called often.
 */
public class SocketManager {

    private static SocketManager instance;
    private final String url;
    private final Socket socket;

    private SocketManager(String url) throws URISyntaxException {
        this.url = url;
        IO.Options options = new IO.Options();
        options.reconnection = true;
        socket = IO.socket(url, options);
    }

    /** The connection to the current socket address (a new one when the address changed). */
    public static synchronized SocketManager getInstance() {
        if (instance == null || !instance.url.equals(ApiConstants.SOCKET_URL)) {
            if (instance != null) {
                instance.socket.disconnect();
            }
            try {
                instance = new SocketManager(ApiConstants.SOCKET_URL);
            } catch (URISyntaxException e) {
                AppLogger.logError("SocketManager", e);
                instance = null;
            }
        }
        return instance;
    }

    public Socket getSocket() {
        return socket;
    }

    public boolean isConnected() {
        return socket.connected();
    }

    public void connect() {
        if (!socket.connected()) {
            socket.connect();
        }
    }

    public void disconnect() {
        socket.disconnect();
    }
}
