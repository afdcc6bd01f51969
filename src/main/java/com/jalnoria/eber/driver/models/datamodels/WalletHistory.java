package com.jalnoria.eber.driver.models.datamodels;

import com.google.gson.annotations.SerializedName;

/**
 * One wallet entry: what it was for, the amount (negative when taken out) and the balance after it.
 */
public class WalletHistory {

    @SerializedName("created_at") private String createdAt;
    @SerializedName("wallet_description") private String walletDescription;
    @SerializedName("added_wallet") private double addedWallet;
    @SerializedName("total_wallet_amount") private double totalWalletAmount;
    @SerializedName("wallet_currency_code") private String walletCurrencyCode;

    public String getCreatedAt() { return createdAt; }
    public String getWalletDescription() { return walletDescription; }
    public double getAddedWallet() { return addedWallet; }
    public double getTotalWalletAmount() { return totalWalletAmount; }
    public String getWalletCurrencyCode() { return walletCurrencyCode; }
}
