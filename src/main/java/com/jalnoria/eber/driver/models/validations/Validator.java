package com.jalnoria.eber.driver.models.validations;

/**
 * The result of a check of an input: whether it is valid, and the message to show if not.
 */
public class Validator {

    private final boolean valid;
    private final String errorMsg;

    public Validator(boolean valid, String errorMsg) {
        this.valid = valid;
        this.errorMsg = errorMsg;
    }

    public boolean isValid() { return valid; }
    public String getErrorMsg() { return errorMsg; }
}
