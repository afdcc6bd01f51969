/*
 * Builds completed-trip JSON records and registers each in the server's trips map under a random
 * UUID, with the next unique_id from a static counter. daysAgo gives creation times counted back
 * from now.
 */
package support;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Date;
import java.util.Locale;
import java.util.UUID;

import app.data.DateFormats;
import server.StandInServer;

/** Trips the driver completed, stored on the stand-in with the keys completetrip writes. */
public final class Trips {

    /**
     * Pre-incremented and shared by every call, so the first trip gets 101.
     */
    private static int uniqueId = 100;

    private Trips() {
    }

    /** A completed trip of the driver made at the given time; payment mode 1 is cash. */
    public static JsonObject completed(StandInServer server, JsonObject provider, Date created,
                                       double total, double fees, int paymentMode) {
        String id = UUID.randomUUID().toString();
        // %2$d reuses unique_id in the invoice number (101 gives INV101), and %6$.2f reuses fees
        // as distance_cost. Cash trips (mode 1) hold the total as provider_have_cash and pay 0;
        // other modes hold 0 and pay the fees. Gson's lenient parsing accepts the single quotes
        // and bare keys.
        JsonObject trip = JsonParser.parseString(String.format(Locale.US, "{id:'%s', unique_id:%d,"
                + " provider_id:'%s', user_create_time:'%s', is_trip_completed:1, is_trip_cancelled:0,"
                + " is_user_rated:0, payment_mode:%d, unit:1, trip_type:0, invoice_number:'INV%2$d',"
                + " source_address:'1 Pickup Road', destination_address:'9 Drop Street',"
                + " source_location:[40.0, -74.0], destination_location:[40.02, -74.03], total_time:12,"
                + " total_distance:4.5, total:%.2f, provider_service_fees:%.2f, distance_cost:%6$.2f,"
                + " provider_have_cash:%.2f, pay_to_provider:%.2f, provider_income_set_in_wallet:0,"
                + " user:{first_name:'Riley', last_name:'Rider', picture:'riley.jpg'},"
                + " trip_service:{base_price:0, price_per_unit_distance:2, min_fare:5},"
                + " startTripToEndTripLocations:[[40.0, -74.0], [40.01, -74.02], [40.02, -74.03]]}",
                id, ++uniqueId, provider.get("provider_id").getAsString(),
                DateFormats.getInstance().serverDateFormat.format(created), paymentMode, total, fees,
                paymentMode == 1 ? total : 0, paymentMode == 1 ? 0 : fees)).getAsJsonObject();
        server.trips.put(id, trip);
        return trip;
    }

    /** The same time of day, days earlier. */
    public static Date daysAgo(int days) {
        // The L literal makes the product long, so 30 days (2,592,000,000 ms) does not overflow
        // int.
        return new Date(System.currentTimeMillis() - days * 86_400_000L);
    }
}
