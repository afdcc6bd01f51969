/*
 * Single-method strategy interface that decides how a caught exception is handled.
 */
package errors;

public interface ErrorHandler {
    void handle(Exception e);
}
