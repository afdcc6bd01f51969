/*
 * Screens reach one shared object through getInstance and read or write its fields through plain
 * getters and setters. Nothing here saves the values, so they last only as long as the process
 * does. Only getInstance is synchronized; the accessors take no lock, so a value set on one thread
 * and read on another depends on the callers' own ordering.
 */
package com.jalnoria.eber.driver.models.singleton;

import com.google.android.libraries.places.api.model.AutocompleteSessionToken;

import java.util.ArrayList;
import java.util.List;

/**
 * The session and trip state kept in memory for the screens: the provider's speaking languages,
 * wallet currency and Places session token, and the current trip's rider, estimate and request
 * countdown. clearData() forgets the trip and keeps the provider's values.
 */
public class CurrentTrip {

    /**
     * Created on the first getInstance call and never reset, so clearData empties this same object
     * instead of replacing it.
     */
    private static CurrentTrip instance;

    private AutocompleteSessionToken autocompleteSessionToken;
    /**
     * Starts as an empty list, and setSpeakingLanguages never stores null, so the getter can be
     * iterated without a null check. The getter returns the stored list itself, so changes a
     * caller makes to it show up here.
     */
    private List<String> speakingLanguages = new ArrayList<>();
    private String walletCurrencyCode;

    private String userFirstName;
    private String userLastName;
    private String userPhone;
    private String phoneCountryCode;
    private String userProfileImage;
    private double userRate;
    private int totalTime;
    private double totalDistance;
    private int timeLeft;
    private int unit;

    private CurrentTrip() {
    }

    /**
     * Synchronized so that two threads calling at once cannot both see null and build two
     * instances.
     */
    public static synchronized CurrentTrip getInstance() {
        if (instance == null) {
            instance = new CurrentTrip();
        }
        return instance;
    }

    /**
     * After this call, getTimeLeft returns 0 and getUserFirstName returns null, the same values a
     * fresh instance has.
     */
    public void clearData() {
        userFirstName = null;
        userLastName = null;
        userPhone = null;
        phoneCountryCode = null;
        userProfileImage = null;
        userRate = 0;
        totalTime = 0;
        totalDistance = 0;
        timeLeft = 0;
        unit = 0;
    }

    public AutocompleteSessionToken getAutocompleteSessionToken() { return autocompleteSessionToken; }
    public void setAutocompleteSessionToken(AutocompleteSessionToken token) { autocompleteSessionToken = token; }
    public List<String> getSpeakingLanguages() { return speakingLanguages; }
    /**
     * A null argument becomes a new empty list; for example, setSpeakingLanguages(null) followed
     * by getSpeakingLanguages().size() gives 0. Any other list is stored as passed, not copied.
     */
    public void setSpeakingLanguages(List<String> languages) { speakingLanguages = languages == null ? new ArrayList<>() : languages; }
    public String getWalletCurrencyCode() { return walletCurrencyCode; }
    public void setWalletCurrencyCode(String code) { walletCurrencyCode = code; }

    public String getUserFirstName() { return userFirstName; }
    public void setUserFirstName(String name) { userFirstName = name; }
    public String getUserLastName() { return userLastName; }
    public void setUserLastName(String name) { userLastName = name; }
    public String getUserPhone() { return userPhone; }
    public void setUserPhone(String phone) { userPhone = phone; }
    public String getPhoneCountryCode() { return phoneCountryCode; }
    public void setPhoneCountryCode(String code) { phoneCountryCode = code; }
    /** A full URL, loaded as it is. */
    public String getUserProfileImage() { return userProfileImage; }
    public void setUserProfileImage(String url) { userProfileImage = url; }
    public double getUserRate() { return userRate; }
    public void setUserRate(double rate) { userRate = rate; }
    /** Minutes. */
    public int getTotalTime() { return totalTime; }
    public void setTotalTime(int time) { totalTime = time; }
    public double getTotalDistance() { return totalDistance; }
    public void setTotalDistance(double distance) { totalDistance = distance; }
    /** Seconds left to answer a trip request. */
    public int getTimeLeft() { return timeLeft; }
    public void setTimeLeft(int seconds) { timeLeft = seconds; }
    public int getUnit() { return unit; }
    public void setUnit(int unit) { this.unit = unit; }
}
