// Stand-in for the Facebook SDK's AccessToken: the token of the current login, active while it is set.
package com.facebook;

public final class AccessToken {
    private static volatile AccessToken current;

    private final String token;

    public AccessToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    /** Sets (or with null clears) the current token; login and logOut call it, tests may too. */
    public static void setCurrentAccessToken(AccessToken accessToken) {
        current = accessToken;
    }

    /**
     * Any set token counts as active here, unlike the SDK, which also checks expiry.
     */
    public static boolean isCurrentAccessTokenActive() {
        return current != null;
    }

    /** Answers at once: refreshed with the current token when one is active, else failed. */
    public static void refreshCurrentAccessTokenAsync(AccessTokenRefreshCallback callback) {
        AccessToken token = current;
        if (token != null) {
            callback.OnTokenRefreshed(token);
        } else {
            callback.OnTokenRefreshFailed(new FacebookException("no current access token to refresh"));
        }
    }

    public interface AccessTokenRefreshCallback {
        void OnTokenRefreshed(AccessToken accessToken);

        void OnTokenRefreshFailed(FacebookException exception);
    }
}
