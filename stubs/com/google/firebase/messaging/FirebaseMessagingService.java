// Stand-in for Firebase Messaging's FirebaseMessagingService: the service the app extends to get tokens and messages.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {
    /** Called with a newly issued registration token. */
    public void onNewToken(String token) {
    }

    /** Called with a message delivered to this app. */
    public void onMessageReceived(RemoteMessage message) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
