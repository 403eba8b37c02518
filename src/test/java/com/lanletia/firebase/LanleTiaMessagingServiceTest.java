/*
 * Delivers data messages and new tokens straight to the messaging service built by Robolectric and
 * checks what each one leads to. The effects checked are posted notifications whose intents open
 * the splash, a notification counter in preferences, new-job and new-match flags, and the job
 * cache with its fetch time. The other checks cover the matches count in an open MainActivity's
 * drawer and the token sent to the server with a topic subscription. Background work is awaited
 * through AsyncTask's serial executor or by polling.
 */
package com.lanletia.firebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.MenuItem;

import com.google.android.material.navigation.NavigationView;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;
import com.lanletia.AppController;
import com.lanletia.AppTestBase;
import com.lanletia.MainActivity;
import com.lanletia.R;
import com.lanletia.SplashActivity;
import com.lanletia.database.SQLUtilityHelper;
import com.lanletia.helpers.PreferenceHelper;
import com.lanletia.models.Job;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Instant;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Pushes and token refreshes, delivered to the service as the push stand-in delivers them. */
public class LanleTiaMessagingServiceTest extends AppTestBase {

    /**
     * The preference key holding the time of the last job fetch in milliseconds.
     */
    private static final String DATE_IN_MS = "com.lanletia.fragments.DATE_IN_MS";

    /**
     * Arguments alternate key and value; each push uses a freshly created service.
     */
    private static void push(String... kv) {
        Map<String, String> data = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) data.put(kv[i], kv[i + 1]);
        Robolectric.buildService(LanleTiaMessagingService.class).create().get()
                .onMessageReceived(new RemoteMessage(data, null));
    }

    private static PreferenceHelper prefs() {
        return PreferenceHelper.getInstance(AppController.getInstance());
    }

    /**
     * Counts rows in the jobs table through a new helper on the app's database.
     */
    private static long cachedJobs() {
        return DatabaseUtils.queryNumEntries(new SQLUtilityHelper(AppController.getInstance()).getReadableDatabase(),
                SQLUtilityHelper.TABLE_JOBS);
    }

    /** Waits until the service's background tasks queued so far (AsyncTask runs them in turn) have ended. */
    private static void tasksDone() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        // The serial executor runs tasks one at a time in submission order, so this one counts
        // down only after every earlier task has ended.
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        // The 20-second bound fails the test instead of hanging it.
        assertTrue(done.await(20, TimeUnit.SECONDS));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void timesheetAndLinkPushesPostNotificationsThatOpenTheSplash() {
        push("type", "timesheet", "timesheet_id", "ts-42", "title", "Timesheet", "body", "Your timesheet was approved");
        push("type", "show_link", "url", "https://ameri.example/news", "title", "News", "body", "Read this");
        // A link push without a body, and then one without a title, post no notification.
        push("type", "show_link", "url", "https://ameri.example/quiet", "title", "No body");
        push("type", "show_link", "url", "https://ameri.example/quiet", "body", "No title");

        NotificationManager nm = (NotificationManager) AppController.getInstance()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> posted = shadowOf(nm).getAllNotifications();
        // Only the timesheet and the first link push yield notifications, in push order.
        assertEquals(2, posted.size());
        Intent sheet = shadowOf(posted.get(0).contentIntent).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), sheet.getComponent().getClassName());
        assertEquals("timesheet", sheet.getStringExtra("notification_type"));
        assertEquals("ts-42", sheet.getStringExtra("time_sheet_id"));
        Intent link = shadowOf(posted.get(1).contentIntent).getSavedIntent();
        assertEquals("show_link", link.getStringExtra("notification_type"));
        assertEquals("https://ameri.example/news", link.getStringExtra("url"));
        assertEquals("Read this", shadowOf(posted.get(1)).getContentText());
        // All four pushes count, including the two that posted nothing.
        assertEquals(4, prefs().getInt("notif_counter"));
    }

    @Test
    public void newJobsPushChecksForNewJobsAndStampsTheFetch() throws InterruptedException {
        signIn("u1001", "worker@ameri.example", null);
        Job cached = new Job();
        cached.setId("J1001");
        AppController.getInstance().getDBAccess().storeJobList(new ArrayList<>(List.of(cached)));
        long now = System.currentTimeMillis();
        // J1001 is a cached job.
        prefs().save(DATE_IN_MS, now); // no job is newer: the cache and the time stay

        push("type", "new_jobs");
        tasksDone();

        assertTrue(prefs().getBoolean("has_new_jobs"));
        assertEquals(now, prefs().getLong(DATE_IN_MS));
        assertEquals(1, cachedJobs());

        prefs().save(DATE_IN_MS, Instant.parse("2025-06-01T00:00:00Z").toEpochMilli()); // 4 jobs are newer
        push("type", "new_jobs");

        // The stored time changes only on a fetch; reaching now or later means the newer jobs were
        // fetched and the cache was rebuilt.
        waitFor(() -> prefs().getLong(DATE_IN_MS) >= now);
        assertEquals(0, cachedJobs());
    }

    @Test
    public void matchesAndApplicationStatusPushesReachTheOpenMainActivity() {
        signIn("u1001", "worker@ameri.example", null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        MenuItem matches = ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_matches);
        // The server starts with 5 matches for this user.
        waitFor(() -> matches.getTitle().toString().equals(main.getString(R.string.main_nav_matches_count, "5")));
        synchronized (server) { // two more matches on the server
            server.state().getAsJsonArray("users").get(0).getAsJsonObject().getAsJsonArray("keywords").add("nurse");
        }

        push("type", "new_matches");
        // This push uses the notification_type key instead of type.
        push("notification_type", "application_status");

        assertTrue(prefs().getBoolean("has_new_matches"));
        // Both pushes are counted.
        assertEquals(2, prefs().getInt("notif_counter"));
        waitFor(() -> matches.getTitle().toString().equals(main.getString(R.string.main_nav_matches_count, "7")));
        assertEquals(main.getString(R.string.main_application_status_updated), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void newTokenUpdatesTheMemberAndSubscribesToTheTopic() {
        // No user yet: the token is neither kept nor sent, no topic subscribed.
        Robolectric.buildService(LanleTiaMessagingService.class).create().get().onNewToken("early-token");
        assertNull(prefs().getString("com.lanletia.helpers.FIREBASE_TOKEN.ameri"));
        assertNull(AppController.getInstance().getSharedPreferences("firebase_messaging", Context.MODE_PRIVATE)
                .getStringSet("topics", null));

        signIn("u1001", "worker@ameri.example", "off-columbus");
        // A stored alert keyword, expected later in the user's keywords on the server.
        AppController.getInstance().getDBAccess().storeAlert("forklift");

        Robolectric.buildService(LanleTiaMessagingService.class).create().get().onNewToken("fresh-token");

        // Polls until the server's record holds the new token.
        waitFor(() -> "fresh-token".equals(server.user("u1001").get("firebase_token").getAsString()));
        JsonObject user = server.user("u1001");
        assertEquals("off-columbus", user.get("location_id").getAsString());
        assertEquals("39.9612", user.get("latitude").getAsString());
        // Keywords are sent as a JSON array of the stored alerts.
        assertEquals("[\"forklift\"]", user.get("keywords").toString());
        assertEquals("fresh-token", prefs().getString("com.lanletia.helpers.FIREBASE_TOKEN.ameri"));
        // The topic set in the firebase_messaging preferences must hold the app's topic after
        // subscribing.
        assertTrue(AppController.getInstance().getSharedPreferences("firebase_messaging", Context.MODE_PRIVATE)
                .getStringSet("topics", null).contains("ameri-android"));
    }
}
