/*
 * Sends the jobs API calls for alert matches: mark one job read, count matches per keyword, and
 * fetch one page of a keyword's jobs. Each public method builds an OkHttp Request and passes it,
 * with an OnReply, to send. send enqueues the request on the app's shared client, parses the body
 * as a JSON object and posts success or failure to mainHandler; the OnReply then turns the reply
 * into models with the shared Gson and calls the caller's listener. callJobList uses the listener
 * stored by setOnGetJobAlertListener, so that setter must run before it; the other two calls take
 * their listener as an argument.
 */
package com.lanletia.fragments.alerts_matches.presenter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.lanletia.AppController;
import com.lanletia.R;
import com.lanletia.models.Job;
import com.lanletia.models.JobCountUnread;
import com.lanletia.models.JobSearchBody;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Job matches of the user's alerts: counts per keyword, one keyword's jobs page by page, and read
 * marks. Every listener is called on the main thread.
 */
public class JobListPaginationPresenter {

    /**
     * Content type of the POST bodies, which are the request objects serialized with gson.toJson.
     */
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private final Context context;
    /**
     * OkHttp runs its callbacks on a background thread, so each outcome is posted through this
     * main-looper handler before any listener sees it.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * One Gson instance writes the request bodies and reads every reply.
     */
    private final Gson gson = new Gson();
    private OnGetJobAlertsListener onGetJobAlertsListener;

    public interface OnSetJobMatchToReadListener {
        void onSuccessSetJobMatchToRead();
        void onFailedSetJobMatchToRead(String message);
    }

    public interface OnJobMatchesCountListener {
        void onSuccessGetJobMatchCount(List<JobCountUnread> responseData);
        void onFailedGetJobMatchCount(String message);
    }

    public interface OnGetJobAlertsListener {
        void onSuccessGetJobAlerts(JobAlertResponse response);
        void onSuccessGetJobs(List<Job> jobList, JobAlertResponse response);
        void onFailedGetJobAlerts(String message);
    }

    public JobListPaginationPresenter(Context context) {
        this.context = context;
    }

    public void setOnGetJobAlertListener(OnGetJobAlertsListener listener) {
        this.onGetJobAlertsListener = listener;
    }

    public void callJobMatchToRead(String userId, String jobId, final OnSetJobMatchToReadListener listener) {
        // No method is set on the builder, so this is a GET; the user and job ids go in the path,
        // and only the reply's success flag matters.
        Request request = new Request.Builder()
                .url("http://api.example/app/jobs/read/" + userId + "/" + jobId)
                .build();
        send(request, new OnReply() {
            @Override
            public void onSuccess(JsonObject reply) {
                listener.onSuccessSetJobMatchToRead();
            }

            @Override
            public void onFailed(String message) {
                listener.onFailedSetJobMatchToRead(message);
            }
        });
    }

    public void callJobMatchCount(JobMatchListBody body, final OnJobMatchesCountListener listener) {
        Request request = new Request.Builder()
                .url("http://api.example/app/jobs/matches/count")
                .post(RequestBody.create(JSON, gson.toJson(body)))
                .build();
        send(request, new OnReply() {
            @Override
            public void onSuccess(JsonObject reply) {
                // one item per requested keyword, in the order they were sent
                List<JobCountUnread> data = gson.fromJson(reply.get("data"),
                        new TypeToken<List<JobCountUnread>>() {}.getType());
                listener.onSuccessGetJobMatchCount(data);
            }

            @Override
            public void onFailed(String message) {
                listener.onFailedGetJobMatchCount(message);
            }
        });
    }

    /**
     * Loads one page of the jobs matching body's keyword into the listener set by
     * setOnGetJobAlertListener. An empty page means there are no more.
     */
    public void callJobList(JobSearchBody body, boolean isRefresh) {
        // The listener is captured when the call starts, so one set later does not receive this
        // page's reply.
        final OnGetJobAlertsListener listener = onGetJobAlertsListener;
        Request request = new Request.Builder()
                .url("http://api.example/app/jobs/matches")
                .post(RequestBody.create(JSON, gson.toJson(body)))
                .build();
        send(request, new OnReply() {
            @Override
            public void onSuccess(JsonObject reply) {
                // Gson reads only total_jobs and unread from the whole reply; the jobs array is
                // read on the next line.
                JobAlertResponse response = gson.fromJson(reply, JobAlertResponse.class);
                // If the reply has no "jobs" key, Gson returns null and the listener gets a null
                // list, not an empty one.
                List<Job> jobs = gson.fromJson(reply.get("jobs"), new TypeToken<List<Job>>() {}.getType());
                listener.onSuccessGetJobs(jobs, response);
            }

            @Override
            public void onFailed(String message) {
                listener.onFailedGetJobAlerts(message);
            }
        });
    }

    private interface OnReply {
        void onSuccess(JsonObject reply);
        void onFailed(String message);
    }

    /**
     * Runs the request off the main thread. A reply counts as success only with HTTP 2xx and
     * "success": true; otherwise its "message", or the generic error, is handed on.
     */
    private void send(Request request, final OnReply onReply) {
        // enqueue returns at once; both callbacks below run on OkHttp's dispatcher thread.
        AppController.getInstance().getMyHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A network error passes on the exception's own message, not the generic string.
                mainHandler.post(() -> onReply.onFailed(e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                JsonObject reply = null;
                // The body of a non-2xx response is never read, so it ends in the generic error
                // even if it carries a "message".
                if (response.isSuccessful()) {
                    try {
                        // Text that is not JSON, or JSON that is not an object (getAsJsonObject
                        // throws IllegalStateException), leaves reply null.
                        reply = new JsonParser().parse(response.body().string()).getAsJsonObject();
                    } catch (JsonParseException | IllegalStateException e) {
                        e.printStackTrace();
                    }
                }
                // The body has already been read into a string, so the parsed JsonObject stays
                // usable after the response is closed.
                response.close();
                // Effectively final copy, so the lambda posted below can capture the parsed reply.
                final JsonObject json = reply;
                mainHandler.post(() -> {
                    // For example, {"success":true} goes to onSuccess,
                    // {"success":false,"message":"Not found"} fails with "Not found", and {} fails
                    // with R.string.something_went_wrong.
                    if (json != null && json.has("success") && json.get("success").getAsBoolean()) {
                        onReply.onSuccess(json);
                    } else if (json != null && json.has("message")) {
                        onReply.onFailed(json.get("message").getAsString());
                    } else {
                        onReply.onFailed(context.getString(R.string.something_went_wrong));
                    }
                });
            }
        });
    }
}
