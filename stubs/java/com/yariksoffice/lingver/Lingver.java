/*
 * Stand-in for the Lingver library (com.yariksoffice.lingver), because it is not served from the
 * package registries this build can use. It keeps the app's language, given by init from the
 * Application; init may run again for a new Application (tests run many in one process). Only the
 * members the app calls.
 */
package com.yariksoffice.lingver;

import android.app.Application;

public class Lingver {

    private static Lingver instance;
    private final String language;

    private Lingver(String language) {
        this.language = language;
    }

    public static synchronized Lingver init(Application application, String defaultLanguage) {
        instance = new Lingver(defaultLanguage);
        return instance;
    }

    public static synchronized Lingver getInstance() {
        if (instance == null) {
            throw new IllegalStateException("Lingver is not initialized; call Lingver.init first");
        }
        return instance;
    }

    public String getLanguage() {
        return language;
    }
}
