// Stand-in for the Facebook SDK's FacebookActivity: the login screen, which here signs nobody in.
package com.facebook;

import android.app.Activity;
import android.os.Bundle;

public class FacebookActivity extends Activity {
    /** Result extra: the access token of a successful login (with RESULT_OK). */
    public static final String EXTRA_ACCESS_TOKEN = "com.facebook.FacebookActivity.ACCESS_TOKEN";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No account can sign in here: the screen closes as if the user backed out (RESULT_CANCELED).
        finish();
    }
}
