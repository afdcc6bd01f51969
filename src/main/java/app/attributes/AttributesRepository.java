/*
 * Fetches the signed-in user's attributes from the server and replaces the locally stored set with
 * them. syncAttributes builds the request through AttributesRequestFactory and hands it to the API
 * client. On a non-null result, it stamps each attribute with the user's email, removed=false and
 * version 1, then clears storage and inserts the new list. Failures are only logged and leave
 * storage untouched.
 */
package app.attributes;

import app.model.UserAttribute;
import app.network.Request;
import logging.Logger;

import java.util.ArrayList;
import java.util.List;

class AttributesRepository {

    private final AttributesStorage storage;
    private final AttributesApiClient requestProvider;

    AttributesRepository(
            AttributesApiClient requestProvider,
            AttributesStorage storage
    ) {
        this.requestProvider = requestProvider;
        this.storage = storage;
    }

    /**
     * Returns a new list of rebuilt copies in input order, each carrying the given values. For
     * example, two server attributes with email "a@b", false and 1 come back as two copies holding
     * those three values; the input list itself is left as is.
     */
    List<UserAttribute> withUserValues(
            List<UserAttribute> attrs, String userEmail, boolean removed, int version
    ) {
        List<UserAttribute> customAttrs = new ArrayList<>();

        for (UserAttribute serverAttr: attrs) {
            customAttrs.add(serverAttr.toBuilder().setRemoved(removed).setUserEmail(userEmail).setVersion(version).build());
        }

        return customAttrs;
    }

    void syncAttributes(
            String email,
            String etagHeader
    ) {
        final String LOG_TAG_REFRESH = "AttributesRepository";

        // Start the request chain that eventually saves the response to the storage
        Request req = AttributesRequestFactory.buildUserRequest(email, etagHeader);

        requestProvider.execute(req, new Request.Callbacks<List<UserAttribute>, Throwable>() {
            @Override
            public void onFailed(Throwable error) {
                Logger.logError(LOG_TAG_REFRESH, "Syncing user attributes got error: " + error.getMessage(), error);
            }

            @Override
            public void onSucceeded(List<UserAttribute> result) {
                // A null result leaves the stored attributes as they were. Otherwise storage is
                // cleared before the save, so the server's list replaces the old set instead of
                // being merged into it.
                if (result != null) {
                    // Update attrs with user values
                    List<UserAttribute> customAttrs = withUserValues(result, email, false, 1);

                    // Update user atts locally
                    storage.resetStorage();
                    storage.saveAttributes(customAttrs);
                }
            }
        });
    }
}
