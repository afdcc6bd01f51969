/*
 * Exception carrying a nonzero install error code. Its message embeds the code and the result of
 * zza.zza for it, and a zero code throws IllegalArgumentException.
 */
package app.install;

import com.google.android.play.core.install.model.zza;

public class InstallErrorException extends Exception {
    private final int errorCode;

    public InstallErrorException(int errorCode) {
        super(String.format("Install Error(%d): %s", errorCode, zza.zza(errorCode)));
        if (errorCode == 0) {
            throw new IllegalArgumentException("errorCode should not be 0.");
        }
        this.errorCode = errorCode;
    }
}
