package environment;

/**
 * The server environment the SDK talks to.
 */
public enum Environment {
    LIVE
}
