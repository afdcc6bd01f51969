/*
 * Gson model of the admin settings reply: each field takes the JSON key in its @SerializedName,
 * and the getters only return what was parsed. There are no setters, so an absent key leaves null
 * for the strings, false for the switches and 0 for the phone length limits.
 */
package com.jalnoria.eber.driver.models.datamodels;

import com.google.gson.annotations.SerializedName;

/**
 * The admin settings: the app version the server expects and the switches, keys and limits
 * that DateFormats stores in the preferences.
 */
public class AdminSettings {

    /**
     * The version code is held as a String, not a number, so a caller comparing it with an int
     * version code has to parse it first, and a missing key gives null.
     */
    @SerializedName("android_provider_app_version_code") private String androidProviderAppVersionCode;
    @SerializedName("android_provider_app_force_update") private boolean androidProviderAppForceUpdate;
    @SerializedName("places_api_key") private String placesApiKey;
    @SerializedName("google_server_key") private String googleServerKey;
    @SerializedName("stripe_publishable_key") private String stripePublishableKey;
    /**
     * The boolean switches take JSON true or false, and a switch whose key is absent reads as
     * false, which means off.
     */
    @SerializedName("social_login_enabled") private boolean socialLoginEnabled;
    @SerializedName("referral_enabled") private boolean referralEnabled;
    @SerializedName("path_draw_enabled") private boolean pathDrawEnabled;
    @SerializedName("call_masking_enabled") private boolean callMaskingEnabled;
    @SerializedName("show_estimation") private boolean showEstimation;
    @SerializedName("phone_verification_required") private boolean phoneVerificationRequired;
    /**
     * Both limits are plain ints: a missing key reads as 0, which a caller cannot tell apart from
     * a limit really sent as 0.
     */
    @SerializedName("phone_min_length") private int phoneMinLength;
    @SerializedName("phone_max_length") private int phoneMaxLength;
    @SerializedName("admin_email") private String adminEmail;
    @SerializedName("admin_phone") private String adminPhone;

    public String getAndroidProviderAppVersionCode() { return androidProviderAppVersionCode; }
    public boolean isAndroidProviderAppForceUpdate() { return androidProviderAppForceUpdate; }
    public String getPlacesApiKey() { return placesApiKey; }
    public String getGoogleServerKey() { return googleServerKey; }
    public String getStripePublishableKey() { return stripePublishableKey; }
    public boolean isSocialLoginEnabled() { return socialLoginEnabled; }
    public boolean isReferralEnabled() { return referralEnabled; }
    public boolean isPathDrawEnabled() { return pathDrawEnabled; }
    public boolean isCallMaskingEnabled() { return callMaskingEnabled; }
    public boolean isShowEstimation() { return showEstimation; }
    public boolean isPhoneVerificationRequired() { return phoneVerificationRequired; }
    public int getPhoneMinLength() { return phoneMinLength; }
    public int getPhoneMaxLength() { return phoneMaxLength; }
    public String getAdminEmail() { return adminEmail; }
    public String getAdminPhone() { return adminPhone; }
}
