/*
 * Part of the backend stand-in (see StandInServer): sign-in, register, forgot password, referral,
 * logout, the Firebase token and the speaking languages. Countries, languages and the rules for a
 * new provider come from data.json ("countries", "languages", "new_provider": approval, referral
 * bonus, wallet currency by country); a new provider's documents are missing while "documents"
 * holds a required type (option != 1). Error codes are the app's error_code_N strings (1001-1005).
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.UUID;

final class AuthRoutes {

    static final int EMAIL_NOT_REGISTERED = 1001;
    static final int WRONG_PASSWORD = 1002;
    static final int SOCIAL_NOT_REGISTERED = 1003;
    static final int EMAIL_ALREADY_REGISTERED = 1004;
    static final int INVALID_REFERRAL = 1005;

    private AuthRoutes() {
    }

    static void register(StandInServer server) {
        Providers providers = server.providers;
        JsonObject rules = server.data.getAsJsonObject("new_provider");
        server.route("providerslogin", request -> {
            boolean manual = "manual".equals(request.get("login_by"));
            JsonObject provider = manual ? providers.find("email", request.get("email"))
                    : providers.find("social_unique_id", request.get("social_unique_id"));
            if (provider == null) {
                return StandInServer.error(manual ? EMAIL_NOT_REGISTERED : SOCIAL_NOT_REGISTERED);
            }
            if (manual && !provider.get("password").getAsString().equals(request.get("password"))) {
                return StandInServer.error(WRONG_PASSWORD);
            }
            provider.addProperty("token", UUID.randomUUID().toString());
            provider.addProperty("device_token", request.get("device_token"));
            return Providers.answer(provider);
        });
        server.route("forgotpassword", request -> {
            if (providers.find("email", request.get("email")) == null) {
                return StandInServer.error(EMAIL_NOT_REGISTERED);
            }
            JsonObject answer = StandInServer.ok();
            answer.addProperty("message", "A password reset link was sent to " + request.get("email") + ".");
            return answer;
        });
        server.route("get_country_city_list", request -> {
            JsonObject answer = StandInServer.ok();
            answer.add("country", server.data.get("countries").deepCopy());
            return answer;
        });
        server.route("providerregister", request -> {
            if (providers.find("email", request.get("email")) != null) {
                return StandInServer.error(EMAIL_ALREADY_REGISTERED);
            }
            JsonObject provider = new JsonObject();
            for (String field : new String[]{"first_name", "last_name", "email", "password", "country",
                    "country_phone_code", "city", "phone", "device_token", "login_by", "social_unique_id"}) {
                provider.addProperty(field, request.get(field));
            }
            provider.add("wallet_currency_code", rules.getAsJsonObject("wallet_currency_code").get(request.get("country")));
            boolean documentsRequired = false;
            JsonArray types = server.data.getAsJsonArray("documents");
            for (JsonElement type : types == null ? new JsonArray() : types) {
                documentsRequired |= type.getAsJsonObject().get("option").getAsInt() != 1;
            }
            provider.addProperty("referral_status",
                    server.data.getAsJsonObject("admin_settings").get("referral_enabled").getAsBoolean() ? 0 : 1);
            provider.addProperty("document_status", documentsRequired ? 0 : 1);
            provider.add("is_approved", rules.get("is_approved"));
            provider.add("languages", new JsonArray());
            providers.add(provider);
            byte[] picture = request.files.get("pictureData");
            if (picture != null) {
                String path = "provider_profiles/" + provider.get("provider_id").getAsString() + ".jpg";
                server.route(path, pictureRequest -> picture);
                provider.addProperty("picture", path);
            }
            return Providers.answer(provider);
        });
        server.route("apply_provider_referral_code", request -> {
            JsonObject provider = providers.signedIn(request);
            if (provider == null) {
                return StandInServer.error(451);
            }
            boolean skip = "1".equals(request.get("is_skip"));
            if (!skip) {
                JsonObject referrer = providers.find("referral_code", request.get("referral_code"));
                if (referrer == null || referrer == provider) {
                    return StandInServer.error(INVALID_REFERRAL);
                }
                referrer.addProperty("referred_count", referrer.has("referred_count")
                        ? referrer.get("referred_count").getAsInt() + 1 : 1);
            }
            provider.addProperty("referral_status", 1);
            JsonObject answer = StandInServer.ok();
            answer.addProperty("message", skip ? "Referral skipped." : "Referral code applied.");
            return answer;
        });
        server.route("get_provider_referal_credit", request -> {
            JsonObject provider = providers.signedIn(request);
            if (provider == null) {
                return StandInServer.error(451);
            }
            int referred = provider.has("referred_count") ? provider.get("referred_count").getAsInt() : 0;
            JsonObject answer = StandInServer.ok();
            answer.addProperty("total_referral_credit", referred * rules.get("referral_bonus").getAsDouble());
            return answer;
        });
        server.route("providerlogout", request -> {
            JsonObject provider = providers.signedIn(request);
            if (provider == null) {
                return StandInServer.error(451);
            }
            provider.addProperty("token", UUID.randomUUID().toString());
            JsonObject answer = StandInServer.ok();
            answer.addProperty("message", "You are logged out.");
            return answer;
        });
        server.route("generate_firebase_access_token", request -> {
            JsonObject provider = providers.get(request.get("user_id"));
            if (provider == null || !provider.get("token").getAsString().equals(request.get("token"))) {
                return StandInServer.error(451);
            }
            JsonObject answer = StandInServer.ok();
            answer.addProperty("firebase_token", "fb-" + provider.get("provider_id").getAsString()
                    + "-" + UUID.randomUUID());
            return answer;
        });
        server.route("getlanguages", request -> {
            JsonObject answer = StandInServer.ok();
            answer.add("languages", server.data.get("languages").deepCopy());
            return answer;
        });
        server.route("update_provider_setting", request -> {
            JsonObject provider = providers.signedIn(request);
            if (provider == null) {
                return StandInServer.error(451);
            }
            provider.add("languages", JsonParser.parseString(request.get("languages")));
            JsonObject answer = StandInServer.ok();
            answer.addProperty("message", "Settings saved.");
            return answer;
        });
    }
}
