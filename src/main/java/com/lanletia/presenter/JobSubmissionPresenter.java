/*
 * Fetches the job submission details for a fixed company code and the saved language, then gives
 * the listener the data together with a URL to embed. The constructor does all the work. It checks
 * the network, reads the language preference with "en" as the default, sets a fixed base URL on
 * the shared RetrofitRequest instance and enqueues the call. The result reaches the listener
 * later, on the request's callback.
 */
package com.lanletia.presenter;

import android.content.Context;

import com.lanletia.R;
import com.lanletia.helpers.BasicUtils;
import com.lanletia.helpers.PreferenceHelper;
import com.lanletia.helpers.RetrofitRequest;
import com.lanletia.models.JobSubmission;
import com.lanletia.models.JobSubmissionResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class JobSubmissionPresenter {
    public interface OnJobSubmissionListener {
        void onSuccessGetJobSubmission(JobSubmission jobSubmission, String urlEmbed);
        void onFailedGetJobSubmission(String errorMessage);
    }

    public JobSubmissionPresenter(Context context, String email, OnJobSubmissionListener listener) {

        // With no network, the listener gets the failure at once, inside the constructor, and no
        // request is made.
        if (!BasicUtils.isNetworkAvailable(context)) {
            listener.onFailedGetJobSubmission(context.getString(R.string.no_internet_connection));
            return;
        }

        PreferenceHelper prefs = PreferenceHelper.getInstance(context);
        String language = "en";

        if (prefs.contains("language_key")) {
            language = prefs.getString("language_key");
        }

        RetrofitRequest retrofitRequest = RetrofitRequest.getInstance(context);
        retrofitRequest.setCustomBaseUrl("https://jobs-api.example/");

        Call<JobSubmissionResponse> getJobSubmissionCall = retrofitRequest.getApi().getJobSubmission("ameri", language);
        getJobSubmissionCall.enqueue(new Callback<JobSubmissionResponse>() {
            @Override
            public void onResponse(Call<JobSubmissionResponse> call, Response<JobSubmissionResponse> response) {
                
                // Success needs all three: HTTP 200, a body, and its success flag. Anything else,
                // including a 200 whose flag is false, falls through to the generic error below.
                if (response.code() == 200 && response.body() != null && response.body().getSuccess()) {
                    JobSubmission jobSubmission = response.body().getData();

                    String urlEmbed;
                    if (!jobSubmission.getToken().isEmpty()) {
                        // The token is appended straight after the URL with no separator.
                        urlEmbed = jobSubmission.getUrl() + jobSubmission.getToken();
                    } else {
                        urlEmbed = jobSubmission.getUrl();
                    }

                    // A non-empty email replaces the URL built above with a fixed path that ends
                    // in the email as given, so the token is not used in that case.
                    if (email != null && !email.isEmpty()) {
                        urlEmbed = "https://jobs-api.example/job-submissions/ameri/"+email;
                    }
                    
                    listener.onSuccessGetJobSubmission(jobSubmission, urlEmbed);
                    return;
                }

                listener.onFailedGetJobSubmission(context.getString(R.string.something_went_wrong));
            }

            @Override
            public void onFailure(Call<JobSubmissionResponse> call, Throwable t) {
                // The message of the throwable is passed as it is, and it may be null.
                listener.onFailedGetJobSubmission(t.getMessage());
            }
        });
    }
}
