package app.provider;

import java.io.FileNotFoundException;

/**
 * Gives a value for a parameter; the SDK's user hands one in to a data source.
 */
public interface DataProvider<T, P> {

    T get(P param) throws FileNotFoundException;

    /**
     * Gets the value on a thread of its own and hands it, or the failure, to the callback.
     */
    default void getAsync(P param, ProviderCallback<T> callback) {
        new Thread(() -> {
            try {
                callback.onSuccess(get(param));
            } catch (Exception e) {
                callback.onError(e);
            }
        }).start();
    }
}
