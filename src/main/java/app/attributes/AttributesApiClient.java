package app.attributes;

import app.model.UserAttribute;
import app.network.Request;
import app.preferences.PreferencesUtils;
import app.user.UserManager;

import com.instabug.library.networkv2.NetworkManager;
import com.instabug.library.networkv2.RequestResponse;

import java.util.List;

/**
 * Sends the attributes request. A 200 answer gives the attributes and stores its ETag; a 304 (the
 * ETag sent still matches) gives null, so the stored attributes stay as they are.
 */
class AttributesApiClient {

    private final NetworkManager networkManager;
    private final PreferencesUtils preferencesUtils;

    AttributesApiClient(NetworkManager networkManager, PreferencesUtils preferencesUtils) {
        this.networkManager = networkManager;
        this.preferencesUtils = preferencesUtils;
    }

    void execute(Request request, Request.Callbacks<List<UserAttribute>, Throwable> callbacks) {
        networkManager.doRequest(request, new Request.Callbacks<RequestResponse, Throwable>() {
            @Override
            public void onSucceeded(RequestResponse response) {
                if (response.getResponseCode() == 304) {
                    callbacks.onSucceeded(null);
                } else if (response.getResponseCode() != 200) {
                    callbacks.onFailed(new IllegalStateException("Status code " + response.getResponseCode()));
                } else {
                    try {
                        String body = AttributesRequestFactory.extractBody(response);
                        List<UserAttribute> attributes = AttributesRequestFactory.toAttributeList(
                                AttributesRequestFactory.parseJson(body).getAttributes());
                        callbacks.onSucceeded(attributes);
                        preferencesUtils.putString(UserManager.ATTRIBUTES_ETAG, response.getHeader("ETag"));
                    } catch (Exception e) {
                        callbacks.onFailed(e);
                    }
                }
            }

            @Override
            public void onFailed(Throwable error) {
                callbacks.onFailed(error);
            }
        });
    }
}
