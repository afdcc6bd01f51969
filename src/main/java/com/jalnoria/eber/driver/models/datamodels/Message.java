package com.jalnoria.eber.driver.models.datamodels;

/**
 * A chat message of a trip in the Firebase database, stored under its id: type 10 is the
 * rider's, 20 the provider's.
 */
public class Message {

    private String id;
    private String message;
    private String time;
    private int type;
    private boolean is_read;

    public Message() {
    }

    public Message(String id, String message, String time, int type) {
        this.id = id;
        this.message = message;
        this.time = time;
        this.type = type;
    }

    public String getId() { return id; }
    public String getMessage() { return message; }
    public String getTime() { return time; }
    public int getType() { return type; }
    public boolean isIs_read() { return is_read; }
}
