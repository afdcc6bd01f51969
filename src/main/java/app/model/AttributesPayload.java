/*
 * Reads {"attributes": {...}} into an insertion-ordered map. fromJson does not clear the map
 * first, so repeated calls merge, with later values replacing earlier ones.
 */
package app.model;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The server's answer to the attributes request: {"attributes": {"key": "value", ...}}.
 */
public class AttributesPayload {

    private final Map<String, String> attributes = new LinkedHashMap<>();

    public void fromJson(String json) throws JSONException {
        JSONObject object = new JSONObject(json).optJSONObject("attributes");
        // Without an attributes object, the map stays unchanged.
        if (object == null) return;
        for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
            String key = keys.next();
            attributes.put(key, object.getString(key));
        }
    }

    public Map<String, String> getAttributes() {
        return attributes;
    }
}
