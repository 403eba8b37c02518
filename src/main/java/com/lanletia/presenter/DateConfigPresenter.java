/*
 * Fetches the job list date setting and whether to show the application status, using an RxJava
 * Single. The constructor subscribes at once. The request runs on the io scheduler and the
 * observer runs on the Android main thread, so the view callbacks can update the UI. The observer
 * passes either both values or the error message to the view.
 */
package com.lanletia.presenter;

import com.lanletia.interfaces.DateConfigView;
import com.lanletia.network.ApiEndpoint;
import com.lanletia.network.RetrofitClient;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

public class DateConfigPresenter {

    /**
     * Set in the constructor before the subscription starts, so the observer can reach it when a
     * result arrives.
     */
    DateConfigView dateConfigView;

    public DateConfigPresenter(DateConfigView dateConfigView) {
        this.dateConfigView = dateConfigView;
        getDateConfig().subscribeWith(dateConfigObserver());
    }

    private Single<DateConfigResponse> getDateConfig() {
        String date_config_api = "http://api.example/api/date_config/ameri";

        return RetrofitClient.getRetrofitClient().create(ApiEndpoint.class)
                .getDateConfig(date_config_api)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    private DisposableSingleObserver<DateConfigResponse> dateConfigObserver() {
        return new DisposableSingleObserver<DateConfigResponse>() {
            @Override
            public void onSuccess(DateConfigResponse response) {
                // Both values come from one response and reach the view in a single call.
                dateConfigView.onGetDateConfig(response.getDateConfig(), response.isShowApplicationStatus());
            }

            @Override
            public void onError(Throwable e) {
                dateConfigView.onFailedGetDateConfig(e.getMessage());
            }
        };
    }
}
