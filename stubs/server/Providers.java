/*
 * Part of the backend stand-in (see StandInServer): the providers (drivers) it has registered, kept
 * in memory as the JSON the app reads (ProviderDataResponse's keys), with their passwords.
 */
package server;

import com.google.gson.JsonObject;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class Providers {

    private final Map<String, JsonObject> byId = new ConcurrentHashMap<>();

    /** Stores a new provider, giving it an id, a session token and a referral code. */
    public JsonObject add(JsonObject provider) {
        String id = UUID.randomUUID().toString().replace("-", "").substring(0, 24);
        provider.addProperty("provider_id", id);
        provider.addProperty("token", UUID.randomUUID().toString());
        provider.addProperty("referral_code", id.substring(0, 6).toUpperCase());
        byId.put(id, provider);
        return provider;
    }

    public JsonObject get(String id) {
        return id == null ? null : byId.get(id);
    }

    /** The first provider whose field has this value, or null. */
    public JsonObject find(String field, String value) {
        for (JsonObject provider : byId.values()) {
            if (value != null && provider.has(field) && value.equals(provider.get(field).getAsString())) {
                return provider;
            }
        }
        return null;
    }

    /** The provider the call's provider_id and token belong to, or null for a stale session. */
    public JsonObject signedIn(StandInServer.Request request) {
        JsonObject provider = get(request.get("provider_id"));
        return provider != null && provider.get("token").getAsString().equals(request.get("token"))
                ? provider : null;
    }

    public void remove(String id) {
        byId.remove(id);
    }

    /** The answer to a sign-in: success and the provider's fields, without the password. */
    public static JsonObject answer(JsonObject provider) {
        JsonObject answer = provider.deepCopy();
        answer.remove("password");
        answer.addProperty("success", true);
        return answer;
    }
}
