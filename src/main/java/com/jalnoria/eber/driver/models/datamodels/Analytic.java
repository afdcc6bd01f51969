package com.jalnoria.eber.driver.models.datamodels;

/**
 * One tile of the earning analytics, built by DateFormats.
 */
public class Analytic {

    private final String title;
    private final String value;

    public Analytic(String title, String value) {
        this.title = title;
        this.value = value;
    }

    public String getTitle() { return title; }
    public String getValue() { return value; }
}
