/*
 * An immutable attribute that is made only through Builder. The key and value are fixed when the
 * Builder is created; the email, removed and version fields default to null, false and 0.
 * toBuilder copies all five fields, so a changed copy is made as
 * attr.toBuilder().setRemoved(true).build(), leaving the original as it was.
 */
package app.model;

/**
 * One user attribute: a key and value of the user with the given email. version tells where it
 * came from (1: synced from the server), removed marks one deleted on the server.
 */
public class UserAttribute {

    private final String key;
    private final String value;
    private final String userEmail;
    private final boolean removed;
    private final int version;

    private UserAttribute(Builder builder) {
        key = builder.key;
        value = builder.value;
        userEmail = builder.userEmail;
        removed = builder.removed;
        version = builder.version;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public String getUserEmail() {
        return userEmail;
    }

    public boolean isRemoved() {
        return removed;
    }

    public int getVersion() {
        return version;
    }

    /**
     * The Builder constructor takes only key and value, so the other three fields are carried over
     * through their setters.
     */
    public Builder toBuilder() {
        return new Builder(key, value).setUserEmail(userEmail).setRemoved(removed).setVersion(version);
    }

    public static class Builder {
        private final String key;
        private final String value;
        private String userEmail;
        private boolean removed;
        private int version;

        public Builder(String key, String value) {
            this.key = key;
            this.value = value;
        }

        public Builder setUserEmail(String userEmail) {
            this.userEmail = userEmail;
            return this;
        }

        public Builder setRemoved(boolean removed) {
            this.removed = removed;
            return this;
        }

        public Builder setVersion(int version) {
            this.version = version;
            return this;
        }

        /**
         * Each call returns a new instance holding the Builder's current values.
         */
        public UserAttribute build() {
            return new UserAttribute(this);
        }
    }
}
