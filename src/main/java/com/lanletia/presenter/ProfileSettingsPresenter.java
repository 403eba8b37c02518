/*
 * Fetches the profile settings fields for a fixed company code and reports either the field list
 * or an error message to the listener. The constructor checks the network and then enqueues the
 * request, so results arrive later on the callback.
 */
package com.lanletia.presenter;

import android.content.Context;

import com.lanletia.R;
import com.lanletia.helpers.BasicUtils;
import com.lanletia.helpers.RetrofitRequest;
import com.lanletia.models.ProfileSettingsField;
import com.lanletia.models.ProfileSettingsResponse;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ProfileSettingsPresenter {
    public interface OnGetProfileSettingsListener {
        void onSuccessGetProfileSettings(List<ProfileSettingsField> fields);
        void onFailedGetProfileSettings(String errorMessage);
    }

    public ProfileSettingsPresenter(Context context, OnGetProfileSettingsListener listener) {

        // With no network, the failure is reported at once, inside the constructor, and nothing is
        // sent.
        if (!BasicUtils.isNetworkAvailable(context)) {
            listener.onFailedGetProfileSettings(context.getString(R.string.no_internet_connection));
            return;
        }

        Call<ProfileSettingsResponse> profileSettingsCall = RetrofitRequest.getInstance(context).getApi().getProfileSettings("ameri");
        profileSettingsCall.enqueue(new Callback<ProfileSettingsResponse>() {
            @Override
            public void onResponse(Call<ProfileSettingsResponse> call, Response<ProfileSettingsResponse> response) {

                // A 200 with a body whose success flag is true and whose data is present yields
                // the fields. A successful body with null data gets its own message. Every other
                // case, such as another status code, a missing body or a false flag, gets the
                // generic message.
                if (response.code() == 200) {
                    if (response.body() != null && response.body().getSuccess()) {
                        if (response.body().getData() != null) {
                            listener.onSuccessGetProfileSettings(response.body().getData().getFields());
                        } else {
                            listener.onFailedGetProfileSettings("Profile settings data is empty!");
                        }
                        // Returning here stops the generic message from being sent after a result
                        // that has already been reported.
                        return;
                    }
                }

                listener.onFailedGetProfileSettings(context.getString(R.string.something_went_wrong));

            }

            @Override
            public void onFailure(Call<ProfileSettingsResponse> call, Throwable t) {
                // The throwable's message may be null.
                listener.onFailedGetProfileSettings(t.getMessage());
            }
        });

    }

}
