/*
 * Loads the social media links for the view with an RxJava Single. The view is told to show
 * loading before the request and to hide it on either outcome, and then gets either the data or an
 * error message. The request is subscribed on the io scheduler and observed on the Android main
 * thread, so every view callback runs on the UI thread.
 */
package com.lanletia.presenter;

import com.lanletia.interfaces.SocialMediaView;
import com.lanletia.network.ApiEndpoint;
import com.lanletia.network.RetrofitClient;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

public class SocialMediaPresenter {
    private SocialMediaView socialMediaView;

    public SocialMediaPresenter(SocialMediaView socialMediaView) {
        this.socialMediaView = socialMediaView;
    }

    public void getSocialMediaLinks() {
        socialMediaView.onShowSocialMediaLoading();

        // Each call to getSocialMediaLinks builds a new request and a new observer.
        getSocialMediaLink()
                .subscribeWith(socialMediaObserver());
    }

    private Single<SocialMediaResponse> getSocialMediaLink() {

        // A complete URL is passed to the endpoint method instead of a path relative to a base
        // URL.
        return RetrofitClient.getRetrofitClient().create(ApiEndpoint.class).getSocialMediaLink("http://jobs-api.example/api/social-media/ameri")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    private DisposableSingleObserver<SocialMediaResponse> socialMediaObserver() {
        return new DisposableSingleObserver<SocialMediaResponse>() {
            @Override
            public void onSuccess(SocialMediaResponse socialMediaResponse) {
                // Loading is hidden before the outcome is dispatched, on both the success path and
                // the error path.
                socialMediaView.onHideSocialMediaLoading();

                // A response that arrives but carries a false success flag is shown with the
                // server's own error message.
                if (socialMediaResponse.getSuccess()) {
                    socialMediaView.onGetSocialMedia(socialMediaResponse.getData());
                } else {
                    socialMediaView.onSocialMediaError(socialMediaResponse.getErrorMessage());
                }
            }

            @Override
            public void onError(Throwable e) {
                socialMediaView.onHideSocialMediaLoading();
                socialMediaView.onSocialMediaError(e.getMessage());
            }
        };
    }
}
