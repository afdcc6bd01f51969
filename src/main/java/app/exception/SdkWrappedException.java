/*
 * Unchecked exception that either wraps another exception as its cause or carries a plain message.
 */
package app.exception;

public final class SdkWrappedException extends RuntimeException {

    public SdkWrappedException(Exception exception) {
        super(exception);
    }

    public SdkWrappedException(String message) {
        super(message);
    }
}
