/*
 * Asks the server whether applying goes through an external link and whether a resume is required,
 * then reports both to a listener. Gson turns the response body back into JSON text, and org.json
 * reads it, so the keys are looked up by their JSON names. A request ends in a success callback
 * for the apply link, followed by an optional resume callback, or in a failure callback.
 */
package com.lanletia.presenter;

import android.content.Context;

import com.google.gson.Gson;
import com.lanletia.R;
import com.lanletia.helpers.BasicUtils;
import com.lanletia.helpers.RetrofitRequest;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ApplyLinkConfigSettingsPresenter {

    /**
     * Kept for the presenter's lifetime and used for the connectivity check, string resources and
     * the Retrofit instance.
     */
    private Context context;

    public ApplyLinkConfigSettingsPresenter(Context context) {
        this.context = context;
    }

    public void callApplyLinkConfig(final OnApplyLinkConfigSettingsListener listener) {
        if (!BasicUtils.isNetworkAvailable(context)) {
            listener.onFailedGetApplyLinkConfigSettings(context.getString(R.string.no_internet_connection));
            return;
        }

        // The call is untyped, so the body is handled as a plain object and turned into JSON text
        // before parsing.
        RetrofitRequest.getInstance(context).getApi().getApplyLinkConfigSettings("ameri").enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                if (response.code() == 200 && response.body() != null) {
                    String jsonInString = new Gson().toJson(response.body());

                    try {
                        JSONObject config = new JSONObject(jsonInString);
                        // A missing use_apply_link key counts as false rather than as a failure.
                        if (config.has("use_apply_link")) {
                            // getBoolean throws JSONException for values other than booleans or
                            // "true"/"false". The catch below then reports a failure.
                            boolean isUseApplyLink = config.getBoolean("use_apply_link");
                            listener.onSuccessGetApplyLinkConfigSettings(isUseApplyLink);
                        } else {
                            listener.onSuccessGetApplyLinkConfigSettings(false);
                        }

                        // onGetRequiredResume fires only when the key exists, and always after the
                        // apply-link callback. optBoolean gives false for a value it cannot read
                        // as a boolean.
                        if (config.has("required_resume")) {
                            listener.onGetRequiredResume(config.optBoolean("required_resume"));
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        // When getBoolean throws, the listener gets only this failure and neither
                        // success callback.
                        listener.onFailedGetApplyLinkConfigSettings(e.getMessage());
                    }
                } else {
                    listener.onFailedGetApplyLinkConfigSettings(context.getString(R.string.something_went_wrong));
                }
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                listener.onFailedGetApplyLinkConfigSettings(t.getMessage());
            }
        });
    }

    public interface OnApplyLinkConfigSettingsListener {
        void onSuccessGetApplyLinkConfigSettings(boolean useApplyLink);
        void onFailedGetApplyLinkConfigSettings(String result);

        void onGetRequiredResume(boolean requiredResume);
    }
}
