/*
 * Part of the backend stand-in (see StandInServer): the SDK's feature requests, from data.json's
 * "feature_requests" (each with its title, votes and creator's email).
 */
package server;

import com.google.gson.JsonObject;

final class FeatureRequestRoutes {

    private FeatureRequestRoutes() {
    }

    static void register(StandInServer server) {
        server.route("feature-requests", request -> {
            JsonObject answer = new JsonObject();
            answer.add("feature_requests", server.data.getAsJsonArray("feature_requests").deepCopy());
            return answer;
        });
    }
}
