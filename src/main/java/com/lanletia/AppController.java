package com.lanletia;

import android.app.Application;

import com.lanletia.database.DBAccess;
import com.lanletia.helpers.PreferenceHelper;
import com.lanletia.timesheet.TimeSheetActivity;
import com.yariksoffice.lingver.Lingver;

import org.json.JSONObject;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * The Application: holds the database access, the one HTTP client and the preferences.
 */
public class AppController extends Application {

    private static AppController mInstance;
    private static boolean activityVisible;

    private DBAccess dbAccess;
    private OkHttpClient myHttpClient;
    public PreferenceHelper preferenceHelper;
    public JSONObject profileMetaObject;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
        // Statics of the activities outlive an Application when several run in one process (tests),
        // so they are cleared here; PreferenceHelper and the Retrofit holders rebind by themselves.
        MainActivity._instance = null;
        MainActivity._fragmentManager = null;
        MainActivity.updateCheckerCallback = null;
        TimeSheetActivity._instance = null;
        TimeSheetActivity._fragmentManager = null;

        preferenceHelper = PreferenceHelper.getInstance(this);
        dbAccess = new DBAccess(this);

        String language = "en";
        if (preferenceHelper.contains("language_key")) {
            language = preferenceHelper.getString("language_key");
        }
        Lingver.init(this, language);
    }

    public static synchronized AppController getInstance() {
        return mInstance;
    }

    public static void activityResumed() {
        activityVisible = true;
    }

    public DBAccess getDBAccess() {
        return dbAccess;
    }

    /**
     * The one HTTP client of the app. When the system property "api.base" is set (for example
     * http://127.0.0.1:8080), every request keeps its path and query and goes to that scheme,
     * host and port instead.
     */
    public synchronized OkHttpClient getMyHttpClient() {
        if (myHttpClient == null) {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            String apiBase = System.getProperty("api.base");
            if (apiBase != null && !apiBase.isEmpty()) {
                HttpUrl base = HttpUrl.get(apiBase);
                builder.addInterceptor(chain -> {
                    Request request = chain.request();
                    HttpUrl url = request.url().newBuilder()
                            .scheme(base.scheme())
                            .host(base.host())
                            .port(base.port())
                            .build();
                    return chain.proceed(request.newBuilder().url(url).build());
                });
            }
            myHttpClient = builder.build();
        }
        return myHttpClient;
    }
}
