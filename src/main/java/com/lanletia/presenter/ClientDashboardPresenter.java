/*
 * Loads the dashboard for one user and hands it to a listener. The constructor sends the request
 * at once. A missing network connection has its own callback, separate from server or transport
 * failures, so callers can tell the two apart.
 */
package com.lanletia.presenter;

import android.content.Context;

import com.lanletia.R;
import com.lanletia.helpers.BasicUtils;
import com.lanletia.helpers.RetrofitRequest;
import com.lanletia.models.ClientDashboard;
import com.lanletia.models.ClientDashboardResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ClientDashboardPresenter {

    public ClientDashboardPresenter(final Context context, String userId, final OnGetClientDashboardListener listener) {
        if (!BasicUtils.isNetworkAvailable(context)) {
            listener.onNoInternetConnection();
            return;
        }

        RetrofitRequest.getInstance(context).getApi().clientDashboard("ameri", userId).enqueue(new Callback<ClientDashboardResponse>() {
            @Override
            public void onResponse(Call<ClientDashboardResponse> call, Response<ClientDashboardResponse> response) {
                // All three checks must pass: HTTP 200, a body, and its success flag set. A 200
                // with success false goes to the failure callback with the generic message.
                if (response.code() == 200 && response.body() != null && response.body().getSuccess()) {
                    listener.onSuccessGetClientDashboard(response.body().getClientDashboard());
                } else {
                    listener.onFailedGetClientDashboard(context.getString(R.string.something_went_wrong));
                }
            }

            @Override
            public void onFailure(Call<ClientDashboardResponse> call, Throwable t) {
                // A transport error forwards the throwable's message, which can be null.
                listener.onFailedGetClientDashboard(t.getMessage());
            }
        });
    }

    public interface OnGetClientDashboardListener {
        void onSuccessGetClientDashboard(ClientDashboard clientDashboard);
        void onFailedGetClientDashboard(String result);
        void onNoInternetConnection();
    }
}
