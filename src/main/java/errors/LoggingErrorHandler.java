/*
 * ErrorHandler that logs each exception through Logger.logError under a fixed tag, using the
 * exception's simple class name as the message.
 */
package errors;

import logging.Logger;

public class LoggingErrorHandler implements ErrorHandler {
    private final String tag;

    public LoggingErrorHandler(String tag) {
        this.tag = tag;
    }

    @Override
    public void handle(Exception e) {
        Logger.logError(tag, e.getClass().getSimpleName(), e);
    }
}
