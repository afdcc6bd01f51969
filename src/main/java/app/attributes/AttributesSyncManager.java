/*
 * Entry point for attribute syncing. create wires a network manager and preferences into the API
 * client, pairs that client with storage in a repository, and wraps the repository. sync first
 * checks that the user is identified and then that the backend attributes feature is available,
 * logging and stopping at the first check that fails. Only after both pass does it read the user's
 * email and stored etag and pass them to the repository, whose request completes through
 * callbacks.
 */
package app.attributes;

import android.content.Context;

import core.Feature;
import app.preferences.PreferencesUtils;
import app.settings.SettingsManager;
import app.user.UserManager;
import logging.Logger;

import com.instabug.library.networkv2.NetworkManager;

public class AttributesSyncManager {

    private AttributesRepository repository = null;

    /**
     * Package-private, letting a repository be injected directly, while outside code obtains an
     * instance through create.
     */
    AttributesSyncManager(AttributesRepository repository) {
        this.repository = repository;
    }

    static public AttributesSyncManager create(Context context) {
        NetworkManager networkManager = new NetworkManager();
        PreferencesUtils preferencesUtils = new PreferencesUtils(context, "instabug");

        AttributesApiClient apiClient = new AttributesApiClient(networkManager, preferencesUtils);

        AttributesStorage storage = new AttributesStorage();

        AttributesRepository repository = new AttributesRepository(
                apiClient,
                storage
        );

        AttributesSyncManager syncKit = new AttributesSyncManager(repository);
        return syncKit;
    }

    boolean isIdentified() {
        boolean ret = UserManager.isUserIdentified();
        return ret;
    }

    boolean isSyncAvailable() {
        boolean ret = SettingsManager.isFeatureAvailable(Feature.BE_USER_ATTRIBUTES);
        return ret;
    }

    public void sync() {
        final String LOG_TAG_REFRESH = "AttributesSyncManager";
        if (!isIdentified()) {
            Logger.log(LOG_TAG_REFRESH, "current user is not identified");
        } else if (!isSyncAvailable()) {
            Logger.log(LOG_TAG_REFRESH, "sync feature is not available");
        } else {
            String userEmail = UserManager.getUserEmail();
            String etagHeader = UserManager.getAttributesEtag();

            // With a null repository, sync does nothing and logs nothing.
            if (repository != null) {
                repository.syncAttributes(userEmail, etagHeader);
            }
        }
    }
}
