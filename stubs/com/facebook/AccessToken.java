// Stand-in for the Facebook SDK's AccessToken (Facebook login needs Facebook's servers): the token
// of the account the stand-in login answered with; it keeps the account's email for the "me" request.
package com.facebook;

import java.util.ArrayList;

public final class AccessToken {
    private static final long LIFETIME_MS = 60L * 24 * 3600 * 1000;
    private static AccessToken current;
    final String userId;
    final String email;
    private final long expires = System.currentTimeMillis() + LIFETIME_MS;

    public AccessToken(String userId, String email) {
        this.userId = userId;
        this.email = email;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    /** Every tracker that is tracking hears of the change. */
    public static void setCurrentAccessToken(AccessToken token) {
        AccessToken old = current;
        current = token;
        for (AccessTokenTracker tracker : new ArrayList<>(AccessTokenTracker.TRACKING)) {
            tracker.onCurrentAccessTokenChanged(old, token);
        }
    }

    public boolean isExpired() {
        return System.currentTimeMillis() >= expires;
    }
}
