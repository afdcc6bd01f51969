package app.network;

/**
 * One query parameter or header of a Request.
 */
public class RequestParameter<T> {

    private final String key;
    private final T value;

    public RequestParameter(String key, T value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public T getValue() {
        return value;
    }
}
