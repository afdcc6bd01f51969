package errors;

/**
 * Discards every exception it receives, without logging or rethrowing.
 */
public class SilentErrorHandler implements ErrorHandler {
    @Override
    public void handle(Exception e) {
        // Silent - do nothing
    }
}
