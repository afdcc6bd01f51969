package com.jalnoria.eber.driver.models.datamodels;

/**
 * A language a driver can speak; selected marks the ones checked on the settings screen.
 */
public class Language {

    private String id;
    private String name;
    private boolean selected;

    public String getId() { return id; }
    public String getName() { return name; }
    public boolean isSelected() { return selected; }
    public void setSelected(boolean selected) { this.selected = selected; }
}
