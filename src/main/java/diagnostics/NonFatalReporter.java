package diagnostics;

import logging.Logger;

/**
 * Reports an error the SDK survived (a failed database operation, say) without crashing the app.
 */
public final class NonFatalReporter {

    private NonFatalReporter() {
    }

    public static void report(Throwable error, String message) {
        Logger.logError("NonFatal", message, error);
    }
}
