/*
 * Gson fills success and languages by field name and errorCode from error_code. With no languages
 * key, getLanguages returns null, so a caller that iterates it must check for that first.
 */
package com.jalnoria.eber.driver.models.responsemodels;

import com.google.gson.annotations.SerializedName;
import com.jalnoria.eber.driver.models.datamodels.Language;

import java.util.List;

/**
 * The reply of getlanguages: the languages a driver can speak.
 */
public class LanguageResponse {

    private boolean success;
    @SerializedName("error_code") private int errorCode;
    private List<Language> languages;

    public boolean isSuccess() { return success; }
    public int getErrorCode() { return errorCode; }
    public List<Language> getLanguages() { return languages; }
}
