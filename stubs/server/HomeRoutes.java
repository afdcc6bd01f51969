/*
 * Part of the backend stand-in (see StandInServer): the home screen's routes (going online and
 * offline, the trip request waiting for a driver, the heat map of trip starts) and the route a
 * rider's app would call to ask a driver for a trip, which pushes the request over the socket.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.UUID;

final class HomeRoutes {

    static final DateTimeFormatter SERVER_TIME =
            DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);

    private HomeRoutes() {
    }

    static void register(StandInServer server) {
        server.route("togglestate", request -> {
            JsonObject provider = server.providers.signedIn(request);
            if (provider == null) {
                return StandInServer.error(451);
            }
            provider.addProperty("is_provider_online", "1".equals(request.get("is_provider_online")) ? 1 : 0);
            return StandInServer.ok();
        });
        server.route("gettrips", request -> {
            JsonObject provider = server.providers.signedIn(request);
            if (provider == null) {
                return StandInServer.error(451);
            }
            JsonObject answer = StandInServer.ok();
            answer.addProperty("trip_id", "");
            for (JsonObject trip : server.trips.values()) {
                int left = secondsLeft(server, trip);
                if (provider.get("provider_id").equals(trip.get("provider_id")) && left > 0) {
                    answer.addProperty("trip_id", trip.get("id").getAsString());
                    answer.addProperty("time_left", left);
                }
            }
            return answer;
        });
        server.route("provider_heat_map", request -> {
            if (server.providers.signedIn(request) == null) {
                return StandInServer.error(451);
            }
            JsonArray points = new JsonArray();
            for (JsonObject trip : server.trips.values()) {
                if (trip.has("source_location")) {
                    points.add(trip.get("source_location"));
                }
            }
            JsonObject answer = StandInServer.ok();
            answer.add("heat_map", points);
            return answer;
        });
        // A rider asks an online driver for a trip: {provider_id, user {first_name, ...},
        // source_location [lat, lng], source_address, destination_location, destination_address,
        // payment_mode}; the fare context is data.json's first city type.
        server.route("createtrip", request -> {
            JsonObject provider = server.providers.get(request.get("provider_id"));
            if (provider == null || number(provider, "is_provider_online") != 1) {
                return StandInServer.error(404);
            }
            JsonObject settings = server.data.getAsJsonObject("trip_request");
            JsonObject trip = new JsonObject();
            trip.addProperty("id", UUID.randomUUID().toString().replace("-", "").substring(0, 24));
            trip.addProperty("unique_id", server.trips.size() + 1);
            trip.addProperty("provider_id", request.get("provider_id"));
            trip.addProperty("is_provider_accepted", 0);
            trip.addProperty("is_provider_status", 0);
            trip.addProperty("payment_mode", number(request.json, "payment_mode"));
            trip.addProperty("unit", settings.get("unit").getAsInt());
            trip.addProperty("user_create_time", SERVER_TIME.format(Instant.now()));
            trip.addProperty("source_address", request.get("source_address"));
            trip.addProperty("destination_address", request.json.has("destination_address") ? request.get("destination_address") : "");
            trip.add("destination_location", request.json.has("destination_location")
                    ? request.json.get("destination_location") : new JsonArray());
            trip.add("source_location", request.json.get("source_location"));
            trip.add("user", request.json.get("user"));
            trip.add("trip_service", server.data.getAsJsonArray("city_types").get(0).deepCopy());
            server.trips.put(trip.get("id").getAsString(), trip);
            JsonObject push = new JsonObject();
            push.addProperty("action", "eber.provider.PROVIDER_HAVE_NEW_TRIP");
            push.addProperty("trip_id", trip.get("id").getAsString());
            server.sockets.push(request.get("provider_id"), push);
            JsonObject answer = StandInServer.ok();
            answer.addProperty("trip_id", trip.get("id").getAsString());
            return answer;
        });
    }

    /** The seconds the driver has left to answer a request; 0 once answered or expired. */
    static int secondsLeft(StandInServer server, JsonObject trip) {
        if (!trip.has("user_create_time") || number(trip, "is_provider_accepted") != 0
                || number(trip, "is_trip_cancelled") != 0) {
            return 0;
        }
        long asked = Instant.parse(trip.get("user_create_time").getAsString()).getEpochSecond();
        long limit = server.data.getAsJsonObject("trip_request").get("time_left_to_responds_trip").getAsLong();
        return (int) Math.max(0, asked + limit - Instant.now().getEpochSecond());
    }

    private static int number(JsonObject json, String key) {
        return json.has(key) && !json.get(key).isJsonNull() ? json.get(key).getAsInt() : 0;
    }
}
