package config;

import org.json.JSONObject;

/**
 * The SDK's remote configuration, as parsed by ConfigParser.
 */
public class Config {

    private final JSONObject json;

    Config(JSONObject json) {
        this.json = json;
    }

    public JSONObject getJson() {
        return json;
    }
}
