/*
 * Each line is immutable: all three fields are final and set once in the constructor with no
 * setters, so a changed line needs a new Invoice.
 */
package com.jalnoria.eber.driver.models.datamodels;

/**
 * One line of a trip invoice, built by DateFormats.
 */
public class Invoice {

    private final String title;
    private final String subTitle;
    private final String price;

    public Invoice(String title, String subTitle, String price) {
        this.title = title;
        this.subTitle = subTitle;
        this.price = price;
    }

    public String getTitle() { return title; }
    public String getSubTitle() { return subTitle; }
    public String getPrice() { return price; }
}
