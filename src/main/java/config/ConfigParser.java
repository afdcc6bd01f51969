package config;

public final class ConfigParser {

    private ConfigParser() {
    }

    /**
     * Nothing reads a configuration value, so the text is not kept.
     */
    public static Config parse(String json) {
        return new Config();
    }
}
