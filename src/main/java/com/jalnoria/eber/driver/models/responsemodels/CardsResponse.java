/*
 * Gson fills these private fields from the JSON reply, and nothing in the class writes them
 * afterwards. A key the reply omits leaves the Java default, so a caller sees false, 0, 0.0 or
 * null instead of an error, and should check isSuccess before trusting the rest.
 */
package com.jalnoria.eber.driver.models.responsemodels;

import com.google.gson.annotations.SerializedName;
import com.jalnoria.eber.driver.models.datamodels.Card;
import com.jalnoria.eber.driver.models.datamodels.PaymentGateway;

import java.util.List;

/**
 * The reply of cards, get_stripe_payment_intent, get_stripe_add_card_intent and
 * send_paystack_required_detail: cards, gateways and wallet, or what a payment step needs next.
 */
public class CardsResponse {

    private boolean success;
    /**
     * Read from error_code. It stays 0 when the reply carries none, so 0 alone does not show that
     * a code was sent.
     */
    @SerializedName("error_code") private int errorCode;
    private String message;
    /**
     * Keyed card, in the singular. It is null, not an empty list, when the reply has no such key.
     */
    private List<Card> card;
    @SerializedName("payment_gateway") private List<PaymentGateway> paymentGateway;
    /**
     * Defaults to 0.0 when absent, which reads the same as an empty wallet. walletCurrencyCode
     * stays null then.
     */
    private double wallet;
    @SerializedName("wallet_currency_code") private String walletCurrencyCode;
    @SerializedName("payment_gateway_type") private int paymentGatewayType;
    @SerializedName("payment_method") private String paymentMethod;
    @SerializedName("client_secret") private String clientSecret;
    @SerializedName("html_form") private String htmlForm;
    @SerializedName("required_param") private String requiredParam;
    private String reference;
    private String error;
    @SerializedName("error_message") private String errorMessage;
    @SerializedName("authorization_url") private String authorizationUrl;

    public boolean isSuccess() { return success; }
    public int getErrorCode() { return errorCode; }
    public String getMessage() { return message; }
    public List<Card> getCard() { return card; }
    public List<PaymentGateway> getPaymentGateway() { return paymentGateway; }
    public double getWallet() { return wallet; }
    public String getWalletCurrencyCode() { return walletCurrencyCode; }
    public int getPaymentGatewayType() { return paymentGatewayType; }
    public String getPaymentMethod() { return paymentMethod; }
    public String getClientSecret() { return clientSecret; }
    public String getHtmlForm() { return htmlForm; }
    public String getRequiredParam() { return requiredParam; }
    public String getReference() { return reference; }
    public String getError() { return error; }
    public String getErrorMessage() { return errorMessage; }
    public String getAuthorizationUrl() { return authorizationUrl; }
}
