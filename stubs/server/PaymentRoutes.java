/*
 * Part of the backend stand-in (see StandInServer): each provider's cards, default card, wallet and
 * wallet history, and the wallet top-ups per payment gateway (data.json's "payments" setting):
 * 10 Stripe (a payment intent, credited once Stripe's stand-in reports it paid), 11 Paystack (a
 * charge on the default card with its rounds of required parameters), 12 PayU (an HTML form). It
 * also serves the gateway pages (PayU's form, Paystack's card authorization page) and their
 * completion addresses payment_success and payment_failed. Billing can't be had here: the charge
 * step answers unpaid. Saving a card moves no money.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.stripe.android.StripeStandIn;

import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Calendar;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class PaymentRoutes {

    /**
     * TEST-ONLY switch: the charge step answers unpaid (no card or form payment ever succeeds)
     * unless test code sets this to true. Nothing outside src/test may set it.
     */
    public static volatile boolean paidForTests;

    private static final DateTimeFormatter SERVER_TIME =
            DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);

    private interface Handler {
        Object handle(StandInServer.Request request, JsonObject provider, JsonObject account) throws Exception;
    }

    private final StandInServer server;
    /** Per provider id: {wallet, cards:[...], wallet_history:[...]}. */
    private final Map<String, JsonObject> accounts = new ConcurrentHashMap<>();
    /** Open Stripe payment intents and Paystack/PayU charges, by id or reference. */
    private final Map<String, JsonObject> payments = new ConcurrentHashMap<>();

    private PaymentRoutes(StandInServer server) {
        this.server = server;
    }

    /** The payment gateway the backend is set up with (data.json "payments"; tests may change it). */
    static int gatewayType(StandInServer server) {
        return server.data.getAsJsonObject("payments").get("payment_gateway_type").getAsInt();
    }

    static void register(StandInServer server) {
        new PaymentRoutes(server).routes();
    }

    private void routes() {
        route("cards", (request, provider, account) -> {
            JsonObject answer = wallet(StandInServer.ok(), provider, account);
            answer.add("card", cards(account));
            JsonObject gateway = new JsonObject();
            gateway.addProperty("id", gatewayType(server));
            gateway.add("name", server.data.getAsJsonObject("payments").getAsJsonObject("names")
                    .get(String.valueOf(gatewayType(server))));
            JsonArray gateways = new JsonArray();
            gateways.add(gateway);
            answer.add("payment_gateway", gateways);
            answer.addProperty("payment_gateway_type", gatewayType(server));
            return answer;
        });
        route("card_selection", (request, provider, account) -> {
            JsonObject card = card(account, request.get("card_id"));
            if (card == null) {
                return StandInServer.error(404);
            }
            for (JsonElement each : cards(account)) {
                each.getAsJsonObject().addProperty("is_default", each == card ? 1 : 0);
            }
            return StandInServer.ok();
        });
        route("delete_card", (request, provider, account) -> {
            JsonObject card = card(account, request.get("card_id"));
            if (card == null) {
                return StandInServer.error(404);
            }
            for (JsonObject payment : payments.values()) {
                if (card.get("id").equals(payment.get("card_id"))) {
                    return StandInServer.error(464);
                }
            }
            account.getAsJsonArray("cards").remove(card);
            return StandInServer.ok();
        });
        route("get_stripe_payment_intent", (request, provider, account) -> {
            int gateway = Integer.parseInt(request.get("payment_gateway_type"));
            JsonObject payment = new JsonObject();
            payment.addProperty("provider_id", provider.get("provider_id").getAsString());
            payment.addProperty("amount", Double.parseDouble(request.get("amount")));
            payment.addProperty("gateway", gateway);
            JsonObject card = defaultCard(account);
            if (payment.get("amount").getAsDouble() <= 0 || gateway != 12 && card == null) {
                return StandInServer.error(gateway == 12 ? 400 : 404);
            }
            String reference = UUID.randomUUID().toString().replace("-", "");
            JsonObject answer = StandInServer.ok();
            if (gateway == 10) {
                reference = "pi_" + reference;
                answer.add("payment_method", card.get("payment_method"));
                answer.addProperty("client_secret", reference + "_secret_" + UUID.randomUUID());
            } else if (gateway == 11) {
                // Paystack charges the card and asks for one required parameter after another.
                payment.add("card_id", card.get("id"));
                payment.addProperty("step", 0);
                answer = nextStep(reference, payment);
            } else {
                answer.addProperty("html_form", "<html><body><h3>PayU</h3><form action=\"payu_pay\" method=\"get\">"
                        + "<input type=\"hidden\" name=\"reference\" value=\"" + reference + "\"/>"
                        + "<button type=\"submit\">Pay " + payment.get("amount") + " " + currency(provider)
                        + "</button></form></body></html>");
            }
            payments.put(reference, payment);
            return answer;
        });
        route("send_paystack_required_detail", (request, provider, account) -> {
            String reference = request.get("reference");
            JsonObject payment = payments.get(String.valueOf(reference));
            if (payment == null || !payment.has("step") || !provider.get("provider_id").equals(payment.get("provider_id"))) {
                return StandInServer.error(404);
            }
            int step = payment.get("step").getAsInt();
            String param = steps().get(step).getAsString();
            String value = request.get(param.replaceFirst("^send_", ""));
            if (param.equals(request.get("required_param")) && value != null && !value.trim().isEmpty()) {
                payment.addProperty("step", ++step);
            }
            if (step < steps().size()) {
                return nextStep(reference, payment);
            }
            payments.remove(reference);
            if (!paidForTests) {
                JsonObject answer = StandInServer.error(0);
                answer.addProperty("error", "The card was not charged: the payment was not completed.");
                return answer;
            }
            credit(provider, account, payment.get("amount").getAsDouble(), "Wallet top-up (Paystack)");
            return wallet(StandInServer.ok(), provider, account);
        });
        route("add_wallet_amount", (request, provider, account) -> {
            JsonObject payment = payments.get(String.valueOf(request.get("payment_intent_id")));
            if (payment == null || !"10".equals(String.valueOf(payment.get("gateway")))
                    || !provider.get("provider_id").equals(payment.get("provider_id"))) {
                return StandInServer.error(404);
            }
            // The backend asks Stripe whether the intent was paid.
            if (!StripeStandIn.paidForTests) {
                return StandInServer.error(402);
            }
            payments.remove(request.get("payment_intent_id"));
            credit(provider, account, payment.get("amount").getAsDouble(), "Wallet top-up (Stripe)");
            return wallet(StandInServer.ok(), provider, account);
        });
        route("get_stripe_add_card_intent", (request, provider, account) -> {
            JsonObject answer = StandInServer.ok();
            String reference = UUID.randomUUID().toString().replace("-", "");
            if ("11".equals(request.get("payment_gateway_type"))) {
                JsonObject authorization = new JsonObject();
                authorization.addProperty("provider_id", provider.get("provider_id").getAsString());
                payments.put(reference, authorization);
                answer.addProperty("authorization_url", server.baseUrl() + "paystack_authorize?reference=" + reference);
            } else {
                answer.addProperty("client_secret", "seti_" + reference + "_secret_" + UUID.randomUUID());
            }
            return answer;
        });
        route("addcard", (request, provider, account) -> {
            String method = String.valueOf(request.get("payment_method"));
            String lastFour = String.valueOf(request.get("last_four"));
            if (!method.startsWith("pm_") || !lastFour.matches("\\d{4}")) {
                return StandInServer.error(400);
            }
            addCard(account, method, lastFour, "card");
            JsonObject answer = StandInServer.ok();
            answer.addProperty("message", "Your card was added.");
            return answer;
        });
        route("get_wallet_history", (request, provider, account) -> {
            JsonObject answer = StandInServer.ok();
            answer.add("wallet_history", account.get("wallet_history"));
            return answer;
        });
        server.route("paystack_authorize", request -> payments.containsKey(String.valueOf(request.get("reference")))
                ? "<html><body><h3>Paystack</h3><form action=\"paystack_card\" method=\"get\">"
                + "<input type=\"hidden\" name=\"reference\" value=\"" + request.get("reference") + "\"/>"
                + "<input name=\"number\" placeholder=\"Card number\"/><input name=\"expiry_month\" placeholder=\"MM\"/>"
                + "<input name=\"expiry_year\" placeholder=\"YYYY\"/><input name=\"cvc\" placeholder=\"CVC\"/>"
                + "<button type=\"submit\">Authorize</button></form></body></html>" : "Unknown reference");
        server.route("paystack_card", request -> {
            JsonObject authorization = payments.remove(String.valueOf(request.get("reference")));
            String number = String.valueOf(request.get("number")).replace(" ", "");
            boolean valid = authorization != null && !authorization.has("amount") && validCard(number, request.get("expiry_month"),
                    request.get("expiry_year"), request.get("cvc"));
            if (valid) {
                addCard(account(authorization.get("provider_id").getAsString()), null,
                        number.substring(number.length() - 4), number.startsWith("4") ? "visa"
                                : number.startsWith("5") ? "mastercard" : "verve");
            }
            return complete(request, valid);
        });
        server.route("payu_pay", request -> {
            JsonObject payment = payments.remove(String.valueOf(request.get("reference")));
            if (payment == null || !"12".equals(String.valueOf(payment.get("gateway")))) {
                return complete(request, false);
            }
            // The charge step: billing can't be had, so the form's payment fails unless a test pays.
            if (paidForTests) {
                JsonObject provider = server.providers.get(payment.get("provider_id").getAsString());
                credit(provider, account(provider.get("provider_id").getAsString()),
                        payment.get("amount").getAsDouble(), "Wallet top-up (PayU)");
            }
            return complete(request, paidForTests);
        });
        server.route("payment_success", request -> "<html><body>Payment complete.</body></html>");
        server.route("payment_failed", request -> "<html><body>The payment was not completed.</body></html>");
    }

    /** A route for a signed-in provider (user_id and token), with its account. */
    private void route(String path, Handler handler) {
        server.route(path, request -> {
            JsonObject provider = server.providers.get(request.get("user_id"));
            if (provider == null || !provider.get("token").getAsString().equals(request.get("token"))) {
                return StandInServer.error(451);
            }
            return handler.handle(request, provider, account(provider.get("provider_id").getAsString()));
        });
    }

    private JsonObject account(String providerId) {
        return accounts.computeIfAbsent(providerId, id -> {
            JsonObject account = new JsonObject();
            account.addProperty("wallet", 0.0);
            account.add("cards", new JsonArray());
            account.add("wallet_history", new JsonArray());
            return account;
        });
    }

    /** The cards saved with the gateway the backend now uses. */
    private JsonArray cards(JsonObject account) {
        JsonArray cards = new JsonArray();
        for (JsonElement card : account.getAsJsonArray("cards")) {
            if (card.getAsJsonObject().get("payment_gateway_type").getAsInt() == gatewayType(server)) {
                cards.add(card);
            }
        }
        return cards;
    }

    private JsonObject card(JsonObject account, String id) {
        for (JsonElement card : cards(account)) {
            if (card.getAsJsonObject().get("id").getAsString().equals(id)) {
                return card.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonObject defaultCard(JsonObject account) {
        for (JsonElement card : cards(account)) {
            if (card.getAsJsonObject().get("is_default").getAsInt() == 1) {
                return card.getAsJsonObject();
            }
        }
        return null;
    }

    /** Saves a card with the current gateway; the first one becomes the default. */
    private void addCard(JsonObject account, String paymentMethod, String lastFour, String type) {
        JsonObject card = new JsonObject();
        card.addProperty("id", UUID.randomUUID().toString().replace("-", "").substring(0, 24));
        card.addProperty("payment_method", paymentMethod);
        card.addProperty("last_four", lastFour);
        card.addProperty("card_type", type);
        card.addProperty("payment_gateway_type", gatewayType(server));
        card.addProperty("is_default", defaultCard(account) == null ? 1 : 0);
        account.getAsJsonArray("cards").add(card);
    }

    private JsonArray steps() {
        return server.data.getAsJsonObject("payments").getAsJsonArray("paystack_required_params");
    }

    /** Paystack's answer while a charge waits: the parameter it needs next, under the reference. */
    private JsonObject nextStep(String reference, JsonObject payment) {
        JsonObject answer = StandInServer.error(0);
        answer.addProperty("required_param", steps().get(payment.get("step").getAsInt()).getAsString());
        answer.addProperty("reference", reference);
        return answer;
    }

    private void credit(JsonObject provider, JsonObject account, double amount, String description) {
        double total = account.get("wallet").getAsDouble() + amount;
        account.addProperty("wallet", total);
        JsonObject entry = new JsonObject();
        entry.addProperty("created_at", SERVER_TIME.format(Instant.now()));
        entry.addProperty("wallet_description", description);
        entry.addProperty("added_wallet", amount);
        entry.addProperty("total_wallet_amount", total);
        entry.addProperty("wallet_currency_code", currency(provider));
        account.getAsJsonArray("wallet_history").add(entry);
    }

    private static JsonObject wallet(JsonObject answer, JsonObject provider, JsonObject account) {
        answer.add("wallet", account.get("wallet"));
        answer.addProperty("wallet_currency_code", currency(provider));
        answer.addProperty("message", "Your wallet holds " + account.get("wallet").getAsDouble() + " " + currency(provider) + ".");
        return answer;
    }

    private static String currency(JsonObject provider) {
        return provider.has("wallet_currency_code") ? provider.get("wallet_currency_code").getAsString() : "USD";
    }

    /** A gateway page ends on payment_success or payment_failed. */
    private Object complete(StandInServer.Request request, boolean success) {
        request.status = 303;
        request.answerHeaders.set("Location", server.baseUrl() + (success ? "payment_success" : "payment_failed"));
        return "";
    }

    /** A card number of 12-19 digits, a month not yet past and a 3-4 digit CVC. */
    private static boolean validCard(String number, String month, String year, String cvc) {
        if (!number.matches("\\d{12,19}") || cvc == null || !cvc.matches("\\d{3,4}")
                || month == null || !month.matches("\\d{1,2}") || year == null || !year.matches("\\d{2,4}")) {
            return false;
        }
        Calendar now = Calendar.getInstance();
        int expiry = (Integer.parseInt(year) % 100 + 2000) * 12 + Integer.parseInt(month) - 1;
        return Integer.parseInt(month) <= 12
                && expiry >= now.get(Calendar.YEAR) * 12 + now.get(Calendar.MONTH);
    }
}
