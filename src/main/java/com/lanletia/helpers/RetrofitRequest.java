package com.lanletia.helpers;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.lanletia.AppController;
import com.lanletia.network.ApiInterface;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the Retrofit ApiInterface on AppController's HTTP client. Each getInstance gives a new
 * instance, so setCustomBaseUrl changes the base URL of that instance's getApi() alone.
 */
public class RetrofitRequest {

    private static final String BASE_URL = "http://api.example/";

    private final AppController app;
    private String baseUrl = BASE_URL;

    private RetrofitRequest(AppController app) {
        this.app = app;
    }

    public static RetrofitRequest getInstance(Context context) {
        return new RetrofitRequest(AppController.getInstance());
    }

    public void setCustomBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public ApiInterface getApi() {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(app.getMyHttpClient())
                // Callbacks run on the main thread, as on a device.
                .callbackExecutor(mainHandler::post)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(ApiInterface.class);
    }
}
