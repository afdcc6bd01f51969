/*
 * Gson binds the snake_case keys through @SerializedName and the one-word keys (token, email,
 * phone, address, bio, zipcode, picture, languages, success) by field name, so renaming one of
 * those fields stops it being filled without any error. The fields are read only through the
 * getters. SettingsDetailsResponse reuses this type for its provider_detail value, so a change
 * here affects that reply as well as the login, registration and update replies.
 */
package com.jalnoria.eber.driver.models.responsemodels;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The reply of providerslogin, providerregister and providerupdatedetail: the provider's
 * session and profile, which DateFormats stores.
 */
public class ProviderDataResponse {

    private boolean success;
    @SerializedName("error_code") private int errorCode;
    @SerializedName("provider_id") private String providerId;
    private String token;
    @SerializedName("first_name") private String firstName;
    @SerializedName("last_name") private String lastName;
    private String email;
    private String phone;
    @SerializedName("country_phone_code") private String countryPhoneCode;
    private String address;
    private String bio;
    private String zipcode;
    private String picture;
    @SerializedName("login_by") private String loginBy;
    @SerializedName("social_unique_id") private String socialUniqueId;
    @SerializedName("wallet_currency_code") private String walletCurrencyCode;
    @SerializedName("referral_code") private String referralCode;
    /**
     * Each int flag here reads 0 when its key is missing, the same as a 0 the server sent. Callers
     * cannot tell the two apart.
     */
    @SerializedName("referral_status") private int referralStatus;
    @SerializedName("document_status") private int documentStatus;
    @SerializedName("edit_lock_flag") private int editLockFlag;
    @SerializedName("is_provider_online") private int isProviderOnline;
    /**
     * A plain string list built from the JSON array. It is null when the key is absent, and
     * CurrentTrip.setSpeakingLanguages turns a null into an empty list if it is passed there.
     */
    private List<String> languages;

    public boolean isSuccess() { return success; }
    public int getErrorCode() { return errorCode; }
    public String getProviderId() { return providerId; }
    public String getToken() { return token; }
    public String getFirstName() { return firstName; }
    public String getLastName() { return lastName; }
    public String getEmail() { return email; }
    public String getPhone() { return phone; }
    public String getCountryPhoneCode() { return countryPhoneCode; }
    public String getAddress() { return address; }
    public String getBio() { return bio; }
    public String getZipcode() { return zipcode; }
    public String getPicture() { return picture; }
    public String getLoginBy() { return loginBy; }
    public String getSocialUniqueId() { return socialUniqueId; }
    public String getWalletCurrencyCode() { return walletCurrencyCode; }
    public String getReferralCode() { return referralCode; }
    public int getReferralStatus() { return referralStatus; }
    public int getDocumentStatus() { return documentStatus; }
    public int getEditLockFlag() { return editLockFlag; }
    public int getIsProviderOnline() { return isProviderOnline; }
    public List<String> getLanguages() { return languages; }
}
