package com.jalnoria.eber.driver.models.datamodels;

/**
 * A chat message of a trip in the Firebase database.
 */
public class Message {

    private int type;
    private boolean is_read;

    public int getType() { return type; }
    public boolean isIs_read() { return is_read; }
}
