package com.jalnoria.eber.driver.models.responsemodels;

import com.google.gson.annotations.SerializedName;
import com.jalnoria.eber.driver.models.datamodels.AdminSettings;

/**
 * The reply of get_provider_setting_detail: the admin settings.
 */
public class SettingsDetailsResponse {

    @SerializedName("admin_settings") private AdminSettings adminSettings;

    public AdminSettings getAdminSettings() { return adminSettings; }
}
