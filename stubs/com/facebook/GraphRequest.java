// Stand-in for the Facebook SDK's GraphRequest (the Graph API can't be had here): the "me" request
// answers, on the main thread, with the requested fields the token's account has (id, email).
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {
    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    /** With no valid token the callback gets no object. */
    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(() -> {
            JSONObject me = null;
            if (accessToken != null && !accessToken.isExpired()) {
                me = new JSONObject();
                for (String field : parameters.getString("fields", "id").split(",")) {
                    try {
                        if (field.trim().equals("id")) {
                            me.put("id", accessToken.userId);
                        } else if (field.trim().equals("email")) {
                            me.putOpt("email", accessToken.email);
                        }
                    } catch (JSONException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
            callback.onCompleted(me, new GraphResponse());
        });
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }
}
