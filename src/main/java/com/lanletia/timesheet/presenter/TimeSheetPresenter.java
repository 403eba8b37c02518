/*
 * Wraps the timesheet endpoints: each public method builds an OkHttp request with request(), adds
 * a JSON or multipart body when it posts, and hands it to send() with a success lambda and a
 * failure callback. send() enqueues the call, parses the body as a JSON object and posts the
 * outcome to mainHandler, where the success lambda turns the reply's "data" into the listener's
 * type with Gson. Most calls take their Authorization value from requesterId(), which reads the
 * sheet held by TimeSheetActivity, so they need that sheet to be set. The others are given the id
 * directly or send no header.
 */
package com.lanletia.timesheet.presenter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.lanletia.AppController;
import com.lanletia.R;
import com.lanletia.models.CreateTimeSheetData;
import com.lanletia.models.GetTimeSheetData;
import com.lanletia.models.TimeSheet;
import com.lanletia.models.TimeSheetSubmissionData;
import com.lanletia.models.TimeSheetUser;
import com.lanletia.timesheet.TimeSheetActivity;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Timesheet calls over the app's OkHttp client. Requests run off the main thread and every
 * listener is called on the main thread. Except for the company-location call, each request
 * carries the requester's timesheet user id in the Authorization header.
 */
public class TimeSheetPresenter {

    /**
     * Each endpoint path is appended as is, e.g. "list/" + id; the base ends in a slash so the
     * paths carry none.
     */
    private static final String BASE_URL = "http://api.example/api/timesheet/";
    /**
     * Content type of every body made by json().
     */
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    /**
     * Only read for the generic failure text in send().
     */
    private final Context context;
    /**
     * Bound to the main looper; OkHttp calls back on its own threads, so every outcome is posted
     * through here before a listener sees it.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Gson gson = new Gson();

    public interface OnGetTimeRecordListener {
        void onSuccessGetTimeRecord(TimeSheet timeSheet);
        void onFailedGetTimeRecord(String message);
    }

    public interface OnGetTimeSheetUserListener {
        void onSuccessGetUser(List<TimeSheetUserData> list);
        void onFailedGetUser(String message);
    }

    public interface OnGetTimeSheetsListener {
        void onSuccessGetTimeSheets(List<GetTimeSheetData> list);
        void onFailedGetTimeSheets(String error);
    }

    public interface TimeRecordUserListener {
        void onSuccessGetTimeRecordUsers(List<TimeSheetUser> list);
        void onFailedGetTimeRecordUsers(String error);
    }

    public interface OnDeleteTimeSheetListener {
        void onSuccessDeletingTimeSheet();
        void onFailedDeletingTimeSheet(String message);
    }

    public interface TimeSheetArchivesListener {
        void onSuccessGetArchives(List<GetTimeSheetData> timeSheets);
        void onFailedGetArchives(String errorMessage);
    }

    public interface OnAddTimeCardListener {
        void onSuccessAddTimeCard(String timeCardId);
        void onFailedAddTimeCard(String msg);
    }

    public interface OnDeleteTimeCardListener {
        void onSuccessDeletingTimeCard();
        void onFailedDeletingTimeCard(String msg);
    }

    public interface OnWriteCommentListener {
        void onSuccessWriteComment();
        void onFailedWriteComment(String message);
    }

    public interface OnUpdateTimeCardListener {
        void onSuccessUpdateTimeCard();
        void onFailedUpdateTimeCard(String message);
    }

    public interface OnSubmitTimeSheetListener {
        void onSuccessSubmit(TimeSheetSubmissionData data);
        void onFailedSubmitTimeSheet(String errorMsg);
    }

    public interface OnCreateTimeSheetListener {
        void onSuccessCreateTimeSheet(CreateTimeSheetData data);
        void onFailedCreateTimeSheet(String message);
    }

    public TimeSheetPresenter(Context context) {
        this.context = context;
    }

    /**
     * The stored user's timesheet membership; a null TimeSheet means the user has none.
     */
    public void getTimeSheetCompanyLocation(OnGetTimeRecordListener listener) {
        // The id comes from the locally stored user, not from a sheet, and null is passed so no
        // Authorization header is sent.
        String userId = AppController.getInstance().getDBAccess().getUser().userID;
        send(request("company-location/" + userId, null).build(),
                reply -> listener.onSuccessGetTimeRecord(gson.fromJson(reply.get("data"), TimeSheet.class)),
                listener::onFailedGetTimeRecord);
    }

    public void getTimeSheetUsers(String timeSheetUserId, OnGetTimeSheetUserListener listener) {
        // The anonymous TypeToken keeps the List element type at runtime, which Gson needs to
        // build TimeSheetUserData items instead of generic maps.
        send(request("users/" + timeSheetUserId, timeSheetUserId).build(),
                reply -> listener.onSuccessGetUser(gson.fromJson(reply.get("data"),
                        new TypeToken<List<TimeSheetUserData>>() {}.getType())),
                listener::onFailedGetUser);
    }

    public void getTimeSheets(TimeSheet timeSheet, OnGetTimeSheetsListener listener) {
        // The sheet's own user id serves as both path segment and Authorization value; a null
        // timeSheet fails here before any request is made.
        String timeSheetUserId = timeSheet.getTimesheetUserId();
        send(request("list/" + timeSheetUserId, timeSheetUserId).build(),
                reply -> listener.onSuccessGetTimeSheets(sheets(reply)),
                listener::onFailedGetTimeSheets);
    }

    public void timeRecordUsers(List<String> userIds, TimeRecordUserListener listener) {
        // Posts the ids under one key: ids a and b give {"user_ids":["a","b"]}.
        send(request("users/info", requesterId()).post(json(Collections.singletonMap("user_ids", userIds))).build(),
                reply -> listener.onSuccessGetTimeRecordUsers(gson.fromJson(reply.get("data"),
                        new TypeToken<List<TimeSheetUser>>() {}.getType())),
                listener::onFailedGetTimeRecordUsers);
    }

    public void deleteTimeSheetPresenter(String timeSheetId, OnDeleteTimeSheetListener listener) {
        // Posts an empty JSON object, {}, because the id travels in the path and an OkHttp POST
        // needs a body.
        send(request("delete/" + timeSheetId, requesterId()).post(json(new HashMap<>())).build(),
                reply -> listener.onSuccessDeletingTimeSheet(),
                listener::onFailedDeletingTimeSheet);
    }

    /**
     * Pages start at 1; an empty list means there are no more.
     */
    public void getTimeSheetArchives(String timeSheetUserId, int page, TimeSheetArchivesListener listener) {
        // Page 2 for user u requests "archives/u/2".
        send(request("archives/" + timeSheetUserId + "/" + page, timeSheetUserId).build(),
                reply -> listener.onSuccessGetArchives(sheets(reply)),
                listener::onFailedGetArchives);
    }

    public void addTimeCardPresenter(String timeSheetId, long dateMillis, OnAddTimeCardListener listener) {
        HashMap<String, Object> body = new HashMap<>();
        body.put("timesheet_id", timeSheetId);
        // Gson writes the boxed long as a plain JSON number.
        body.put("date", dateMillis);
        // Success also needs "data" to be an object holding "timecard_id", whose string value is
        // passed on.
        send(request("timecard/add", requesterId()).post(json(body)).build(),
                reply -> listener.onSuccessAddTimeCard(reply.getAsJsonObject("data").get("timecard_id").getAsString()),
                listener::onFailedAddTimeCard);
    }

    public void deleteTimeCardPresenter(String timeCardId, OnDeleteTimeCardListener listener) {
        send(request("timecard/delete/" + timeCardId, requesterId()).post(json(new HashMap<>())).build(),
                reply -> listener.onSuccessDeletingTimeCard(),
                listener::onFailedDeletingTimeCard);
    }

    /**
     * Deletes one punch of a time card: type is time_in, time_out, break_out or break_in, and
     * breakIndex names the break for the last two.
     */
    public void deleteTimePresenter(String timeCardId, String type, int breakIndex, OnDeleteTimeCardListener listener) {
        HashMap<String, Object> body = new HashMap<>();
        body.put("timecard_id", timeCardId);
        body.put("type", type);
        body.put("break_index", breakIndex);
        // break_index is sent with every type, including time_in and time_out.
        send(request("timecard/delete-time", requesterId()).post(json(body)).build(),
                reply -> listener.onSuccessDeletingTimeCard(),
                listener::onFailedDeletingTimeCard);
    }

    /**
     * The map is serialized as given, so its keys become the request's field names.
     */
    public void writeCommentPresenter(HashMap<String, Object> map, OnWriteCommentListener listener) {
        send(request("timecard/comment", requesterId()).post(json(map)).build(),
                reply -> listener.onSuccessWriteComment(),
                listener::onFailedWriteComment);
    }

    public void updateTimeCardPresenter(BodyUpdateTimeCard body, OnUpdateTimeCardListener listener) {
        // Gson writes the body by its fields, using their @SerializedName names where set.
        send(request("timecard/update", requesterId()).post(json(body)).build(),
                reply -> listener.onSuccessUpdateTimeCard(),
                listener::onFailedUpdateTimeCard);
    }

    /**
     * Sent as multipart form data. The signature file is attached only when signedMediaPath is
     * given (managers, on approve and reject).
     */
    public void submitTimeSheetPresenter(String comment, String locationId, String businessId, String timeSheetId,
                                         String signedMediaPath, String status, OnSubmitTimeSheetListener listener) {
        // FORM type makes this a multipart/form-data body with one part for each field added.
        MultipartBody.Builder body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("timesheet_id", timeSheetId)
                .addFormDataPart("location_id", locationId)
                .addFormDataPart("business_id", businessId)
                .addFormDataPart("status", status)
                .addFormDataPart("comment", comment);
        if (signedMediaPath != null) {
            // The part is named by the file's last path segment, e.g. a path ending in sig.png is
            // sent as sig.png, with type image/png.
            File signature = new File(signedMediaPath);
            body.addFormDataPart("signature", signature.getName(),
                    RequestBody.create(MediaType.parse("image/png"), signature));
        }
        send(request("submit", requesterId()).post(body.build()).build(),
                reply -> listener.onSuccessSubmit(gson.fromJson(reply.get("data"), TimeSheetSubmissionData.class)),
                listener::onFailedSubmitTimeSheet);
    }

    /**
     * Creates a "new" sheet at the location with one time card at dateMillis.
     */
    public void createTimeSheet(String timeSheetUserId, String locationId, long dateMillis, OnCreateTimeSheetListener listener) {
        HashMap<String, Object> body = new HashMap<>();
        body.put("timesheet_user_id", timeSheetUserId);
        body.put("location_id", locationId);
        body.put("date", dateMillis);
        // The given timeSheetUserId is the Authorization value here, so this call does not depend
        // on requesterId's sheet.
        send(request("create", timeSheetUserId).post(json(body)).build(),
                reply -> listener.onSuccessCreateTimeSheet(gson.fromJson(reply.get("data"), CreateTimeSheetData.class)),
                listener::onFailedCreateTimeSheet);
    }

    private List<GetTimeSheetData> sheets(JsonObject reply) {
        // Shared by the list and archive calls, which both return a list of sheets under "data".
        return gson.fromJson(reply.get("data"), new TypeToken<List<GetTimeSheetData>>() {}.getType());
    }

    private String requesterId() {
        // Reads the current TimeSheetActivity's timeSheet field on each call, so a sheet changed
        // there changes the header of later requests.
        return TimeSheetActivity.getInstance().timeSheet.getTimesheetUserId();
    }

    private Request.Builder request(String path, String timeSheetUserId) {
        Request.Builder builder = new Request.Builder().url(BASE_URL + path);
        // Null skips the header; company-location is the one call that passes null.
        if (timeSheetUserId != null) {
            builder.header("Authorization", timeSheetUserId);
        }
        return builder;
    }

    private RequestBody json(Object body) {
        // A map holding only timesheet_id "t1" becomes {"timesheet_id":"t1"}.
        return RequestBody.create(JSON, gson.toJson(body));
    }

    private interface OnReply {
        /**
         * Receives the parsed reply on the main thread, only after send has checked "success".
         */
        void onReply(JsonObject reply);
    }

    private interface OnFailed {
        void onFailed(String message);
    }

    /**
     * A reply counts as success only with HTTP 2xx and "success": true; otherwise its "message",
     * or the generic error, is handed on.
     */
    private void send(Request request, OnReply onSuccess, OnFailed onFailed) {
        // enqueue returns at once; one of the two callbacks below runs later on an OkHttp thread.
        AppController.getInstance().getMyHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Network-level failures hand on the exception's message, which can be null.
                mainHandler.post(() -> onFailed.onFailed(e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) {
                // Stays null for a non-2xx status or an unreadable body, both of which end in the
                // generic error below; the message inside a non-2xx reply is not read.
                JsonObject reply = null;
                // try-with-resources closes the body however this block ends, which releases the
                // connection.
                try (ResponseBody body = response.body()) {
                    if (response.isSuccessful()) {
                        reply = gson.fromJson(body.string(), JsonObject.class);
                    }
                } catch (IOException | RuntimeException e) {
                    // Read and parse errors are only logged, leaving reply null.
                    e.printStackTrace();
                }
                // Copied into a final local so the posted lambda can capture it.
                final JsonObject json = reply;
                mainHandler.post(() -> {
                    // {"success":true,"data":{}} goes to onSuccess;
                    // {"success":false,"message":"Card locked"} fails with "Card locked";
                    // {"success":false} or a null message fails with the app's generic string.
                    if (json != null && json.has("success") && json.get("success").getAsBoolean()) {
                        onSuccess.onReply(json);
                    } else if (json != null && json.has("message") && !json.get("message").isJsonNull()) {
                        onFailed.onFailed(json.get("message").getAsString());
                    } else {
                        onFailed.onFailed(context.getString(R.string.something_went_wrong));
                    }
                });
            }
        });
    }
}
