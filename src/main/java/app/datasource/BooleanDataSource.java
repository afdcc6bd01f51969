/*
 * Wraps a provider that needs no input, passing null as its Void argument, to read a flag either
 * directly or through a callback.
 */
package app.datasource;

import android.annotation.SuppressLint;

import app.provider.DataProvider;
import app.provider.ProviderCallback;

import java.io.FileNotFoundException;

public class BooleanDataSource {

    private final DataProvider<Boolean, Void> source;

    public BooleanDataSource(DataProvider<Boolean, Void> source) {
        this.source = source;
    }

    /**
     * The suppression covers the null passed for the Void parameter. The provider's
     * FileNotFoundException propagates to the caller.
     */
    @SuppressLint("ERADICATE_PARAMETER_NOT_NULLABLE")
    public boolean isEnabled() throws FileNotFoundException {
        return source.get(null);
    }

    @SuppressLint("ERADICATE_PARAMETER_NOT_NULLABLE")
    public void load(ProviderCallback<Boolean> callback) {
        source.getAsync(null, callback);
    }
}
