/*
 * Robolectric tests for MainActivity against the stub server from AppTestBase. Robolectric records
 * started activities instead of launching them, so each test goes through SplashActivity, catches
 * the intent it starts with started(), and builds the next activity from that intent by hand.
 * Screens are reached by invoking drawer menu items and checked by the fragment in main_container.
 * Drawer contents are read as the visible texts under nav_view, and expected values such as the
 * match count and the social links are read from the server's own state.
 */
package com.lanletia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.lanletia.firebase.LanleTiaMessagingService;
import com.lanletia.fragments.MainJobListSearchOnly;
import com.lanletia.helpers.PreferenceHelper;
import com.lanletia.fragments.SettingsActivity;
import com.lanletia.fragments.SettingsFragment;
import com.lanletia.fragments.alerts_matches.AlertsFragment;
import com.lanletia.fragments.alerts_matches.MatchesFragment;
import com.lanletia.models.GetTimeSheetData;
import com.lanletia.timesheet.TimeRecordsFragment;
import com.lanletia.timesheet.TimeSheetActivity;
import com.lanletia.timesheet.TimeSheetFragment;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import okhttp3.Dispatcher;

import java.io.InputStreamReader;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/** The hub: the drawer opens every screen, notification extras route, the social links load. */
public class MainActivityTest extends AppTestBase {

    /** The intent the start (SplashActivity, opened as a notification tap opens it) starts MainActivity with. */
    private static Intent startIntent(String... extras) {
        // Extras come as key, value pairs: ("notification_type", "new_matches") adds one extra; an
        // odd count throws on the missing value.
        Intent tap = new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class);
        for (int i = 0; i < extras.length; i += 2) tap.putExtra(extras[i], extras[i + 1]);
        // Running the splash through setup makes it start MainActivity, which started() then picks
        // up.
        Robolectric.buildActivity(SplashActivity.class, tap).setup();
        return started(MainActivity.class);
    }

    private static Intent started(Class<? extends Activity> cls) {
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so each started intent is read
        // once; waitFor keeps idling until one is queued.
        waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        // An intent with no component is compared by its toString, so a failed match shows the
        // whole intent.
        assertEquals(cls.getName(), next[0].getComponent() == null ? next[0].toString() : next[0].getComponent().getClassName());
        return next[0];
    }

    private static Fragment shown(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.main_container);
    }

    /** Waits until the screen shows and its load ended (its modal progress, which blocks the drawer, is gone). */
    private static void assertShows(MainActivity main, Class<? extends Fragment> cls) {
        // Before the fragment has a view, getView() is null and the check throws, which waitFor
        // counts as false.
        waitFor(() -> cls.isInstance(shown(main)) && shown(main).getView().isShown()
                && (ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing()));
    }

    private static void tap(MainActivity main, MenuItem item) {
        NavigationView nav = main.findViewById(R.id.nav_view);
        ((MenuBuilder) nav.getMenu()).performItemAction(item, 0);
        // Idling runs the work the item posted, such as a fragment transaction.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void tap(MainActivity main, int itemId) {
        tap(main, ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(itemId));
    }

    /** Texts the open drawer shows. */
    private static List<String> drawerTexts(MainActivity main) {
        ((DrawerLayout) main.findViewById(R.id.drawer_layout)).openDrawer(Gravity.START, false);
        // Advancing the looper by 100 ms lets posted layout work run before the texts are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        List<String> texts = new ArrayList<>();
        collect(main.findViewById(R.id.nav_view), texts);
        return texts;
    }

    private static void collect(View v, List<String> texts) {
        // Only shown TextViews count, so hidden items add nothing; texts come in depth-first
        // order.
        if (v instanceof TextView && v.isShown()) texts.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), texts);
        }
    }

    private int serverMatchCount(String userId) throws Exception {
        // Asks the stub server directly for the expected count, so the test follows the server's
        // data.
        try (InputStreamReader in = new InputStreamReader(new URL(server.baseUrl() + "/app/user/matches/" + userId).openStream())) {
            return new Gson().fromJson(in, JsonObject.class).get("match_count").getAsInt();
        }
    }

    @Test
    public void drawerOpensEveryScreen() throws Exception {
        // No office is chosen for this user (null officeId).
        signIn("u1004", "client@ameri.example", null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, startIntent()).setup().get();

        assertShows(main, MainJobListSearchOnly.class);
        String counter = main.getString(R.string.main_nav_matches_count, String.valueOf(serverMatchCount("u1004")));
        // Both the company name in the header and the formatted match counter must appear; the
        // counter's number is the server's own count.
        waitFor(() -> drawerTexts(main).containsAll(List.of("Northwind Logistics", counter)));

        tap(main, R.id.nav_alerts);
        assertShows(main, AlertsFragment.class);
        tap(main, R.id.nav_matches);
        assertShows(main, MatchesFragment.class);
        tap(main, R.id.nav_profile);
        assertShows(main, SettingsFragment.class);
        tap(main, R.id.nav_jobs);
        assertShows(main, MainJobListSearchOnly.class);

        // Settings opens for a result; checking cb_profile and going back yields RESULT_OK, which
        // is then handed to main by hand.
        tap(main, R.id.nav_settings);
        Intent settings = shadowOf(main).peekNextStartedActivityForResult().intent;
        SettingsActivity s = Robolectric.buildActivity(SettingsActivity.class, settings).setup().get();
        s.findViewById(R.id.cb_profile).performClick();
        s.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(s).getResultCode());
        View list = shown(main).getView();
        shadowOf(main).receiveResult(settings, Activity.RESULT_OK, shadowOf(s).getResultIntent());
        assertShows(main, MainJobListSearchOnly.class);
        // A different view instance shows the list was rebuilt after the settings result.
        assertNotSame(list, shown(main).getView());

        tap(main, R.id.nav_timesheet);
        // The drawer only queues the intent; the activity is built from it here.
        TimeSheetActivity ts = Robolectric.buildActivity(TimeSheetActivity.class, started(TimeSheetActivity.class)).setup().get();
        waitFor(() -> ts.getSupportFragmentManager().findFragmentById(R.id.frame_content) instanceof TimeSheetFragment);
    }

    @Test
    public void notificationExtrasOpenTheirTargets() {
        signIn("u1001", "worker@ameri.example", null);

        // The extras go into the splash intent as a tapped notification would carry them.
        Robolectric.buildActivity(MainActivity.class, startIntent("notification_type", "timesheet", "time_sheet_id", "ts-2")).setup();
        Intent opened = started(TimeSheetActivity.class);
        assertEquals("ts-2", opened.getStringExtra("time_sheet_id"));
        TimeSheetActivity ts = Robolectric.buildActivity(TimeSheetActivity.class, opened).setup().get();
        waitFor(() -> ts.getSupportFragmentManager().findFragmentById(R.id.frame_content) instanceof TimeRecordsFragment);
        Fragment records = ts.getSupportFragmentManager().findFragmentById(R.id.frame_content);
        // The records screen must receive the sheet named by time_sheet_id as its time_sheet_data
        // argument.
        assertEquals("ts-2", ((GetTimeSheetData) records.getArguments().getSerializable("time_sheet_data")).getId());
        // Cleared so that getNextStartedActivity below returns the link intent.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities(); // its location permission request

        String url = "https://ameri.example/news";
        Robolectric.buildActivity(MainActivity.class, startIntent("notification_type", "show_link", "url", url)).setup();
        // Read without waiting, so the view intent must already be queued once setup returns.
        Intent link = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals(url, link.getDataString());

        // new_matches must land on the matches screen.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, startIntent("notification_type", "new_matches")).setup().get();
        assertShows(main, MatchesFragment.class);
    }

    @Test
    @Config(qualifiers = "h1200dp") // the whole drawer on screen
    public void socialLinksShowAndOpenOrTheFailureShows() {
        signIn("u1001", "worker@ameri.example", null);
        Intent start = startIntent();
        // Only create runs at first, so the progress can be checked before the rest of the
        // lifecycle.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, start).create();
        MainActivity main = c.get();
        View progress = ((NavigationView) main.findViewById(R.id.nav_view)).getHeaderView(0).findViewById(R.id.pb_social_media);
        assertEquals(View.VISIBLE, progress.getVisibility());
        c.start().postCreate(null).resume().visible();

        // The expected names and urls are read from the same server state the activity loads.
        JsonArray links = server.state().getAsJsonObject("company").getAsJsonArray("social_media");
        List<String> names = new ArrayList<>();
        links.forEach(l -> names.add(l.getAsJsonObject().get("name").getAsString()));
        waitFor(() -> progress.getVisibility() == View.GONE);
        assertTrue(drawerTexts(main).containsAll(names));

        NavigationView nav = main.findViewById(R.id.nav_view);
        MenuItem last = null;
        // The last menu item that has a submenu is taken as the social-links group.
        for (int i = 0; i < nav.getMenu().size(); i++) if (nav.getMenu().getItem(i).hasSubMenu()) last = nav.getMenu().getItem(i);
        // Index 1 is the second link, so the opened url must equal the url of links entry 1; this
        // needs at least two links.
        tap(main, last.getSubMenu().getItem(1));
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(links.get(1).getAsJsonObject().get("url").getAsString(), opened.getDataString());

        // The company holds no links now: the server answers success false with its message.
        server.state().getAsJsonObject("company").remove("social_media");
        // Same start intent; the new activity loads again against the changed server state.
        MainActivity again = Robolectric.buildActivity(MainActivity.class, start).setup().get();
        View againProgress = ((NavigationView) again.findViewById(R.id.nav_view)).getHeaderView(0).findViewById(R.id.pb_social_media);
        waitFor(() -> againProgress.getVisibility() == View.GONE);
        // None of the earlier link names may show now.
        assertTrue(Collections.disjoint(drawerTexts(again), names));
        assertTrue(ShadowToast.showedToast("No social media links found."));
    }

    @Test
    public void pushesWhileOpenUpdateTheShownScreen() throws Exception {
        signIn("u1004", "client@ameri.example", null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, startIntent()).setup().get();
        PreferenceHelper pref = PreferenceHelper.getInstance(main);
        waitFor(() -> pref.getLong("com.lanletia.fragments.DATE_IN_MS") > 0); // the list's load ended
        LanleTiaMessagingService service = Robolectric.setupService(LanleTiaMessagingService.class);

        // The user gains a keyword on the server: more jobs match.
        server.state().getAsJsonArray("users").forEach(u -> {
            // Adding "nurse" to u1004's keywords changes the count the server reports.
            if (u.getAsJsonObject().get("user_id").getAsString().equals("u1004"))
                u.getAsJsonObject().getAsJsonArray("keywords").add("nurse");
        });
        // Calling onMessageReceived directly feeds the message in as a received push.
        service.onMessageReceived(new RemoteMessage(Map.of("type", "new_matches"), null));
        String counter = main.getString(R.string.main_nav_matches_count, String.valueOf(serverMatchCount("u1004")));
        // The counter is recomputed from the server after the change, and the drawer must come to
        // show it.
        waitFor(() -> drawerTexts(main).contains(counter));

        service.onMessageReceived(new RemoteMessage(Map.of("notification_type", "application_status"), null));
        // Idling lets the posted toast show before its text is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(main.getString(R.string.main_application_status_updated), ShadowToast.getTextOfLatestToast());

        View list = shown(main).getView();
        // new_jobs must rebuild the shown list, seen as a new view instance.
        service.onMessageReceived(new RemoteMessage(Map.of("type", "new_jobs"), null));
        waitFor(() -> shown(main).getView() != list);
        assertShows(main, MainJobListSearchOnly.class);
    }
}
