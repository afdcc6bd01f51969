/*
 * Gson model of a card; id has no @SerializedName, so it reads the JSON key id as it stands.
 */
package com.jalnoria.eber.driver.models.datamodels;

import com.google.gson.annotations.SerializedName;

/**
 * A saved payment card.
 */
public class Card {

    private String id;
    /**
     * isDefault is an int flag, not a boolean, and the only field with a setter.
     */
    @SerializedName("is_default") private int isDefault;
    @SerializedName("last_four") private String lastFour;
    @SerializedName("card_type") private String cardType;

    public String getId() { return id; }
    public int getIsDefault() { return isDefault; }
    public void setIsDefault(int isDefault) { this.isDefault = isDefault; }
    public String getLastFour() { return lastFour; }
    public String getCardType() { return cardType; }
}
