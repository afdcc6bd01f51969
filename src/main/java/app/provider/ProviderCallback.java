package app.provider;

import callback.Callback;

/**
 * A DataProvider's result sink: callback.Callback (onSuccess, onError).
 */
public interface ProviderCallback<T> extends Callback<T> {
}
