/*
 * Part of the backend stand-in (see StandInServer): the SDK's user attributes, per user email, from
 * data.json's "user_attributes". The answer carries an ETag; a call that sends that ETag back (as
 * If-Match, as the SDK does) gets 304: nothing changed.
 */
package server;

import com.google.gson.JsonObject;

final class AttributesRoutes {

    private AttributesRoutes() {
    }

    static void register(StandInServer server) {
        server.route("users/attributes", request -> {
            JsonObject users = server.data.getAsJsonObject("user_attributes");
            String email = request.get("email");
            JsonObject answer = new JsonObject();
            answer.add("attributes", email != null && users.has(email) ? users.get(email).deepCopy() : new JsonObject());
            String etag = "\"" + Integer.toHexString(answer.toString().hashCode()) + "\"";
            request.answerHeaders.set("ETag", etag);
            if (etag.equals(request.headers.getFirst("If-Match"))) {
                request.status = 304;
                return "";
            }
            return answer;
        });
    }
}
