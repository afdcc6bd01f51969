/*
 * Gson model of the reply, in which success, error_code and message are read along with the
 * balance; wallet is a double that stays 0 when its key is missing.
 */
package com.jalnoria.eber.driver.models.responsemodels;

import com.google.gson.annotations.SerializedName;

/**
 * The reply of add_wallet_amount: the new wallet balance.
 */
public class AddWalletResponse {

    private boolean success;
    @SerializedName("error_code") private int errorCode;
    private String message;
    private double wallet;
    @SerializedName("wallet_currency_code") private String walletCurrencyCode;

    public boolean isSuccess() { return success; }
    public int getErrorCode() { return errorCode; }
    public String getMessage() { return message; }
    public double getWallet() { return wallet; }
    public String getWalletCurrencyCode() { return walletCurrencyCode; }
}
