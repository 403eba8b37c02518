/*
 * Stand-in for Firebase's InstanceIdResult (firebase-iid), because Firebase Cloud Messaging needs
 * Google's push service, which this app's hosts (tests, start runner) cannot reach. Only the
 * member the app calls: the install's token.
 */
package com.google.firebase.iid;

public interface InstanceIdResult {
    String getToken();
}
