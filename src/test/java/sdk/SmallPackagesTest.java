/*
 * Checks a few small helpers under Robolectric: SettingsManager's map of URI labels,
 * ReportContext's fallback name, RequestOptions holding a value for an Option, and
 * BooleanDataSource passing its result to a ProviderCallback.
 */
package sdk;

import static org.junit.Assert.assertEquals;

import android.net.Uri;

import app.datasource.BooleanDataSource;
import app.lifecycle.ReportContext;
import app.provider.ProviderCallback;
import app.request.RequestOptions;
import app.settings.SettingsManager;
import core.ContextProvider;

import com.bumptech.glide.load.Option;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import support.Wait;

@RunWith(RobolectricTestRunner.class)
public class SmallPackagesTest {

    @Test
    public void uriLabelsKeepTheThreeNewestSmallFiles() throws IOException {
        ContextProvider.setContext(RuntimeEnvironment.getApplication());
        SettingsManager settings = SettingsManager.getInstance();
        // The map is cleared first because it lives in the SettingsManager singleton and keeps
        // earlier entries.
        settings.getUriLabels().clear();
        Uri[] uris = new Uri[4];
        for (int i = 0; i < 4; i++) {
            File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "clip" + i);
            try (FileOutputStream out = new FileOutputStream(file)) {
                // Ten bytes each, so every file exists with a small nonzero size.
                out.write(new byte[10]);
            }
            uris[i] = Uri.fromFile(file);
            settings.addUriLabel(uris[i], "clip " + i);
        }
        // A URI whose file does not exist is expected to be left out.
        settings.addUriLabel(Uri.fromFile(new File("/missing")), "missing");
        // Four existing files went in, but only the three newest remain, in insertion order;
        // uris[0] was dropped.
        assertEquals(Arrays.asList(uris[1], uris[2], uris[3]), new ArrayList<>(settings.getUriLabels().keySet()));
    }

    @Test
    public void fallbackNameRequestOptionsAndBooleanDataSource() {
        ContextProvider.setContext(RuntimeEnvironment.getApplication());
        ReportContext report = ReportContext.getInstance();
        report.setFallbackName("Home");
        // An empty override name makes getResolvedName fall back to the fallback name.
        report.setOverrideName("");
        assertEquals("Home", report.getResolvedName());

        Option<String> option = Option.memory("size", "small");
        RequestOptions options = new RequestOptions();
        // An option never set reads as its default, "small".
        assertEquals("small", options.getOption(option));
        assertEquals("large", options.set(option, "large").getOption(option));
        // set changes this instance, and equality compares the values held, so a new instance
        // given the same value equals it.
        assertEquals(new RequestOptions().set(option, "large"), options);

        List<Object> results = new ArrayList<>();
        new BooleanDataSource(param -> true).load(new ProviderCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                results.add(result);
            }

            @Override
            public void onError(Throwable error) {
                results.add(error);
            }
        });
        // The callback may arrive later, so the test waits for the first result, which must be the
        // true from the lambda rather than an error.
        Wait.until(() -> !results.isEmpty());
        assertEquals(true, results.get(0));
    }
}
