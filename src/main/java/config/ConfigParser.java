package config;

import org.json.JSONException;
import org.json.JSONObject;

public final class ConfigParser {

    private ConfigParser() {
    }

    /**
     * Text that is missing or not a JSON object gives an empty configuration.
     */
    public static Config parse(String json) {
        try {
            return new Config(new JSONObject(json == null ? "{}" : json));
        } catch (JSONException e) {
            return new Config(new JSONObject());
        }
    }
}
