/*
 * Gson model in which each field is filled from the snake_case key named beside it and is only
 * read back through its getter, with null for any key the reply omits.
 */
package com.jalnoria.eber.driver.models.datamodels;

import com.google.gson.annotations.SerializedName;

/**
 * The provider's saved bank account; the account number holds only its unmasked tail.
 */
public class Bankdetails {

    @SerializedName("account_holder_name") private String accountHolderName;
    @SerializedName("account_number") private String accountNumber;
    @SerializedName("routing_number") private String routingNumber;
    @SerializedName("account_holder_type") private String accountHolderType;

    public String getAccountHolderName() { return accountHolderName; }
    public String getAccountNumber() { return accountNumber; }
    public String getRoutingNumber() { return routingNumber; }
    public String getAccountHolderType() { return accountHolderType; }
}
