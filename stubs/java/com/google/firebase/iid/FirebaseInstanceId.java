/*
 * Stand-in for Firebase's FirebaseInstanceId (firebase-iid), because Firebase Cloud Messaging
 * needs Google's push service, which this app's hosts (tests, start runner) cannot reach. It hands
 * out a per-install token: made once, kept in the app's preferences (file "firebase_iid"), and
 * returned through a completed Task. Only the members the app calls.
 */
package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.lanletia.AppController;

import java.util.UUID;

public class FirebaseInstanceId {

    private static final String PREFS_NAME = "firebase_iid";
    private static final String KEY_TOKEN = "token";
    private static FirebaseInstanceId instance;

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            instance = new FirebaseInstanceId();
        }
        return instance;
    }

    public Task<InstanceIdResult> getInstanceId() {
        SharedPreferences prefs = AppController.getInstance().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String token = prefs.getString(KEY_TOKEN, null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_TOKEN, token).apply();
        }
        final String installToken = token;
        InstanceIdResult result = () -> installToken;
        return Tasks.forResult(result);
    }
}
