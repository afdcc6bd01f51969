package apm.sync;

/**
 * A class for APM request exceptions
 */
public class ApmSyncRequestException extends Exception {

    public ApmSyncRequestException(String message) {
        // Every message gets this prefix, so callers pass only the detail.
        super("APM sync request error - " + message);
    }
}
