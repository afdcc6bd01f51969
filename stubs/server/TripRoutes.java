/*
 * Part of the backend stand-in (see StandInServer): a running trip in server.trips (its keys are
 * the serialized names of the app's models.datamodels.Trip) through the driver's answer, the status
 * steps, completion with its fare computed from the sent waypoints and the trip's city type prices,
 * the invoice and the cancel (HistoryRoutes takes the rating); the stored route paths; and Google's
 * geocode, directions and distance matrix services, computed from the coordinates (straight lines)
 * and data.json's "places". The driven path is the trip's triplocation.startTripToEndTripLocations:
 * settripstatus 6 starts it at the driver's point, points added while the trip runs (the socket's
 * update_location) extend it, and its length is the running total_distance.
 */
package server;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.maps.android.PolyUtil;

import java.util.Arrays;

final class TripRoutes {

    /** The trip is gone, cancelled or not the caller's. */
    static final int TRIP_CANCELLED = 807;
    /** The trip is not at the step the call needs. */
    static final int WRONG_STEP = 812;
    private static final double SPEED_METRES_PER_SECOND = 40 / 3.6;

    private TripRoutes() {
    }

    /** A route that acts on the signed-in caller's trip (trip_id); others get 451 or 807. */
    private interface TripRoute {
        Object handle(StandInServer.Request request, JsonObject trip) throws Exception;
    }

    private static void tripRoute(StandInServer server, String path, TripRoute route) {
        server.route(path, request -> {
            JsonObject provider = server.providers.signedIn(request);
            if (provider == null) {
                return StandInServer.error(451);
            }
            JsonObject trip = request.get("trip_id") == null ? null : server.trips.get(request.get("trip_id"));
            if (trip == null || !provider.get("provider_id").equals(trip.get("provider_id"))) {
                return StandInServer.error(TRIP_CANCELLED);
            }
            synchronized (trip) {
                return route.handle(request, trip);
            }
        });
    }

    static void register(StandInServer server) {
        tripRoute(server, "providergettripstatus", (request, trip) -> {
            JsonObject answer = withTrip(trip);
            JsonObject service = trip.getAsJsonObject("trip_service");
            answer.add("trip_service", service);
            answer.add("user", trip.get("user"));
            answer.addProperty("price_for_waiting_time", number(service, "price_for_waiting_time"));
            answer.addProperty("total_wait_time", waitSeconds(trip, System.currentTimeMillis()));
            if (status(trip) == 6) {
                answer.getAsJsonObject("trip").addProperty("total_time", (System.currentTimeMillis()
                        - trip.get("provider_trip_start_time_ms").getAsLong()) / 60000);
                answer.getAsJsonObject("trip").addProperty("total_distance",
                        distance(trip, tripLocation(trip).getAsJsonArray("startTripToEndTripLocations")));
            }
            return answer;
        });
        tripRoute(server, "respondstrip", (request, trip) -> {
            if (number(trip, "is_provider_accepted") == 1) {
                return StandInServer.error(WRONG_STEP);
            }
            boolean accepted = "1".equals(request.get("is_provider_accepted"));
            if (accepted) {
                trip.addProperty("is_provider_accepted", 1);
                trip.addProperty("is_provider_status", 1);
            } else {
                trip.remove("provider_id");
                trip.addProperty("is_request_timeout", Boolean.parseBoolean(request.get("is_request_timeout")));
            }
            JsonObject answer = StandInServer.ok();
            answer.addProperty("is_provider_accepted", accepted ? 1 : 0);
            return answer;
        });
        tripRoute(server, "settripstatus", (request, trip) -> {
            int next = Integer.parseInt(request.get("is_provider_status"));
            int now = status(trip);
            if (number(trip, "is_provider_accepted") != 1 || number(trip, "is_trip_cancelled") == 1
                    || !(next == 2 && now == 1 || next == 4 && now == 2 || next == 6 && now == 4)) {
                return StandInServer.error(WRONG_STEP);
            }
            trip.addProperty("is_provider_status", next);
            if (request.get("latitude") != null) {
                trip.add("provider_location", point(Double.parseDouble(request.get("latitude")),
                        Double.parseDouble(request.get("longitude"))));
            }
            if (next == 4) {
                trip.addProperty("provider_arrived_time_ms", System.currentTimeMillis());
            } else if (next == 6) {
                trip.addProperty("provider_trip_start_time_ms", System.currentTimeMillis());
                JsonArray path = new JsonArray();
                if (trip.has("provider_location")) {
                    path.add(trip.get("provider_location"));
                }
                tripLocation(trip).add("startTripToEndTripLocations", path);
            }
            server.sockets.tripUpdated(trip.get("id").getAsString());
            return withTrip(trip);
        });
        tripRoute(server, "check_destination", (request, trip) ->
                status(trip) == 6 ? StandInServer.ok() : StandInServer.error(WRONG_STEP));
        tripRoute(server, "completetrip", (request, trip) -> {
            if (status(trip) != 6) {
                return StandInServer.error(WRONG_STEP);
            }
            complete(trip, request);
            return StandInServer.ok();
        });
        tripRoute(server, "getproviderinvoice", (request, trip) -> {
            if (number(trip, "is_trip_end") != 1) {
                return StandInServer.error(WRONG_STEP);
            }
            JsonObject answer = withTrip(trip);
            answer.add("trip_service", trip.get("trip_service"));
            return answer;
        });
        tripRoute(server, "provider_submit_invoice", (request, trip) -> {
            if (number(trip, "is_trip_end") != 1) {
                return StandInServer.error(WRONG_STEP);
            }
            trip.addProperty("is_provider_invoice_show", 1);
            return StandInServer.ok();
        });
        tripRoute(server, "tripcancelbyprovider", (request, trip) -> {
            String reason = request.get("cancel_reason");
            if (status(trip) >= 6 || number(trip, "is_trip_cancelled") == 1 || reason == null || reason.isEmpty()) {
                return StandInServer.error(WRONG_STEP);
            }
            trip.addProperty("is_trip_cancelled", 1);
            trip.addProperty("is_trip_cancelled_by_provider", 1);
            trip.addProperty("cancel_reason", reason);
            return StandInServer.ok();
        });
        tripRoute(server, "getgooglemappath", (request, trip) -> {
            JsonObject answer = StandInServer.ok();
            JsonObject paths = tripLocation(trip);
            if (!paths.has("startTripToEndTripLocations")) {
                paths.add("startTripToEndTripLocations", new JsonArray());
            }
            answer.add("triplocation", paths);
            return answer;
        });
        tripRoute(server, "setgooglemappath", (request, trip) -> {
            for (String key : new String[]{"googlePathStartLocationToPickUpLocation", "googlePickUpLocationToDestinationLocation"}) {
                if (request.get(key) != null && !request.get(key).isEmpty()) {
                    tripLocation(trip).addProperty(key, request.get(key));
                }
            }
            return StandInServer.ok();
        });
        // The masked call needs no session: the server connects the two phones it holds.
        server.route("twilio_voice_call", request -> {
            JsonObject trip = server.trips.get(String.valueOf(request.get("trip_id")));
            if (trip == null || !trip.has("user") || !trip.getAsJsonObject("user").has("phone")) {
                return StandInServer.error(TRIP_CANCELLED);
            }
            trip.addProperty("voice_calls", number(trip, "voice_calls") + 1);
            return StandInServer.ok();
        });
        registerGoogle(server);
    }

    /** Fare, distance and time of the driven path: the sent waypoints (or the stored path) and the end. */
    private static void complete(JsonObject trip, StandInServer.Request request) {
        long now = System.currentTimeMillis();
        JsonArray path = new JsonArray();
        JsonElement sent = request.json.get("location");
        if (sent != null && sent.isJsonArray() && sent.getAsJsonArray().size() > 0) {
            for (JsonElement point : sent.getAsJsonArray()) {
                path.add(point(point.getAsJsonArray().get(0).getAsDouble(), point.getAsJsonArray().get(1).getAsDouble()));
            }
        } else {
            path.addAll(tripLocation(trip).getAsJsonArray("startTripToEndTripLocations"));
        }
        JsonArray end = point(Double.parseDouble(request.get("latitude")), Double.parseDouble(request.get("longitude")));
        path.add(end);
        JsonObject service = trip.getAsJsonObject("trip_service");
        double distance = distance(trip, path);
        long minutes = (long) Math.ceil((now - trip.get("provider_trip_start_time_ms").getAsLong()) / 60000.0);
        double waitMinutes = Math.max(0, waitSeconds(trip, now) / 60.0);
        double distanceCost = round(Math.max(0, distance - number(service, "base_price_distance"))
                * number(service, "price_per_unit_distance"));
        double timeCost = round(Math.max(0, minutes - number(service, "base_price_time")) * number(service, "price_for_total_time"));
        double waitCost = round(waitMinutes * number(service, "price_for_waiting_time"));
        double fare = number(service, "base_price") + distanceCost + timeCost + waitCost;
        boolean minFare = fare < number(service, "min_fare");
        if (trip.has("is_fixed_fare") && trip.get("is_fixed_fare").getAsBoolean()) {
            fare = number(trip, "fixed_price");
        } else if (minFare) {
            fare = number(service, "min_fare");
        }
        double toll = request.get("toll_amount") == null ? 0 : Double.parseDouble(request.get("toll_amount"));
        double total = round(fare + toll);
        double providerShare = round(total * number(service, "provider_profit") / 100);
        boolean cash = number(trip, "payment_mode") == 1;
        tripLocation(trip).add("startTripToEndTripLocations", path);
        trip.add("startTripToEndTripLocations", path);
        trip.add("destination_location", end);
        trip.addProperty("destination_address", request.get("destination_address"));
        trip.addProperty("is_provider_status", 9);
        trip.addProperty("is_trip_end", 1);
        trip.addProperty("is_trip_completed", 1);
        trip.addProperty("total_distance", distance);
        trip.addProperty("total_time", minutes);
        trip.addProperty("distance_cost", distanceCost);
        trip.addProperty("time_cost", timeCost);
        trip.addProperty("waiting_time_cost", waitCost);
        trip.addProperty("toll_amount", toll);
        trip.addProperty("is_min_fare_used", minFare ? 1 : 0);
        trip.addProperty("total", total);
        trip.addProperty("provider_service_fees", providerShare);
        trip.addProperty("provider_have_cash", cash ? total : 0);
        trip.addProperty("pay_to_provider", round(cash ? providerShare - total : providerShare));
        trip.addProperty("invoice_number", "INV" + (long) number(trip, "unique_id"));
    }

    private static void registerGoogle(StandInServer server) {
        String key = server.data.getAsJsonObject("admin_settings").get("google_server_key").getAsString();
        server.route("api/geocode/json", request -> {
            if (!key.equals(request.get("key"))) {
                return status("REQUEST_DENIED");
            }
            LatLng at = latLng(request.get("latlng"));
            JsonObject nearest = null;
            for (JsonElement place : server.data.getAsJsonArray("places")) {
                JsonObject candidate = place.getAsJsonObject();
                double distance = metres(at, new LatLng(number(candidate, "lat"), number(candidate, "lng")));
                if (distance < 2000 && (nearest == null
                        || distance < metres(at, new LatLng(number(nearest, "lat"), number(nearest, "lng"))))) {
                    nearest = candidate;
                }
            }
            if (nearest == null) {
                return status("ZERO_RESULTS");
            }
            JsonObject result = new JsonObject();
            result.add("formatted_address", nearest.get("formatted_address"));
            JsonObject geometry = new JsonObject();
            geometry.add("location", location(new LatLng(number(nearest, "lat"), number(nearest, "lng"))));
            result.add("geometry", geometry);
            JsonObject answer = status("OK");
            JsonArray results = new JsonArray();
            results.add(result);
            answer.add("results", results);
            return answer;
        });
        server.route("api/directions/json", request -> {
            if (!key.equals(request.get("key"))) {
                return status("REQUEST_DENIED");
            }
            LatLng from = latLng(request.get("origin"));
            LatLng to = latLng(request.get("destination"));
            JsonObject leg = measure(metres(from, to));
            leg.add("start_location", location(from));
            leg.add("end_location", location(to));
            JsonObject polyline = new JsonObject();
            polyline.addProperty("points", PolyUtil.encode(Arrays.asList(from, to)));
            JsonObject step = new JsonObject();
            step.add("polyline", polyline);
            JsonArray steps = new JsonArray();
            steps.add(step);
            leg.add("steps", steps);
            JsonArray legs = new JsonArray();
            legs.add(leg);
            JsonObject route = new JsonObject();
            route.add("legs", legs);
            JsonArray routes = new JsonArray();
            routes.add(route);
            JsonObject answer = status("OK");
            answer.add("routes", routes);
            return answer;
        });
        server.route("api/distancematrix/json", request -> {
            if (!key.equals(request.get("key"))) {
                return status("REQUEST_DENIED");
            }
            JsonArray rows = new JsonArray();
            for (String origin : request.get("origins").split("\\|")) {
                JsonArray elements = new JsonArray();
                for (String destination : request.get("destinations").split("\\|")) {
                    JsonObject element = measure(metres(latLng(origin), latLng(destination)));
                    element.addProperty("status", "OK");
                    elements.add(element);
                }
                JsonObject row = new JsonObject();
                row.add("elements", elements);
                rows.add(row);
            }
            JsonObject answer = status("OK");
            answer.add("rows", rows);
            return answer;
        });
    }

    /** The length of a path of [lat, lng] points in the trip's unit (1 km, 0 miles). */
    private static double distance(JsonObject trip, JsonArray path) {
        double metres = 0;
        for (int i = 1; i < path.size(); i++) {
            metres += metres(latLng(path.get(i - 1)), latLng(path.get(i)));
        }
        return round(metres / (number(trip, "unit") == 0 ? 1609.344 : 1000));
    }

    /** Seconds waited at the pickup beyond the free minutes (negative: free seconds left). */
    private static long waitSeconds(JsonObject trip, long now) {
        if (!trip.has("provider_arrived_time_ms")) {
            return 0;
        }
        long until = trip.has("provider_trip_start_time_ms") ? trip.get("provider_trip_start_time_ms").getAsLong() : now;
        return (until - trip.get("provider_arrived_time_ms").getAsLong()) / 1000
                - (long) (60 * number(trip.getAsJsonObject("trip_service"), "waiting_time_start_after_minute"));
    }

    /** A distance and its straight-line driving time, as Google's "distance" and "duration". */
    private static JsonObject measure(double metres) {
        JsonObject distance = new JsonObject();
        distance.addProperty("value", Math.round(metres));
        distance.addProperty("text", round(metres / 1000) + " km");
        JsonObject duration = new JsonObject();
        long seconds = Math.round(metres / SPEED_METRES_PER_SECOND);
        duration.addProperty("value", seconds);
        duration.addProperty("text", Math.round(seconds / 60.0) + " mins");
        JsonObject measured = new JsonObject();
        measured.add("distance", distance);
        measured.add("duration", duration);
        return measured;
    }

    private static JsonObject withTrip(JsonObject trip) {
        JsonObject answer = StandInServer.ok();
        answer.add("trip", trip.deepCopy());
        return answer;
    }

    private static JsonObject tripLocation(JsonObject trip) {
        if (!trip.has("triplocation")) {
            trip.add("triplocation", new JsonObject());
        }
        return trip.getAsJsonObject("triplocation");
    }

    private static JsonObject status(String status) {
        JsonObject answer = new JsonObject();
        answer.addProperty("status", status);
        return answer;
    }

    private static int status(JsonObject trip) {
        return (int) number(trip, "is_provider_status");
    }

    private static double number(JsonObject object, String key) {
        return object != null && object.has(key) && !object.get(key).isJsonNull() ? object.get(key).getAsDouble() : 0;
    }

    private static JsonArray point(double latitude, double longitude) {
        JsonArray point = new JsonArray();
        point.add(latitude);
        point.add(longitude);
        return point;
    }

    private static JsonObject location(LatLng latLng) {
        JsonObject location = new JsonObject();
        location.addProperty("lat", latLng.latitude);
        location.addProperty("lng", latLng.longitude);
        return location;
    }

    private static LatLng latLng(JsonElement point) {
        return new LatLng(point.getAsJsonArray().get(0).getAsDouble(), point.getAsJsonArray().get(1).getAsDouble());
    }

    private static LatLng latLng(String text) {
        String[] parts = text.split(",");
        return new LatLng(Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim()));
    }

    /** Great-circle distance in metres. */
    private static double metres(LatLng from, LatLng to) {
        double dLat = Math.toRadians(to.latitude - from.latitude);
        double dLng = Math.toRadians(to.longitude - from.longitude);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(from.latitude))
                * Math.cos(Math.toRadians(to.latitude)) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private static double round(double value) {
        return Math.round(value * 100) / 100.0;
    }
}
