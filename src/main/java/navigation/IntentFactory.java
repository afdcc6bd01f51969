package navigation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import model.ShareRequest;

/**
 * Builds the intent that opens a share's target screen (its class name), with the share request
 * as extra EXTRA_SHARE_REQUEST when there is one.
 */
public final class IntentFactory {

    public static final String EXTRA_SHARE_REQUEST = "share_request";

    private IntentFactory() {
    }

    public static Intent createIntent(Context context, String target, ShareRequest request) {
        Intent intent = new Intent().setClassName(context, target);
        if (request != null) {
            intent.putExtra(EXTRA_SHARE_REQUEST, request);
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }
}
