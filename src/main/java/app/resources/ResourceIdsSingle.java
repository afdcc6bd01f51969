package app.resources;

/**
 * Holds one resource id as a constant, assigned once at class load.
 */
public final class ResourceIdsSingle {
    public static final int resourceId;

    static {
        resourceId = 2131755011;
    }
}
