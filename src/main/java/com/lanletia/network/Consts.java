package com.lanletia.network;

public class Consts {
    // Set by SplashActivity on every start of the app.
    public static boolean NEW_APP_LAUNCH = false;
}
