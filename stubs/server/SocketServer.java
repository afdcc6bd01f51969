/*
 * Part of the backend stand-in (see StandInServer): its socket.io side (netty-socketio) on
 * 127.0.0.1 and a free port. It keeps each driver's last position sent by "update_location" (and
 * extends the driven path of the driver's started trip) and pushes events on a channel: the event "'<id>'" (a provider's or a trip's id, quoted as the app
 * listens for it) with a JSON payload. A trip's channel hears {"is_trip_updated": true} after each
 * status step (TripRoutes) and each point added to its driven path.
 */
package server;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOServer;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.Map;

public final class SocketServer {

    private static final Gson GSON = new Gson();
    private final SocketIOServer io;

    SocketServer(StandInServer server) throws IOException {
        Configuration config = new Configuration();
        config.setHostname("127.0.0.1");
        try (ServerSocket free = new ServerSocket(0)) {
            config.setPort(free.getLocalPort());
        }
        io = new SocketIOServer(config);
        io.addEventListener("update_location", Map.class, (client, data, ack) -> {
            JsonObject fix = GSON.toJsonTree(data).getAsJsonObject();
            JsonObject provider = server.providers.get(fix.has("provider_id") ? fix.get("provider_id").getAsString() : null);
            if (provider == null || !provider.get("token").equals(fix.get("token"))) {
                return;
            }
            JsonArray position = new JsonArray();
            position.add(fix.get("latitude"));
            position.add(fix.get("longitude"));
            provider.add("provider_location", position);
            provider.add("bearing", fix.get("bearing"));
            JsonObject trip = fix.has("trip_id") ? server.trips.get(fix.get("trip_id").getAsString()) : null;
            if (trip == null || !provider.get("provider_id").equals(trip.get("provider_id"))) {
                return;
            }
            synchronized (trip) {
                trip.add("provider_location", position.deepCopy());
                // A started trip (status 6) records the driven path (TripRoutes).
                if (trip.has("triplocation") && trip.get("is_provider_status").getAsInt() == 6) {
                    trip.getAsJsonObject("triplocation").getAsJsonArray("startTripToEndTripLocations").add(position.deepCopy());
                    tripUpdated(fix.get("trip_id").getAsString());
                }
            }
        });
        io.start();
    }

    /** The address the app stores as its socket URL (AppPreferences.setSocketUrl). */
    public String url() {
        return "http://127.0.0.1:" + io.getConfiguration().getPort() + "/";
    }

    /** Sends the event "'<channel>'" with this payload to every connected app. */
    public void push(String channel, JsonObject payload) {
        io.getBroadcastOperations().sendEvent("'" + channel + "'", GSON.fromJson(payload, Map.class));
    }

    /** Tells the app on the trip's channel that the trip changed: {"is_trip_updated": true}. */
    void tripUpdated(String tripId) {
        JsonObject payload = new JsonObject();
        payload.addProperty("is_trip_updated", true);
        push(tripId, payload);
    }

    void stop() {
        io.stop();
    }
}
