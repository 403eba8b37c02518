/*
 * Fetches the URL of the career resource icon and passes it to a listener. The constructor checks
 * the connection, sends the request and uses Gson to turn the body into JSON text, from which it
 * reads a success flag and a nested data object. Every failure, whether no network, a rejected
 * response or a parse error, ends in the same callback with no message.
 */
package com.lanletia.presenter;

import android.content.Context;

import com.google.gson.Gson;
import com.lanletia.helpers.BasicUtils;
import com.lanletia.helpers.RetrofitRequest;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CareerResourceIconPresenter {

    public CareerResourceIconPresenter(Context context, OnGetCareerResourceIconListener listener) {
        if (!BasicUtils.isNetworkAvailable(context)) {
            listener.onFailedGetCareerResourceIcon();
            return;
        }

        RetrofitRequest.getInstance(context).getApi().careerResourceIcon("ameri").enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                if (response.code() == 200 && response.body() != null) {
                    String responseString = new Gson().toJson(response.body());

                    try {
                        JSONObject jsonObject = new JSONObject(responseString);
                        // optBoolean treats a missing or non-boolean success field as false, which
                        // leads to the failure callback.
                        if (jsonObject.optBoolean("success")) {
                            // If success is true but there is no data object, getJSONObject throws
                            // and the catch reports a failure.
                            JSONObject data = jsonObject.getJSONObject("data");
                            // optString returns an empty string when icon_url is absent, and that
                            // empty value still goes to the success callback.
                            String iconUrl = data.optString("icon_url");
                            listener.onSuccessGetCareerResourceIcon(iconUrl);
                        } else {
                            listener.onFailedGetCareerResourceIcon();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        listener.onFailedGetCareerResourceIcon();
                    }
                } else {
                    listener.onFailedGetCareerResourceIcon();
                }
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                listener.onFailedGetCareerResourceIcon();
            }
        });
    }

    public interface OnGetCareerResourceIconListener {
        void onSuccessGetCareerResourceIcon(String iconUrl);
        void onFailedGetCareerResourceIcon();
    }
}
