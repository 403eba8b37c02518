/*
 * Stand-in for Firebase's FirebaseMessaging (firebase-messaging), because Firebase Cloud Messaging
 * needs Google's push service, which this app's hosts (tests, start runner) cannot reach.
 * subscribeToTopic records the topic in the app's preferences (file "firebase_messaging", string
 * set "topics"). Only the members the app calls.
 */
package com.google.firebase.messaging;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.lanletia.AppController;

import java.util.HashSet;
import java.util.Set;

public class FirebaseMessaging {

    private static final String PREFS_NAME = "firebase_messaging";
    private static final String KEY_TOPICS = "topics";
    private static FirebaseMessaging instance;

    public static synchronized FirebaseMessaging getInstance() {
        if (instance == null) {
            instance = new FirebaseMessaging();
        }
        return instance;
    }

    public Task<Void> subscribeToTopic(String topic) {
        SharedPreferences prefs = AppController.getInstance().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        Set<String> topics = new HashSet<>(prefs.getStringSet(KEY_TOPICS, new HashSet<>()));
        topics.add(topic);
        prefs.edit().putStringSet(KEY_TOPICS, topics).apply();
        return Tasks.forResult(null);
    }
}
