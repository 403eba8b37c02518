/*
 * Stand-in for Firebase's RemoteMessage (firebase-messaging), because Firebase Cloud Messaging
 * needs Google's push service, which this app's hosts (tests, start runner) cannot reach. A push
 * is its data map and an optional notification body; it is delivered by calling the service's
 * onMessageReceived with one. Only the members the app calls, plus the constructor.
 */
package com.google.firebase.messaging;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {

    private final Map<String, String> data;
    private final Notification notification;

    /**
     * notificationBody null means a data-only message (getNotification() returns null).
     */
    public RemoteMessage(Map<String, String> data, String notificationBody) {
        this.data = data != null ? new HashMap<>(data) : new HashMap<>();
        this.notification = notificationBody != null ? new Notification(notificationBody) : null;
    }

    public Map<String, String> getData() {
        return data;
    }

    public Notification getNotification() {
        return notification;
    }

    @Override
    public String toString() {
        return "RemoteMessage{data=" + data + (notification != null ? ", notification=" + notification.getBody() : "") + "}";
    }

    public static class Notification {
        private final String body;

        Notification(String body) {
            this.body = body;
        }

        public String getBody() {
            return body;
        }
    }
}
