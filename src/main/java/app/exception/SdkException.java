/*
 * Unchecked exception that carries only a message, with no cause.
 */
package app.exception;

public class SdkException extends RuntimeException {
    public SdkException(String message) {
        super(message);
    }
}
