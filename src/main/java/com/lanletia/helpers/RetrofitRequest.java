package com.lanletia.helpers;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.lanletia.AppController;
import com.lanletia.network.ApiInterface;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Holds the Retrofit ApiInterface on AppController's HTTP client. setCustomBaseUrl changes the
 * base URL of the next getApi(). Rebuilt when the Application or its client changes.
 */
public class RetrofitRequest {

    private static final String BASE_URL = "http://api.example/";
    private static RetrofitRequest instance;

    private final AppController app;
    private String baseUrl = BASE_URL;
    private ApiInterface api;
    private OkHttpClient apiHttpClient;

    private RetrofitRequest(AppController app) {
        this.app = app;
    }

    public static synchronized RetrofitRequest getInstance(Context context) {
        if (instance == null || instance.app != AppController.getInstance()) {
            instance = new RetrofitRequest(AppController.getInstance());
        }
        return instance;
    }

    public synchronized void setCustomBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
        api = null;
    }

    public synchronized ApiInterface getApi() {
        OkHttpClient client = app.getMyHttpClient();
        if (api == null || apiHttpClient != client) {
            apiHttpClient = client;
            Handler mainHandler = new Handler(Looper.getMainLooper());
            api = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .client(client)
                    // Callbacks run on the main thread, as on a device.
                    .callbackExecutor(mainHandler::post)
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build()
                    .create(ApiInterface.class);
        }
        return api;
    }
}
