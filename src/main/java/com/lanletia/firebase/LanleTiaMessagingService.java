/*
 * Handles incoming Firebase Cloud Messaging messages and device token refreshes. onMessageReceived
 * reads the "type" and "notification_type" data keys, stores update flags, fires MainActivity's
 * update callback on the UI thread, builds a NotificationPayload for timesheet and link messages,
 * bumps a stored counter and posts a notification when both title and body are present. A
 * "new_jobs" message starts a chain of AsyncTasks: refreshJobs reads the saved date,
 * checkForLatest asks the API for newer jobs, and if any exist getData clears local entries and
 * saves a new date. onNewToken stores the token and posts it, with the user's profile, alerts and
 * chosen office, to the member update endpoint on a background task.
 */
package com.lanletia.firebase;

import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.lanletia.AppController;
import com.lanletia.MainActivity;
import com.lanletia.helpers.PreferenceHelper;
import com.lanletia.models.Contact;
import com.lanletia.models.Job;
import com.lanletia.models.Match;
import com.lanletia.models.NotificationPayload;
import com.lanletia.models.User;
import com.lanletia.network.APIConnections;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class LanleTiaMessagingService extends FirebaseMessagingService {
    private static final String TAG = "LanleTiaMessagingService";
    /**
     * Assigned in onNewToken and read by sendRegistrationToServer and updateUserApi, so those two
     * must only run after onNewToken has set it.
     */
    private User user;

    /**
     * notificationType first takes the "type" value and is overwritten when the message also has
     * "notification_type"; whichever value is left is what NotifManager receives.
     */
    private String messageType, notificationType;
    /**
     * matchList, mergedList and keywords are filled only by refreshMatches; mergedList is appended
     * to and not cleared in this class.
     */
    private List<Match> matchList;
    private List<Match> mergedList = new ArrayList<>();
    private ArrayList<String> keywords = new ArrayList<>();
    /**
     * Replaced with a fresh list in getData's onPreExecute and read by the merge loop in
     * refreshMatches.
     */
    ArrayList<Job> jobList = new ArrayList<>();
    private NotificationPayload notificationPayload;

    private int currentPage = 1;
    /**
     * Set in getData as the number of ten-job pages; it keeps its previous value when the job
     * count is zero.
     */
    private int noOfJobPages;

    public LanleTiaMessagingService() {
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // A payload belongs to the message that set it.
        notificationPayload = null;
        Log.d(TAG, "Remote message " + remoteMessage.toString());
        if (remoteMessage.getNotification() != null) {
            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }
        // The same "type" value seeds both messageType, which picks the case below, and
        // notificationType.
        if (remoteMessage.getData().containsKey("type")) {
            messageType = remoteMessage.getData().get("type");
            notificationType = remoteMessage.getData().get("type");

            if (messageType != null) {
                switch (messageType) {
                    case "timesheet":
                        String timeSheetId = remoteMessage.getData().get("timesheet_id");
                        notificationPayload = new NotificationPayload();
                        notificationPayload.setTimeSheetId(timeSheetId);
                        break;
                    case "new_jobs":
                        // The flag is stored whether or not MainActivity exists; the live callback
                        // is only fired when an instance is present.
                        PreferenceHelper.getInstance(this).save("has_new_jobs", true);
                        if (MainActivity.getInstance() != null) {
                            // FCM calls onMessageReceived off the main thread, so the UI callback
                            // is posted to the activity's UI thread.
                            MainActivity.getInstance().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    MainActivity.updateCheckerCallback.onJobsHasUpdates();
                                }
                            });
                        }
                        // Starts the background job refresh chain; this method returns without
                        // waiting for it.
                        refreshJobs();
                        break;
                    case "new_matches":
                        PreferenceHelper.getInstance(this).save("has_new_matches", true);
                        if (MainActivity.getInstance() != null) {
                            MainActivity.getInstance().runOnUiThread(() -> MainActivity.updateCheckerCallback.onMatchesHasUpdates());
                        }
                        break;
                    case "show_link":
                        String link = remoteMessage.getData().get("url");
                        notificationPayload = new NotificationPayload();
                        notificationPayload.setUrl(link);
                        break;
                }
            }
        }

        if (remoteMessage.getData().containsKey("notification_type")) {
            notificationType = remoteMessage.getData().get("notification_type");
            Log.d(TAG, "Notification Type = " + notificationType);
            if (notificationType != null) {
                // Only "application_status" reaches the callback; other notification_type values
                // just replace notificationType.
                if (notificationType.equals("application_status")) {
                    switch (notificationType) {
                        case "application_status":
                            if (MainActivity.getInstance() != null)
                                MainActivity.getInstance().runOnUiThread(() -> MainActivity.updateCheckerCallback.onApplicationStatusUpdated());
                            break;
                    }
                }
            }
        }

        // The counter rises for every message, including ones that post no notification below;
        // with no stored value the first message saves 1.
        int notifCount = 0;
        if (PreferenceHelper.getInstance(this).contains("notif_counter")) {
            notifCount = PreferenceHelper.getInstance(this).getInt("notif_counter");
        }
        notifCount += 1;

        PreferenceHelper.getInstance(this).save("notif_counter", notifCount);

        String title = remoteMessage.getData().get("title");
        String body = remoteMessage.getData().get("body");
        // Messages missing a title or body still update flags and the counter above but show
        // nothing.
        if (title == null || body == null) return;
        NotifManager.sendNotification(this, title, body, notificationType, notificationPayload);
    }

    private void refreshJobs() {
        // Reads the timestamp that getData saves after each completed refresh.
        long mDateInMillis = PreferenceHelper.getInstance(this).getLong("com.lanletia.fragments.DATE_IN_MS");
        checkForLatest(mDateInMillis);
    }

    /**
     * Fetches matches and keywords for the stored user, then for each job in jobList and each
     * match with the same id, builds a Match from the job's fields plus the match's read state; a
     * job whose id appears in two matches yields two entries.
     */
    private void refreshMatches() {
        new AsyncTask<Void, Void, Void>() {
            String matchCountStr;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Void doInBackground(Void... params) {
                User user = AppController.getInstance().getDBAccess().getUser();
                if (user != null) {
                    matchList = APIConnections.getMatches(user);


                    keywords = APIConnections.getKeywords(user);
                    for (String keyword : keywords) {
                        System.out.println("KEYWORD: " + keyword);
                    }

                    // With 5 matches and an unread count of 2 this reads "5 Matches, 2 Unread".
                    matchCountStr = matchList.size() + " Matches, " + APIConnections.getMatchCount() + " Unread";

                    if (jobList != null) {
                        for (Job job : jobList) {
                            for (Match match : matchList) {
                                if (job.getId().equals(match.getId())) {

                                    Match compareMatch = new Match();
                                    compareMatch.setId(job.getId());
                                    compareMatch.setJobTitle(job.getJobTitle());
                                    compareMatch.setJobDesc(job.getJobDesc());
                                    compareMatch.setJobCity(job.getJobCity());
                                    compareMatch.setJobState(job.getJobState());
                                    compareMatch.setJobCategory(job.getJobCategory());
                                    compareMatch.setJobEmploymentTerm(job.getJobEmploymentTerm());
                                    compareMatch.setRead(match.isRead());
                                    compareMatch.setDateEnterString(job.getDateEnterString());
                                    compareMatch.setJobApplied(job.getJobApplied());
                                    compareMatch.setDateApplied(job.getDateApplied());
                                    compareMatch.setReference(job.getReference());
                                    compareMatch.setEmail(job.getEmail());
                                    mergedList.add(compareMatch);
                                }
                            }
                        }
                    }

                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {

            }

        }.execute();
    }

    /**
     * Asks the API how many jobs are newer than the given time and, if any, triggers a full reload
     * through getData.
     */
    private void checkForLatest(long currentDateInMillis) {

        new AsyncTask<Void, Void, Void>() {
            int jobCount, keyWordCount, matchCount;
            long dateInMillis;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Copies the argument into the task on the UI thread before doInBackground runs.
                this.dateInMillis = currentDateInMillis;
            }

            @Override
            protected Void doInBackground(Void... params) {
                // Only jobCount decides what happens next; keyWordCount and matchCount are kept on
                // the task alone.
                jobCount = APIConnections.checkLatestJob(AppController.getInstance(), dateInMillis);
                User user = AppController.getInstance().getDBAccess().getUser();
                if (user != null) {
                    keyWordCount = APIConnections.getKeywordCount(user);
                    matchCount = APIConnections.getMatchesCount(user);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                // onPostExecute runs on the main thread, so the database delete and the getData
                // call start there.
                if (jobCount > 0) {
                    // delete previous entries
                    AppController.getInstance().getDBAccess().deleteEntries();
                    // get new entries
                    dateInMillis = System.currentTimeMillis();
                    // The time is taken before the reload, and getData saves exactly this value as
                    // the new baseline.
                    getData(dateInMillis);
                }

            }
        }.execute();
    }

    /**
     * Resets jobList, computes the page count from the API's job total, then saves the given time
     * and updates city and state data.
     */
    void getData(long currentDateInMillis) {
        System.out.println("GET DATA IN MESSAGING SERVICE");

        new AsyncTask<Void, Void, Void>() {
            int jobCnt;
            List<Job> jobs;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Runs on the UI thread, so jobList is already empty before the background step
                // begins.
                jobList = new ArrayList<>();
            }

            @Override
            protected Void doInBackground(Void... params) {
                jobCnt = APIConnections.getJobCount();
                if (jobCnt != 0) {
                    // Pages hold ten jobs, so a total of 23 gives ceil(2.3) = 3 pages.
                    noOfJobPages = (int) Math.ceil(APIConnections.getJobCount() / 10.0);
                }
                for (int i = 0; i <= noOfJobPages; i++) {
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                // Saving this date means the next refreshJobs only asks for jobs newer than this
                // reload.
                PreferenceHelper.getInstance(AppController.getInstance())
                        .save("com.lanletia.fragments.DATE_IN_MS", currentDateInMillis);
                AppController.getInstance().getDBAccess().updateCityStates();
            }
        }.execute();
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        System.out.println("ON TOKEN REFRESH: " + token);
        user = AppController.getInstance().getDBAccess().getUser();
        if(user.userID == null || user.userID.isEmpty() )
            return;
        PreferenceHelper.getInstance(AppController.getInstance()).save("com.lanletia.helpers.FIREBASE_TOKEN.ameri", token);
        // Sends the token to the backend first and then subscribes this device to the shared
        // topic.
        sendRegistrationToServer(token, "");
        FirebaseMessaging.getInstance().subscribeToTopic("ameri-android");
    }

    /**
     * Logs the user's fields, then hands the token to updateUser, which does the network work.
     */
    private void sendRegistrationToServer(String token, String nearestOfficeId) {
        System.out.println("onTokenRefresh userId: " + user.userID);
        System.out.println("onTokenRefresh fname: " + user.firstName);
        System.out.println("onTokenRefresh lname: " + user.lastName);
        System.out.println("onTokenRefresh email: " + user.email);
        updateUser(token);
    }

    private void updateUser(String deviceToken) {
        // OkHttp's execute blocks, and Android forbids network calls on the main thread, so the
        // request runs in doInBackground.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                updateUserApi(deviceToken);
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {

            }
        }.execute();
    }

    private void updateUserApi(String deviceToken) {
        OkHttpClient client = AppController.getInstance().getMyHttpClient();
        Contact c = new Contact();
        String locId = "";
        PreferenceHelper preferenceHelper = PreferenceHelper.getInstance(AppController.getInstance());
        // The saved office id picks a Contact from the local database to supply coordinates; with
        // no saved id, locId stays "" and no lookup happens.
        if (preferenceHelper.contains("selected_nearest_office")) {
            locId = preferenceHelper.getString("selected_nearest_office");
            List<Contact> contacts = AppController.getInstance().getDBAccess().getDBContacts();
            for (Contact contact : contacts) {
                if (locId.equals(contact.getId())) {
                    c = contact;
                    break;
                }
            }
        }
        List<String> alerts = AppController.getInstance().getDBAccess().getAlerts();
        StringBuilder alertString = new StringBuilder();
        // Starts empty, so with no alerts the "keywords" field is sent as an empty string.
        String alertsStr = alertString.toString();
        if (alerts.size() > 0) {
            for (String alert : alerts) {

                alertString.append(alert);
                alertString.append(",");

            }
            // drop the trailing comma
            alertsStr = alertString.toString();
            // Alerts ["java", "sql"] build "java,sql," and become "java,sql" here.
            alertsStr = alertsStr.substring(0, alertsStr.length() - 1);
        }

        // Null coordinates are sent as empty strings, not left out.
        String myLat = c.getGeoLat() != null ? c.getGeoLat() : "";
        String myLong = c.getGeoLong() != null ? c.getGeoLong() : "";

        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        JSONObject json = new JSONObject();
        try {
            json.put("keywords", alertsStr);
            json.put("first_name", user.firstName);
            json.put("last_name", user.lastName);
            json.put("email", user.email);
            json.put("password", "");
            json.put("profile_img", "");

            json.put("resume", user.resume);
            json.put("company_id", "ameri");
            json.put("location_id", locId);
            json.put("platform", "android");
            json.put("firebase_token", deviceToken);
            json.put("user_id", user.userID);
            json.put("latitude", myLat);
            json.put("longitude", myLong);

            // The SDK level is sent as a string, for example "33".
            json.put("os_version", String.valueOf(Build.VERSION.SDK_INT));

            JSONObject profileMeta = AppController.getInstance().profileMetaObject;
            // users_meta is only added when the profile object exists and holds at least one key.
            if (profileMeta != null && profileMeta.length() > 0)
                json.put("users_meta", profileMeta);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The JSON object is serialized to text for the body, with the UTF-8 JSON media type
        // parsed above.
        RequestBody body = RequestBody.create(JSON, String.valueOf(json));

        String url = "https://api.example/app/updatemember/" + user.userID;
        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .build();

        try {
            Response response = client.newCall(request).execute();
            // Only 2xx responses are read; other statuses are passed over without logging.
            if (response.isSuccessful()) {
                String returnedJson = response.body().string();
                try {
                    JSONObject jsonObject = new JSONObject(returnedJson);
                    boolean success = jsonObject.getBoolean("success");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
