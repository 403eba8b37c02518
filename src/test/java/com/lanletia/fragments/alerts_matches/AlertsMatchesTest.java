/*
 * Robolectric tests for alerts, the job matches they give, and the advanced search in
 * MainActivity, run against the stub server. startMain signs u1001 in, stores local alerts and
 * starts the activity. open switches fragments through the static MainActivity._fragmentManager
 * and idles the looper. The helpers read texts from the list rows that are currently attached,
 * find a row by its text, read the server's keywords, wait a fixed half second, and fire
 * scroll-changed events to trigger paging. The tests check that local alerts and server keywords
 * stay in step and are both unchanged on failure. They also cover match counts, paging, read and
 * applied state, the office filter, the no-match and offline views, and advanced search criteria
 * that persist.
 */
package com.lanletia.fragments.alerts_matches;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.lanletia.AppController;
import com.lanletia.AppTestBase;
import com.lanletia.MainActivity;
import com.lanletia.R;
import com.lanletia.fragments.SettingsActivity;
import com.lanletia.fragments.advance_search.AdvancedSearchFragment;
import com.lanletia.helpers.PreferenceHelper;
import com.lanletia.jobdetails.JobDetailActivity;
import com.lanletia.models.Match;
import com.lanletia.network.APIConnections;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/** Alerts, the job matches they give, and the advanced search over them, inside MainActivity. */
public class AlertsMatchesTest extends AppTestBase {
    private MainActivity main;

    /** u1001 (server keywords forklift, warehouse) signed in at the Dallas office, with these alerts stored. */
    private void startMain(String... alerts) {
        signIn("u1001", "worker@ameri.example", "off-dallas");
        for (String a : alerts) AppController.getInstance().getDBAccess().storeAlert(a);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // MainActivity sets the drawer's match counter at start too: let it finish
        if (alerts.length > 0) waitFor(() -> !drawerMatches().equals("Job matches"));
    }

    /**
     * Title of the drawer's matches item; it is "Job matches" without a count and gets the count
     * in brackets once matches are known.
     */
    private String drawerMatches() {
        return main.<NavigationView>findViewById(R.id.nav_view).getMenu().findItem(R.id.nav_matches).getTitle().toString();
    }

    /**
     * Idling the main looper runs the fragment transaction, so getFragment returns the new
     * fragment with its view created.
     */
    private static View open(Class<? extends Fragment> c, Bundle args) {
        MainActivity._fragmentManager.switchTo(c, args);
        shadowOf(Looper.getMainLooper()).idle();
        return MainActivity._fragmentManager.getFragment(c).getView();
    }

    /** Texts of the shown rows' views with this id. */
    private static List<String> texts(RecyclerView rv, int id) {
        // Only the rows currently attached to the RecyclerView are read, not the whole adapter.
        // Size checks below therefore count bound rows.
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            TextView t = rv.getChildAt(i).findViewById(id);
            if (t != null) out.add(t.getText().toString());
        }
        return out;
    }

    /**
     * Returns the first attached row whose view with this id shows exactly this text. If there is
     * none it fails with an error naming the text.
     */
    private static View row(RecyclerView rv, int id, String text) {
        for (int i = 0; i < rv.getChildCount(); i++) {
            TextView t = rv.getChildAt(i).findViewById(id);
            if (t != null && t.getText().toString().equals(text)) return rv.getChildAt(i);
        }
        throw new AssertionError("no row " + text);
    }

    private List<String> serverKeywords() {
        List<String> out = new ArrayList<>();
        server.user("u1001").getAsJsonArray("keywords").forEach(e -> out.add(e.getAsString()));
        return out;
    }

    private static void settle() {
        // Lets 500 ms of wall-clock time pass inside waitFor. It is used where the test checks
        // that nothing changed, so there is no event to wait on.
        long end = System.currentTimeMillis() + 500;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    /** Scrolls to the end and tells the scroll listeners, as the next frame would (Robolectric draws none). */
    private static void scrollToEnd(View root) throws Exception {
        NestedScrollView sv = root.findViewById(R.id.scroll_view);
        sv.scrollTo(0, sv.getChildAt(0).getHeight());
        // dispatchOnScrollChanged is not public, so it is reached by reflection to notify the
        // scroll listeners.
        Method dispatch = ViewTreeObserver.class.getDeclaredMethod("dispatchOnScrollChanged");
        dispatch.setAccessible(true);
        dispatch.invoke(sv.getViewTreeObserver());
    }

    @Test
    public void alertsAreAddedRemovedAndOpenTheirMatches() {
        startMain("forklift", "warehouse");
        View root = open(AlertsFragment.class, null);
        RecyclerView rv = root.findViewById(R.id.rv_alerts);
        // Rows appear in the order the alerts were stored.
        assertEquals(asList("forklift", "warehouse"), texts(rv, R.id.tv_keyword));

        ((EditText) root.findViewById(R.id.et_keyword)).setText("nurse");
        root.findViewById(R.id.btn_add).performClick();
        // The new keyword is added at the end, in the local store and in the server's keyword list
        // alike.
        waitFor(() -> texts(rv, R.id.tv_keyword).size() == 3);
        // Order matters: the local store and the server must both keep the insertion order.
        assertEquals(asList("forklift", "warehouse", "nurse"), AppController.getInstance().getDBAccess().getAlerts());
        assertEquals(asList("forklift", "warehouse", "nurse"), serverKeywords());

        row(rv, R.id.tv_keyword, "forklift").findViewById(R.id.iv_remove).performClick();
        waitFor(() -> texts(rv, R.id.tv_keyword).size() == 2);
        assertEquals(asList("warehouse", "nurse"), AppController.getInstance().getDBAccess().getAlerts());
        assertEquals(asList("warehouse", "nurse"), serverKeywords());

        // Tapping an alert switches to MatchesFragment with that alert expanded.
        row(rv, R.id.tv_keyword, "nurse").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View matches = MainActivity._fragmentManager.getFragment(MatchesFragment.class).getView();
        RecyclerView list = matches.findViewById(R.id.rv_matches_list);
        // the alert opens by itself: its jobs are listed under it
        waitFor(() -> texts(list, R.id.tv_job_title).size() == 2);
        // Both alerts are listed in stored order, with only the expanded one showing its jobs.
        assertEquals(asList("warehouse", "nurse"), texts(list, R.id.tv_keyword));
        assertEquals(asList("Registered Nurse", "Licensed Practical Nurse"), texts(list, R.id.tv_job_title));
    }

    @Test
    public void anEmptyKeywordOrUnreadServerKeywordsChangeNothing() {
        startMain("forklift", "warehouse");
        View root = open(AlertsFragment.class, null);
        ((EditText) root.findViewById(R.id.et_keyword)).setText("   ");
        root.findViewById(R.id.btn_add).performClick();
        // A keyword made only of spaces counts as empty. Nothing is sent, so the test can only
        // settle and then read the toast.
        settle();
        assertEquals(main.getString(R.string.alerts_empty_keyword), ShadowToast.getTextOfLatestToast());

        // the server's keywords can't be read: nothing is posted over them
        server.refuse("/app/user/info/u1001", 500);
        ((EditText) root.findViewById(R.id.et_keyword)).setText("nurse");
        // Adding reads the server's keywords first, so the refused read makes it fail with the
        // generic message.
        root.findViewById(R.id.btn_add).performClick();
        waitFor(() -> main.getString(R.string.something_went_wrong).equals(ShadowToast.getTextOfLatestToast()));
        // Removing depends on the same read and fails too, with its own message.
        row(root.findViewById(R.id.rv_alerts), R.id.tv_keyword, "forklift").findViewById(R.id.iv_remove).performClick();
        waitFor(() -> main.getString(R.string.alerts_remove_failed).equals(ShadowToast.getTextOfLatestToast()));
        // The failed add and the failed remove leave the local store and the server unchanged.
        assertEquals(asList("forklift", "warehouse"), AppController.getInstance().getDBAccess().getAlerts());
        assertEquals(asList("forklift", "warehouse"), serverKeywords());
    }

    @Test
    public void matchesCountPageAndMarkReadAndApplied() throws Exception {
        // 12 more warehouse jobs, older than the seed's: "warehouse" has 16 matches
        for (int i = 10; i < 22; i++) {
            // Jobs W10 to W21 are all in TX. Their day of month comes from i, which gives each one
            // a distinct timestamp older than the seed's.
            JsonObject j = new JsonObject();
            j.addProperty("id", "W" + i);
            j.addProperty("job_title", "Warehouse Picker " + i);
            j.addProperty("job_state", "TX");
            j.addProperty("created", "2025-04-" + i + "T10:00:00Z");
            j.addProperty("modified", "2025-04-" + i + "T10:00:00Z");
            server.state().getAsJsonArray("jobs").add(j);
        }
        startMain("forklift", "warehouse");
        View root = open(MatchesFragment.class, null);
        TextView count = root.findViewById(R.id.tv_matches_count);
        RecyclerView rv = root.findViewById(R.id.rv_matches_list);
        // 18 is 2 forklift matches plus 16 warehouse matches, all unread at first.
        waitFor(() -> count.getText().toString().equals("18 matches, 18 unread"));
        assertEquals(asList("2 matches", "16 matches"), texts(rv, R.id.tv_count));
        assertEquals(asList("2 unread", "16 unread"), texts(rv, R.id.tv_unread));
        assertEquals("Job matches (18)", drawerMatches());
        // Waits until the stub server has logged a request with the matches action.
        waitFor(() -> server.logs().toString().contains("\"action\":\"matches\""));

        row(rv, R.id.tv_keyword, "warehouse").performClick();
        // The first page holds 10 jobs; scrolling to the end loads the remaining 6, for 16.
        waitFor(() -> texts(rv, R.id.tv_job_title).size() == 10);
        scrollToEnd(root);
        waitFor(() -> texts(rv, R.id.tv_job_title).size() == 16);
        scrollToEnd(root); // page 3 is empty: paging stops there
        // Settling and scrolling again checks that no later request adds rows.
        settle();
        scrollToEnd(root);
        settle();
        assertEquals(16, texts(rv, R.id.tv_job_title).size());
        // The newest job is listed first.
        assertEquals("Warehouse Associate", texts(rv, R.id.tv_job_title).get(0));

        // J1003, the most recently modified, is read
        row(rv, R.id.tv_job_title, "Warehouse Associate").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(JobDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("J1003", detail.getStringExtra("JOBID"));
        // Opening the detail marks the job read, so the unread counts drop by one in the header,
        // in the drawer and in the warehouse row.
        assertEquals("18 matches, 17 unread", count.getText().toString());
        assertEquals("Job matches (17)", drawerMatches());
        assertEquals(asList("2 unread", "15 unread"), texts(rv, R.id.tv_unread));
        // The app's database is opened directly to check that the read flag was saved.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(main.getDatabasePath("lanletia.db").getPath(), null, 0);
        try (Cursor c = db.rawQuery("SELECT read FROM jobs WHERE id = ?", new String[]{"J1003"})) {
            assertTrue(c.moveToFirst() && c.getInt(0) == 1);
        } finally {
            db.close();
        }
        // Polls the server's matches until J1003 shows as read, which shows the read state is sent
        // to the server too.
        waitFor(() -> {
            for (Match m : APIConnections.getMatches(AppController.getInstance().getDBAccess().getUser()))
                if (m.getId().equals("J1003")) return m.isRead();
            return false;
        });

        // back from the detail after applying
        ActivityController<JobDetailActivity> dc = Robolectric.buildActivity(JobDetailActivity.class, detail).setup();
        // Applying shows a dialog. The detail activity is then finished, and its result is passed
        // back to MainActivity by hand.
        dc.get().findViewById(R.id.btn_apply).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        dc.get().finish();
        shadowOf(main).receiveResult(detail, shadowOf(dc.get()).getResultCode(), shadowOf(dc.get()).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        View applied = row(rv, R.id.tv_job_title, "Warehouse Associate").findViewById(R.id.tv_applied);
        assertEquals(View.VISIBLE, applied.getVisibility());
        // The applied label is built from the apply_date extra in the detail's result.
        assertEquals("Applied " + shadowOf(dc.get()).getResultIntent().getStringExtra("apply_date"),
                ((TextView) applied).getText().toString());

        // Tapping the expanded alert again collapses it.
        row(rv, R.id.tv_keyword, "warehouse").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, rv.getAdapter().getItemCount()); // the two alerts alone
    }

    @Test
    public void aFailedJobListHidesTheProgress() {
        startMain("forklift", "warehouse");
        RecyclerView rv = open(MatchesFragment.class, null).findViewById(R.id.rv_matches_list);
        waitFor(() -> texts(rv, R.id.tv_keyword).size() == 2);
        // Only the job-list request for an alert is refused, so the alerts themselves are already
        // listed.
        server.refuse("/app/jobs/matches", 500);
        row(rv, R.id.tv_keyword, "warehouse").performClick();
        waitFor(() -> main.getString(R.string.something_went_wrong).equals(ShadowToast.getTextOfLatestToast()));
        // After the failure the progress dialog is no longer showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void theNearestOfficeLimitsMatchesToItsState() {
        startMain("forklift", "warehouse");
        View first = open(MatchesFragment.class, null);
        // Without the extra jobs, the two alerts give 6 matches.
        waitFor(() -> ((TextView) first.findViewById(R.id.tv_matches_count)).getText().toString().equals("6 matches, 6 unread"));
        // ticked in Settings: MainActivity reloads the shown matches, which are counted anew
        ((MenuBuilder) main.<NavigationView>findViewById(R.id.nav_view).getMenu()).performIdentifierAction(R.id.nav_settings, 0);
        // peekNextStartedActivityForResult reads the intent without consuming it.
        Intent settings = shadowOf(main).peekNextStartedActivityForResult().intent;
        SettingsActivity s = Robolectric.buildActivity(SettingsActivity.class, settings).setup().get();
        s.findViewById(R.id.cb_profile).performClick();
        // Going back sets the result. It is then passed to MainActivity by hand, which reloads the
        // matches.
        s.onBackPressed();
        shadowOf(main).receiveResult(settings, shadowOf(s).getResultCode(), null);
        View root = MainActivity._fragmentManager.getFragment(MatchesFragment.class).getView();
        RecyclerView rv = root.findViewById(R.id.rv_matches_list);
        // Limited to the office's state, 3 of the 6 matches remain.
        waitFor(() -> ((TextView) root.findViewById(R.id.tv_matches_count)).getText().toString().equals("3 matches, 3 unread"));
        assertEquals("Job matches (3)", drawerMatches());
        row(rv, R.id.tv_keyword, "warehouse").performClick();
        waitFor(() -> texts(rv, R.id.tv_job_title).size() == 2);
        // Both warehouse matches are in Dallas, TX.
        assertEquals(asList("Dallas, TX", "Dallas, TX"), texts(rv, R.id.tv_location));
    }

    @Test
    public void noAlertsShowTheNoMatchView() {
        // The first seed user gets no server keywords, and startMain stores no local alerts.
        server.state().getAsJsonArray("users").get(0).getAsJsonObject().add("keywords", new JsonArray());
        startMain();
        View root = open(MatchesFragment.class, null);
        assertEquals(View.VISIBLE, root.findViewById(R.id.view_no_match).getVisibility());
    }

    @Test
    public void offlineShowsTheOfflineView() {
        startMain("forklift", "warehouse");
        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        View root = open(MatchesFragment.class, null);
        // Offline there is no request to wait for, so the test settles before checking that only
        // the offline view shows.
        settle();
        assertEquals(View.VISIBLE, root.findViewById(R.id.view_offline_indicator).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.view_no_match).getVisibility());
        assertEquals(0, ((RecyclerView) root.findViewById(R.id.rv_matches_list)).getChildCount());
    }

    @Test
    public void advancedSearchFiltersAndSortsTheMatches() {
        startMain("forklift", "warehouse");
        View root = open(MatchesFragment.class, null);
        waitFor(() -> ((TextView) root.findViewById(R.id.tv_matches_count)).getText().toString().equals("6 matches, 6 unread"));

        shadowOf(main).clickMenuItem(R.id.action_sort);
        shadowOf(Looper.getMainLooper()).idle();
        View search = MainActivity._fragmentManager.getFragment(AdvancedSearchFragment.class).getView();
        ((EditText) search.findViewById(R.id.et_state)).setText("TX");
        ((Spinner) search.findViewById(R.id.sp_sort)).setSelection(2); // job title
        // The search applies the state filter and the chosen sort to the matches, then shows
        // MatchesFragment.
        search.findViewById(R.id.btn_search).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        View found = MainActivity._fragmentManager.getFragment(MatchesFragment.class).getView();
        RecyclerView rv = found.findViewById(R.id.rv_matches_list);
        waitFor(() -> ((TextView) found.findViewById(R.id.tv_matches_count)).getText().toString().equals("3 matches, 3 unread"));
        row(rv, R.id.tv_keyword, "warehouse").performClick();
        waitFor(() -> texts(rv, R.id.tv_job_title).size() == 2);
        // by title; by date J1003 would come first
        assertEquals(asList("Forklift Operator", "Warehouse Associate"), texts(rv, R.id.tv_job_title));

        shadowOf(main).clickMenuItem(R.id.action_sort);
        shadowOf(Looper.getMainLooper()).idle();
        View again = MainActivity._fragmentManager.getFragment(AdvancedSearchFragment.class).getView();
        // Reopening the advanced search keeps the last state and sort choice.
        assertEquals("TX", ((EditText) again.findViewById(R.id.et_state)).getText().toString());
        assertEquals(2, ((Spinner) again.findViewById(R.id.sp_sort)).getSelectedItemPosition());
    }
}
