/*
 * Static helpers for the attribute sync request. buildUserRequest assembles a GET for one user's
 * attributes, keyed by email. The other helpers turn a response into data: extractBody pulls out
 * the body text, parseJson loads that text into a payload model, and toAttributeList converts a
 * name-to-value map into attribute objects.
 */
package app.attributes;

import com.instabug.library.networkv2.RequestResponse;

import app.model.AttributesPayload;
import app.model.UserAttribute;
import app.network.Request;
import app.network.RequestParameter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

final class AttributesRequestFactory {

    static AttributesPayload parseJson(String json) throws JSONException {
        AttributesPayload model = new AttributesPayload();
        model.fromJson(json);
        return model;
    }

    /**
     * A null response or a null body yields "{}", so callers always receive a JSON object string
     * rather than null.
     */
    static String extractBody(RequestResponse response) {
        String body = "{}";

        if (response != null && response.getResponseBody() != null) {
            body = (String) response.getResponseBody();
        }

        return body;
    }

    /**
     * Builds one attribute per map entry, in the map's iteration order, using the key as the name
     * and the value as the value; an empty map gives an empty list.
     */
    static List<UserAttribute> toAttributeList(Map<String, String> userAttrsMap) {
        List<UserAttribute> attrs = new ArrayList<>();

        String name, value;
        for (Map.Entry<String, String> entry: userAttrsMap.entrySet()) {
            name = entry.getKey();
            value = entry.getValue();

            attrs.add(
                    (new UserAttribute.Builder(name, value)).build()
            );
        }

        return attrs;
    }

    public static Request buildUserRequest(String email, String etag) {
        Request.Builder builder = new Request.Builder()
                .endpoint("/users/attributes")
                .requestType(1)
                .method("GET")
                .addParameter(new RequestParameter<>("email", email));

        // Without an etag the request is unconditional; with one, it is sent as the If-None-Match
        // header, so the server answers 304 while its attributes are unchanged.
        if (etag != null) {
            builder.addHeader(new RequestParameter<>("If-None-Match", etag));
        }

        return builder.build();
    }
}
