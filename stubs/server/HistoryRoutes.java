/*
 * Part of the backend stand-in (see StandInServer): the signed-in provider's trip history, a trip's
 * detail, the rating of a trip's rider, and the day and week earnings, all computed from the trips
 * in server.trips that the provider drove.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

final class HistoryRoutes {

    /** Trips on one page of providerhistory. */
    static final int PAGE_SIZE = 10;
    private static final DateTimeFormatter LABEL = DateTimeFormatter.ofPattern("dd MMM yyyy", Locale.US);

    private HistoryRoutes() {
    }

    static void register(StandInServer server) {
        server.route("providerhistory", request -> {
            JsonObject provider = server.providers.signedIn(request);
            if (provider == null) {
                return StandInServer.error(451);
            }
            String from = request.get("start_date");
            String to = request.get("end_date");
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject trip : tripsOf(server, provider)) {
                LocalDate day = dayOf(trip);
                boolean ended = flag(trip, "is_trip_completed") || flag(trip, "is_trip_cancelled");
                if (ended && (from == null || from.isEmpty() || !day.isBefore(LocalDate.parse(from)))
                        && (to == null || to.isEmpty() || !day.isAfter(LocalDate.parse(to)))) {
                    found.add(trip);
                }
            }
            found.sort(Comparator.comparing((JsonObject trip) -> trip.get("user_create_time").getAsString()).reversed());
            int page = Math.max(1, Integer.parseInt(request.get("page")));
            JsonArray trips = new JsonArray();
            for (int i = (page - 1) * PAGE_SIZE; i < Math.min(found.size(), page * PAGE_SIZE); i++) {
                JsonObject trip = found.get(i);
                JsonObject row = new JsonObject();
                for (String key : new String[]{"user_create_time", "total", "provider_service_fees", "unit",
                        "is_trip_completed", "is_trip_cancelled", "is_trip_cancelled_by_user",
                        "is_trip_cancelled_by_provider"}) {
                    if (trip.has(key)) {
                        row.add(key, trip.get(key));
                    }
                }
                row.add("trip_id", trip.get("id"));
                JsonObject user = trip.has("user") ? trip.getAsJsonObject("user") : new JsonObject();
                for (String key : new String[]{"first_name", "last_name", "picture"}) {
                    if (user.has(key)) {
                        row.add(key, user.get(key));
                    }
                }
                row.add("currency", provider.get("wallet_currency_code"));
                trips.add(row);
            }
            JsonObject answer = StandInServer.ok();
            answer.add("trips", trips);
            return answer;
        });

        server.route("providertripdetail", request -> {
            JsonObject provider = server.providers.signedIn(request);
            if (provider == null) {
                return StandInServer.error(451);
            }
            JsonObject trip = tripOf(server, provider, request.get("trip_id"));
            if (trip == null) {
                return StandInServer.error(404);
            }
            JsonObject answer = StandInServer.ok();
            answer.add("trip", trip);
            for (String key : new String[]{"user", "trip_service", "startTripToEndTripLocations"}) {
                if (trip.has(key)) {
                    answer.add(key, trip.get(key));
                }
            }
            return answer;
        });

        server.route("providergiverating", request -> {
            JsonObject provider = server.providers.signedIn(request);
            if (provider == null) {
                return StandInServer.error(451);
            }
            JsonObject trip = tripOf(server, provider, request.get("trip_id"));
            if (trip == null) {
                return StandInServer.error(404);
            }
            trip.addProperty("is_user_rated", 1);
            trip.addProperty("provider_rating", Double.parseDouble(request.get("rating")));
            trip.addProperty("provider_review", request.get("review"));
            return StandInServer.ok();
        });

        server.route("get_provider_daily_earning_detail", request -> {
            JsonObject provider = server.providers.signedIn(request);
            if (provider == null) {
                return StandInServer.error(451);
            }
            LocalDate day = LocalDate.parse(request.get("date"));
            return earnings(server, provider, day, day, "provider_day_earning");
        });

        server.route("get_provider_weekly_earning_detail", request -> {
            JsonObject provider = server.providers.signedIn(request);
            if (provider == null) {
                return StandInServer.error(451);
            }
            LocalDate start = LocalDate.parse(request.get("date"), LABEL);
            JsonObject answer = earnings(server, provider, start, start.plusDays(6), "provider_week_earning");
            JsonObject totals = new JsonObject();
            JsonObject labels = new JsonObject();
            for (int i = 0; i < 7; i++) {
                LocalDate day = start.plusDays(i);
                double fees = 0;
                for (JsonElement trip : answer.getAsJsonArray("trips")) {
                    if (trip.getAsJsonObject().get("day").getAsString().equals(day.toString())) {
                        fees += number(trip.getAsJsonObject(), "provider_service_fees");
                    }
                }
                totals.addProperty("date" + (i + 1), String.format(Locale.US, "%.2f", fees));
                labels.addProperty("date" + (i + 1), LABEL.format(day));
            }
            answer.add("day_of_trip_total", totals);
            answer.add("day_of_week_date", labels);
            return answer;
        });
    }

    /** The completed trips of the provider from first to last day, their sums and fees. */
    private static JsonObject earnings(StandInServer server, JsonObject provider, LocalDate first,
                                       LocalDate last, String summaryKey) {
        JsonArray trips = new JsonArray();
        double fees = 0;
        for (JsonObject trip : tripsOf(server, provider)) {
            LocalDate day = dayOf(trip);
            if (flag(trip, "is_trip_completed") && !day.isBefore(first) && !day.isAfter(last)) {
                JsonObject row = new JsonObject();
                for (String key : new String[]{"unique_id", "payment_mode", "total", "provider_service_fees",
                        "provider_have_cash", "pay_to_provider", "provider_income_set_in_wallet"}) {
                    if (trip.has(key)) {
                        row.add(key, trip.get(key));
                    }
                }
                row.addProperty("day", day.toString());
                trips.add(row);
                fees += number(trip, "provider_service_fees");
            }
        }
        JsonObject summary = new JsonObject();
        summary.addProperty("total_provider_service_fees", fees);
        JsonObject answer = StandInServer.ok();
        answer.add("trips", trips);
        answer.add(summaryKey, summary);
        return answer;
    }

    private static List<JsonObject> tripsOf(StandInServer server, JsonObject provider) {
        List<JsonObject> trips = new ArrayList<>();
        for (JsonObject trip : server.trips.values()) {
            if (drove(provider, trip)) {
                trips.add(trip);
            }
        }
        return trips;
    }

    private static boolean drove(JsonObject provider, JsonObject trip) {
        return trip != null && provider.get("provider_id").equals(trip.get("provider_id"));
    }

    private static JsonObject tripOf(StandInServer server, JsonObject provider, String tripId) {
        JsonObject trip = tripId == null ? null : server.trips.get(tripId);
        return drove(provider, trip) ? trip : null;
    }

    /** The local day the trip was made on (its user_create_time is a UTC timestamp). */
    private static LocalDate dayOf(JsonObject trip) {
        return Instant.parse(trip.get("user_create_time").getAsString()).atZone(ZoneId.systemDefault()).toLocalDate();
    }

    private static boolean flag(JsonObject trip, String key) {
        return trip.has(key) && trip.get(key).getAsInt() == 1;
    }

    private static double number(JsonObject trip, String key) {
        return trip.has(key) ? trip.get(key).getAsDouble() : 0;
    }
}
