/*
 * Part of the backend stand-in (see StandInServer): each provider's bank account for payouts, as
 * the payment gateway of data.json's "payments" setting takes it (10 Stripe: holder, account and
 * routing number, identity and three photos; 11 and 12: account number and bank code). Accounts
 * without a social id confirm each change with their password.
 */
package server;

import com.google.gson.JsonObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class BankRoutes {

    /** The answer to a password that isn't the provider's (string error_code_411). */
    static final int WRONG_PASSWORD = 411;

    private BankRoutes() {
    }

    static void register(StandInServer server) {
        Map<String, JsonObject> accounts = new ConcurrentHashMap<>();
        server.route("get_bank_detail", request -> {
            JsonObject provider = server.providers.signedIn(request);
            if (provider == null) {
                return StandInServer.error(451);
            }
            JsonObject saved = accounts.get(request.get("provider_id"));
            JsonObject answer = new JsonObject();
            answer.addProperty("success", saved != null);
            answer.add("bankdetails", saved);
            answer.addProperty("payment_gateway_type", PaymentRoutes.gatewayType(server));
            return answer;
        });
        server.route("add_bank_detail", request -> {
            JsonObject provider = server.providers.signedIn(request);
            if (provider == null) {
                return StandInServer.error(451);
            }
            if (!passwordMatches(provider, request)) {
                return StandInServer.error(WRONG_PASSWORD);
            }
            int gateway = PaymentRoutes.gatewayType(server);
            String number = String.valueOf(request.get("account_number"));
            String routing = request.get(gateway == 10 ? "routing_number" : "bank_code");
            String problem = number.length() < 4 || routing == null || routing.isEmpty()
                    ? "The account number and bank code are required." : null;
            if (problem != null) {
                JsonObject answer = StandInServer.error(0);
                answer.addProperty("stripe_error", problem);
                return answer;
            }
            JsonObject saved = new JsonObject();
            saved.addProperty("account_holder_name", request.get("account_holder_name"));
            saved.addProperty("account_number", number.substring(number.length() - 4));
            saved.addProperty("routing_number", routing);
            saved.addProperty("account_holder_type", request.get("account_holder_type"));
            accounts.put(request.get("provider_id"), saved);
            JsonObject answer = StandInServer.ok();
            answer.addProperty("message", "Your bank details were saved.");
            return answer;
        });
        server.route("delete_bank_detail", request -> {
            JsonObject provider = server.providers.signedIn(request);
            if (provider == null) {
                return StandInServer.error(451);
            }
            if (!passwordMatches(provider, request)) {
                return StandInServer.error(WRONG_PASSWORD);
            }
            accounts.remove(request.get("provider_id"));
            return StandInServer.ok();
        });
    }

    /** A social account sends its social id; any other its password. */
    static boolean passwordMatches(JsonObject provider, StandInServer.Request request) {
        String socialId = provider.has("social_unique_id") ? provider.get("social_unique_id").getAsString() : "";
        return socialId.isEmpty() ? provider.get("password").getAsString().equals(request.get("password"))
                : socialId.equals(request.get("social_unique_id"));
    }
}
