/*
 * Reads the stored user from the local database, builds the email-verification URL with send_email
 * set to 1 or 0, and enqueues it on the app's shared OkHttp client. The reply is parsed off the
 * main thread: a 200 with success true becomes an EmailVerified built from its data object, and
 * every other outcome becomes a failure message. Both outcomes, and network errors, are posted to
 * the main looper, so the listener may touch views.
 */
package com.lanletia.presenter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.lanletia.AppController;
import com.lanletia.R;
import com.lanletia.helpers.BasicUtils;
import com.lanletia.models.EmailVerified;
import com.lanletia.models.User;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Checks whether the stored user's email is verified and, with sendEmail, asks the server to send
 * the verification email. The listener is called on the main thread.
 */
public class ProfileInfoPresenter {

    private final Context context;

    public interface OnEmailVerificationCheckerListener {
        void onSuccessCheckingEmail(EmailVerified emailVerified);
        void onFailedCheckingEmail(String message);
    }

    public ProfileInfoPresenter(Context context) {
        this.context = context;
    }

    public void emailVerificationChecker(boolean sendEmail, OnEmailVerificationCheckerListener listener) {
        // When offline it fails at once, on the caller's thread, without making a request.
        if (!BasicUtils.isNetworkAvailable(context)) {
            listener.onFailedCheckingEmail(context.getString(R.string.no_internet_connection));
            return;
        }

        User user = AppController.getInstance().getDBAccess().getUser();
        // Example: with sendEmail true and a userID of "42", the URL ends in "/42?send_email=1".
        String url = "http://api.example/app/user/email-verification/" + user.userID + "?send_email=" + (sendEmail ? 1 : 0);
        Handler mainHandler = new Handler(Looper.getMainLooper());
        Request request = new Request.Builder().url(url).build();
        AppController.getInstance().getMyHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mainHandler.post(() -> listener.onFailedCheckingEmail(e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Starts from the generic message, so a non-200 code, which skips parsing, still
                // reports something.
                String message = context.getString(R.string.something_went_wrong);
                EmailVerified emailVerified = null;
                if (response.code() == 200) {
                    try {
                        JSONObject jsonObject = new JSONObject(response.body().string());
                        if (jsonObject.optBoolean("success")) {
                            emailVerified = new Gson().fromJson(jsonObject.getJSONObject("data").toString(), EmailVerified.class);
                        } else {
                            // The server's message is used when present; otherwise the generic one
                            // stays.
                            message = jsonObject.optString("message", message);
                        }
                    } catch (JSONException e) {
                        message = e.getMessage();
                    }
                }
                // Closing releases the connection; on the 200 path the body has already been read
                // in full as a string.
                response.close();
                // Effectively final copies, because the lambda below can't capture the reassigned
                // locals.
                EmailVerified result = emailVerified;
                String failure = message;
                mainHandler.post(() -> {
                    if (result != null) {
                        listener.onSuccessCheckingEmail(result);
                    } else {
                        listener.onFailedCheckingEmail(failure);
                    }
                });
            }
        });
    }
}
