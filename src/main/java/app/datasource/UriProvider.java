/*
 * Resolves a Uri by handing the stored Context to the wrapped provider on every getUri call; the
 * provider's FileNotFoundException propagates to the caller.
 */
package app.datasource;

import android.content.Context;
import android.net.Uri;

import app.provider.DataProvider;

import java.io.FileNotFoundException;

public class UriProvider {

    private final DataProvider<Uri, Context> uriSource;
    private final Context context;

    public UriProvider(Context context, DataProvider<Uri, Context> uriSource) {
        this.context = context;
        this.uriSource = uriSource;
    }

    public Uri getUri() throws FileNotFoundException {
        return uriSource.get(context);
    }
}
