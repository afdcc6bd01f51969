/*
 * Reads a string directly from a provider that needs no input, passing null for its Void argument
 * and letting its FileNotFoundException reach the caller.
 */
package app.datasource;

import android.annotation.SuppressLint;

import app.provider.DataProvider;

import java.io.FileNotFoundException;

public class StringDataSource {

    private final DataProvider<String, Void> source;

    public StringDataSource(DataProvider<String, Void> source) {
        this.source = source;
    }

    @SuppressLint("ERADICATE_PARAMETER_NOT_NULLABLE")
    public String read() throws FileNotFoundException {
        return source.get(null);
    }
}
