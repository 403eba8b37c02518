/*
 * Logs a refer-a-friend analytics event for a key under a fixed company id and tells the listener
 * whether the server accepted it. The response body is typed as a plain Object. Gson writes it
 * back out as JSON text, and org.json parses that text so that the "success" field can be read.
 * Everything happens from the constructor: a network check, then an asynchronous request whose
 * outcome goes to one of the two listener methods.
 */
package com.lanletia.presenter;

import android.content.Context;

import com.google.gson.Gson;
import com.lanletia.R;
import com.lanletia.helpers.BasicUtils;
import com.lanletia.helpers.RetrofitRequest;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ReferAFriendAnalyticsPresenter {
    private Context context;

    public interface OnReferAFriendAnalyticListener {
        void onSuccessCallReferAFriendAnalytic();
        void onFailedCallReferAFriendAnalytic(String errorMessage);
    }

    public ReferAFriendAnalyticsPresenter(Context context, String key, OnReferAFriendAnalyticListener listener) {

        // With no network, the failure is reported at once, inside the constructor, and the
        // request is never built.
        if (!BasicUtils.isNetworkAvailable(context)) {
            listener.onFailedCallReferAFriendAnalytic(context.getString(R.string.no_internet_connection));
            return;
        }

        // The request body holds two entries: the fixed company id and the key exactly as the
        // caller passed it.
        HashMap<String, String> map = new HashMap<>();
        map.put("company_id", "ameri");
        map.put("key", key);

        Call<Object> referAFriendAnalyticCall = RetrofitRequest.getInstance(context).getApi().referAFriendAnalyticLog(map);
        referAFriendAnalyticCall.enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                // Only a 200 with a non-null body is parsed. Any other response gets the generic
                // message.
                if (response.code() == 200 && response.body() != null) {

                    // The body's fields can't be read directly because it is typed as Object, so
                    // it is serialized back to JSON text for JSONObject.
                    Gson gson = new Gson();
                    String json = gson.toJson(response.body());
                    try {
                        // A body that is not a JSON object, such as an array, makes this
                        // constructor throw JSONException, which the catch reports as a failure.
                        JSONObject jsonObject = new JSONObject(json);
                        // getBoolean throws JSONException when "success" is missing or not a
                        // boolean value; the catch then reports a failure.
                        boolean isSuccess = jsonObject.getBoolean("success");
                        
                        if (isSuccess) {
                            listener.onSuccessCallReferAFriendAnalytic();
                        } else {
                            // A readable response whose success flag is false is reported with
                            // this fixed message instead of anything sent by the server.
                            listener.onFailedCallReferAFriendAnalytic("False response from the API");
                        }
                        
                    } catch (JSONException e) {
                        e.printStackTrace();
                        listener.onFailedCallReferAFriendAnalytic(e.getMessage());
                    }
                    
                } else {
                    listener.onFailedCallReferAFriendAnalytic(context.getString(R.string.something_went_wrong));
                }
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                // Transport or conversion failures pass the throwable's message, which may be
                // null.
                listener.onFailedCallReferAFriendAnalytic(t.getMessage());
            }
        });
    }
}
