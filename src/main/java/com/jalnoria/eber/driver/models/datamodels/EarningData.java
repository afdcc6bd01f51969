package com.jalnoria.eber.driver.models.datamodels;

/**
 * One line of an earning section, built by DateFormats; titleMain names the section.
 */
public class EarningData {

    private final String titleMain;
    private final String title;
    private final String price;

    public EarningData(String titleMain, String title, String price) {
        this.titleMain = titleMain;
        this.title = title;
        this.price = price;
    }

    public String getTitleMain() { return titleMain; }
    public String getTitle() { return title; }
    public String getPrice() { return price; }
}
