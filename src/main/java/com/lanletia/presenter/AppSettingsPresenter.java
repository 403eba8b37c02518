/*
 * Fetches the app settings after a profile request, stores three display settings in preferences,
 * then reports the result to a listener. The constructor checks for a network connection, then
 * runs getProfileData in an AsyncTask whose callbacks take no action. Only in onPostExecute, on
 * the main thread, does it call getSettings, so the settings request starts after doInBackground
 * has returned. In each Retrofit callback, getSettings writes its preference keys before it
 * notifies the listener.
 */
package com.lanletia.presenter;

import android.content.Context;
import android.os.AsyncTask;

import com.lanletia.AppController;
import com.lanletia.R;
import com.lanletia.helpers.BasicUtils;
import com.lanletia.helpers.PreferenceHelper;
import com.lanletia.helpers.RetrofitRequest;
import com.lanletia.models.AppSettingsResponse;
import com.lanletia.models.User;
import com.lanletia.network.APIConnections;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AppSettingsPresenter {

    /**
     * The work starts in the constructor. Without a network connection, the listener gets the
     * no-internet message at once and no request is made.
     */
    public AppSettingsPresenter(final Context context, final OnGetAppSettingsListener listener) {
        if (!BasicUtils.isNetworkAvailable(context)) {
            listener.onFailedGetAppSettings(context.getString(R.string.no_internet_connection));
            return;
        }

        // The user is read from the local database on the calling thread before the task runs. Its
        // userID is the only value passed to the profile call.
        final User user = AppController.getInstance().getDBAccess().getUser();

        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... voids) {
                APIConnections.getProfileData(context, user.userID, new APIConnections.OnGetProfileDataListener() {
                    @Override
                    public void onFailedGetProfileData(String message) {

                    }

                    @Override
                    public void onSuccessGetProfileData(HashMap<String, String> profileData, boolean isVerified) {

                    }
                });
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // getSettings runs here, on the main thread, so it comes after the profile call
                // made in doInBackground has returned.
                getSettings(context, listener);
            }
        }.execute();
    }

    private void getSettings(final Context context, final OnGetAppSettingsListener listener) {
        RetrofitRequest.getInstance(context).getApi().getAppSettings("ameri").enqueue(new Callback<AppSettingsResponse>() {
            @Override
            public void onResponse(Call<AppSettingsResponse> call, Response<AppSettingsResponse> response) {
                // Success needs HTTP 200 and a parsed body. Any other status, such as 404 or 500,
                // takes the default branch below.
                if (response.code() == 200 && response.body() != null) {
                    String dateConfig = response.body().getDateConfig();
                    // A missing or empty date config from the server falls back to modify_date;
                    // for example, an empty string is saved as modify_date.
                    if (dateConfig == null || dateConfig.isEmpty()) {
                        dateConfig = "modify_date";
                    }
                    PreferenceHelper.getInstance(context).save("job_list_date_config",
                            dateConfig);
                    PreferenceHelper.getInstance(context).save("is_show_application_status_menu",
                            response.body().getApplicationStatus().booleanValue());
                    PreferenceHelper.getInstance(context).save("is_show_job_description",
                            response.body().getJobDescription().booleanValue());
                    listener.onSuccessGetAppSettings(response.body());
                } else {
                    // A rejected response stores fixed defaults: created_date for the job list,
                    // the status menu hidden and the job description shown.
                    PreferenceHelper.getInstance(context).save("job_list_date_config",
                            "created_date");
                    PreferenceHelper.getInstance(context).save("is_show_application_status_menu",
                            false);
                    PreferenceHelper.getInstance(context).save("is_show_job_description",
                            true);
                    listener.onFailedGetAppSettings(context.getString(R.string.something_went_wrong));
                }
            }

            @Override
            public void onFailure(Call<AppSettingsResponse> call, Throwable t) {
                // A transport failure only sets the job description flag to true. The date config
                // and status menu keys keep whatever was stored before.
                PreferenceHelper.getInstance(context).save("is_show_job_description",
                        true);
                listener.onFailedGetAppSettings(t.getMessage());
            }
        });
    }

    /**
     * Each path through the constructor and getSettings ends in one of these two callbacks, and
     * getSettings delivers its callbacks on the main thread.
     */
    public interface OnGetAppSettingsListener {
        void onSuccessGetAppSettings(AppSettingsResponse appSettings);
        void onFailedGetAppSettings(String result);
    }
}
