/*
 * Stand-in for Firebase's FirebaseMessagingService (firebase-messaging), because Firebase Cloud
 * Messaging needs Google's push service, which this app's hosts (tests, start runner) cannot
 * reach. A plain Service; a push is delivered by calling onMessageReceived, a new token by
 * calling onNewToken. Only the members the app overrides.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
