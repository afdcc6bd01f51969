package app.install;

import oa.q_2;

import ia.a_2;

public class InstallErrorException extends q_2 {
    private final int errorCode;

    public InstallErrorException(int errorCode) {
        super(String.format("Install Error(%d): %s", errorCode, a_2.a(errorCode)));
        // super() must come first, so the message is built before a zero code is rejected.
        if (errorCode == 0) {
            throw new IllegalArgumentException("errorCode should not be 0.");
        }
        this.errorCode = errorCode;
    }
}
