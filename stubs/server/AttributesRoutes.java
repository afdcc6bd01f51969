/*
 * Part of the backend stand-in (see StandInServer): the SDK's user attributes, per user email, from
 * data.json's "user_attributes". The answer carries an ETag; as an HTTP server does, a call that
 * sends that ETag back as If-None-Match gets 304 (nothing changed), and one whose If-Match no longer
 * matches gets 412.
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
            if (etag.equals(request.headers.getFirst("If-None-Match"))) {
                request.status = 304;
                return "";
            }
            String ifMatch = request.headers.getFirst("If-Match");
            if (ifMatch != null && !ifMatch.equals(etag)) {
                request.status = 412;
                return "";
            }
            return answer;
        });
    }
}
