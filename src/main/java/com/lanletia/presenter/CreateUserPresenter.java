/*
 * Registers a user with mostly empty profile fields and stores the returned user id in
 * preferences. The constructor builds the form fields and sends them. On a success flag it saves
 * user_id under a fixed preference key before calling the listener, so code run from
 * onSuccessCreateUser can read the id. Each failure path reports a text message, and most of them
 * start with the Creating user prefix.
 */
package com.lanletia.presenter;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.lanletia.AppController;
import com.lanletia.R;
import com.lanletia.helpers.BasicUtils;
import com.lanletia.helpers.PreferenceHelper;
import com.lanletia.helpers.RetrofitRequest;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CreateUserPresenter {

    public CreateUserPresenter(final Context context, String location_id, final OnCreateUserListener listener) {
        if (!BasicUtils.isNetworkAvailable(context)) {
            listener.onFailedCreateUser(context.getString(R.string.no_internet_connection));
            return;
        }

        // The push token comes from preferences and may be absent. The log below records only
        // whether it is present, never its value.
        String firebaseToken = PreferenceHelper.getInstance(context).getString("com.lanletia.helpers.FIREBASE_TOKEN.ameri");
        Log.d("create_user", "FB TOKEN present = " + (firebaseToken != null && !firebaseToken.isEmpty()));

        // Name, email, password, resume and keywords go out as empty strings. Platform, token,
        // location and company are the only filled values.
        HashMap<String, String> parameters = new HashMap<>();
        parameters.put("first_name", "");
        parameters.put("last_name", "");
        parameters.put("emailIntent", "");
        parameters.put("password", "");
        parameters.put("resume", "");
        parameters.put("keywords", "");
        parameters.put("platform", "android");
        // HashMap accepts null values, so a missing token is put into the map as null.
        parameters.put("firebase_token", firebaseToken);
        parameters.put("location_id", location_id);
        parameters.put("company_id", "ameri");

        RetrofitRequest.getInstance(context).getApi().createUser(parameters).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                if (response.code() == 200 && response.body() != null) {
                    String jsonInString = new Gson().toJson(response.body());

                    try {
                        JSONObject jsonObject = new JSONObject(jsonInString);
                        if (jsonObject.optBoolean("success")) {
                            // getString throws when user_id is missing, which sends the flow to
                            // the catch and its prefixed error message.
                            String user_id = jsonObject.getString("user_id");

                            // The id is saved through the application instance rather than the
                            // passed context, and before the listener hears of the success.
                            PreferenceHelper.getInstance(AppController.getInstance())
                                    .save("com.lanletia.helpers.USER_ID.ameri", user_id);
                            listener.onSuccessCreateUser();
                        } else {
                            listener.onFailedCreateUser("Creating user = " + context.getString(R.string.something_went_wrong));
                        }
                    } catch (JSONException e) {
                        listener.onFailedCreateUser("Creating user = " + e.getMessage());
                        e.printStackTrace();
                    }
                } else {
                    // This branch uses a fixed message without the Creating user prefix, unlike
                    // the other failures.
                    listener.onFailedCreateUser("Something went wrong while creating the user profile");
                }
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                listener.onFailedCreateUser("Creating user = " + t.getMessage());
            }
        });
    }

    public interface OnCreateUserListener {
        void onSuccessCreateUser();
        void onFailedCreateUser(String result);
    }
}
