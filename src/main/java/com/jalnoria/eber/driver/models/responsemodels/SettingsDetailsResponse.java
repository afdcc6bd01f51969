package com.jalnoria.eber.driver.models.responsemodels;

import com.google.gson.annotations.SerializedName;
import com.jalnoria.eber.driver.models.datamodels.AdminSettings;

/**
 * The reply of get_provider_setting_detail: the admin settings, and with a session the provider.
 */
public class SettingsDetailsResponse {

    @SerializedName("admin_settings") private AdminSettings adminSettings;
    @SerializedName("provider_detail") private ProviderDataResponse providerDetail;

    public AdminSettings getAdminSettings() { return adminSettings; }
    public ProviderDataResponse getProviderDetail() { return providerDetail; }
}
