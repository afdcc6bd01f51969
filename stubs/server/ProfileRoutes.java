/*
 * Part of the backend stand-in (see StandInServer): the driver's profile (changes, checked against
 * the old password for manual accounts, with the picture kept and served back under the image
 * base), the phone verification code sent by text message, deleting the account, and the
 * countries with their phone codes from data.json.
 */
package server;

import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.Random;

final class ProfileRoutes {

    static final int WRONG_PASSWORD = 411;
    private static final Random RANDOM = new SecureRandom();
    private static final String[] PROFILE_FIELDS = {"first_name", "last_name", "phone", "country_phone_code",
            "bio", "address", "zipcode"};

    private ProfileRoutes() {
    }

    static void register(StandInServer server) {
        server.route("verification", request -> {
            String code = String.format("%06d", RANDOM.nextInt(1_000_000));
            server.textMessages.put(request.get("country_phone_code") + request.get("phone"), code);
            JsonObject answer = StandInServer.ok();
            answer.addProperty("otp_for_sms", code);
            return answer;
        });
        server.route("providerupdatedetail", request -> {
            JsonObject provider = server.providers.signedIn(request);
            if (provider == null) {
                return StandInServer.error(451);
            }
            if (!provesOwner(provider, request.get("old_password"))) {
                return StandInServer.error(WRONG_PASSWORD);
            }
            for (String field : PROFILE_FIELDS) {
                if (request.get(field) != null) {
                    provider.addProperty(field, request.get(field));
                }
            }
            String newPassword = request.get("new_password");
            if (newPassword != null && !newPassword.isEmpty()) {
                provider.addProperty("password", newPassword);
            }
            byte[] picture = request.files.get("pictureData");
            if (picture != null) {
                provider.addProperty("picture", server.storeImage(picture));
            }
            return Providers.answer(provider);
        });
        server.route("delete_provider", request -> {
            JsonObject provider = server.providers.signedIn(request);
            if (provider == null) {
                return StandInServer.error(451);
            }
            boolean manual = "manual".equals(text(provider, "login_by"));
            if (!text(provider, manual ? "password" : "social_unique_id")
                    .equals(request.get(manual ? "password" : "social_id"))) {
                return StandInServer.error(WRONG_PASSWORD);
            }
            server.providers.remove(text(provider, "provider_id"));
            return StandInServer.ok();
        });
    }

    /** A manual account proves its owner by its password; social accounts have none to give. */
    private static boolean provesOwner(JsonObject provider, String password) {
        return !"manual".equals(text(provider, "login_by")) || text(provider, "password").equals(password);
    }

    private static String text(JsonObject object, String field) {
        return object.has(field) && !object.get(field).isJsonNull() ? object.get(field).getAsString() : "";
    }
}
