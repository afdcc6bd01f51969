/*
 * Gson binds firebase_token and error_code by annotation and success by name. The flag's getter is
 * getSuccess, not isSuccess, and an absent token returns null.
 */
package com.jalnoria.eber.driver.models.responsemodels;

import com.google.gson.annotations.SerializedName;

/**
 * The reply of generate_firebase_access_token: the custom token for Firebase sign-in.
 */
public class GenerateFirebaseTokenResponse {

    private boolean success;
    @SerializedName("firebase_token") private String firebaseToken;
    @SerializedName("error_code") private int errorCode;

    public boolean getSuccess() { return success; }
    public String getFirebaseToken() { return firebaseToken; }
    public int getErrorCode() { return errorCode; }
}
