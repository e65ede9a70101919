// Stand-in for the Facebook SDK's FacebookSdk: initialises once an application id is set.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    private static volatile String applicationId;
    private static volatile boolean initialized;

    private FacebookSdk() {
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static void setApplicationId(String id) {
        applicationId = id;
    }

    public static synchronized void sdkInitialize(Context context) {
        if (context == null) {
            throw new FacebookException("sdkInitialize: context is null");
        }
        // Only setApplicationId sets the id here; the SDK also reads it from the manifest.
        if (applicationId == null || applicationId.isEmpty()) {
            throw new FacebookException("sdkInitialize: no application id has been set");
        }
        initialized = true;
    }

    /** Test hook: forgets the application id, the initialisation and the current access token. */
    public static synchronized void resetForTests() {
        applicationId = null;
        initialized = false;
        AccessToken.setCurrentAccessToken(null);
    }
}
