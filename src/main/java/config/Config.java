package config;

/**
 * The SDK's remote configuration, as parsed by ConfigParser. Nothing reads a value of it, so it
 * holds none.
 */
public class Config {

    Config() {
    }
}
