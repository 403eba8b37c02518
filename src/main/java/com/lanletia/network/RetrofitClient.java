/*
 * Lazily builds one shared Retrofit with a Gson converter and the RxJava2 call adapter, and hands
 * it out through a synchronized getter.
 */
package com.lanletia.network;

import com.lanletia.AppController;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit for the RxJava calls of ApiEndpoint, on AppController's HTTP client. Rebuilt when that
 * client changes (a new Application).
 */
public class RetrofitClient {

    public static final String BASE_URL = "http://api.example/";

    private static Retrofit retrofit;
    private static OkHttpClient retrofitHttpClient;

    public static synchronized Retrofit getRetrofitClient() {
        OkHttpClient client = AppController.getInstance().getMyHttpClient();
        // The client is compared by reference, so a replaced HTTP client always triggers a rebuild
        // and calls never run on the old one; synchronized keeps two threads from building at
        // once.
        if (retrofit == null || retrofitHttpClient != client) {
            retrofitHttpClient = client;
            retrofit = new Retrofit.Builder()
                    .baseUrl(BASE_URL)
                    .client(client)
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build();
        }
        return retrofit;
    }
}
