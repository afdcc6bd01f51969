/*
 * Gson maps wallet_history and error_code through @SerializedName and success by name. The list
 * keeps the JSON array's order as received and is null when the key is absent.
 */
package com.jalnoria.eber.driver.models.responsemodels;

import com.google.gson.annotations.SerializedName;
import com.jalnoria.eber.driver.models.datamodels.WalletHistory;

import java.util.List;

/**
 * The reply of get_wallet_history: the wallet's entries, newest first.
 */
public class WalletHistoryResponse {

    private boolean success;
    @SerializedName("error_code") private int errorCode;
    @SerializedName("wallet_history") private List<WalletHistory> walletHistory;

    public boolean isSuccess() { return success; }
    public int getErrorCode() { return errorCode; }
    public List<WalletHistory> getWalletHistory() { return walletHistory; }
}
