/*
 * Drives the Timesheet entry of the main drawer through to TimeSheetActivity and checks what each
 * kind of user gets. A test edits the test server's JSON state, signs in a seed user and follows
 * the intents that the drawer starts. It then waits for the replies and reads the rows of the
 * sheet or archive list, laying the list out each time so the row views exist. The row text joins
 * the location with whichever of the dates, name and email fields are visible, so one string shows
 * both content and visibility. Pull to refresh is started by calling the layout's refresh listener
 * directly, and archive paging is driven by scrolling and short flicks at the end of the list.
 */
package com.lanletia.timesheet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.navigation.NavigationView;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lanletia.AppTestBase;
import com.lanletia.MainActivity;
import com.lanletia.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;

/** Timesheets from the drawer: the email check, the sheet list, the archive and a new sheet. */
public class TimeSheetListTest extends AppTestBase {

    /** Signs the seed user in, opens the drawer's Timesheet item and starts what it asks for. */
    private TimeSheetActivity openTimesheets(String userId, String email) {
        // The sign-in comes before MainActivity is built, so the drawer acts for this user.
        signIn(userId, email, null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        NavigationView nav = main.findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(R.id.nav_timesheet, 0);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The drawer item may start other activities first. Started intents are skipped until the
        // one for TimeSheetActivity, and that intent is used to build it.
        while (!TimeSheetActivity.class.getName().equals(next.getComponent().getClassName()))
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(TimeSheetActivity.class, next).setup().get();
    }

    private static String current(TimeSheetActivity a) {
        // Reads the static fragment manager, so the result is the fragment most recently set
        // current by whichever TimeSheetActivity last used it.
        return TimeSheetActivity._fragmentManager.getCurrentFragment();
    }

    private static RecyclerView archive(TimeSheetActivity a) {
        return a.findViewById(R.id.rv_archives);
    }

    private static RecyclerView list(TimeSheetActivity a) {
        return a.findViewById(R.id.rv_time_sheet);
    }

    /** Row i as shown: location, dates, and the worker's name and email when shown. */
    private static String row(RecyclerView rv, int i) {
        // A RecyclerView creates its row views only during layout. The 1000x3000 size lays out
        // enough rows for the positions these tests read.
        rv.measure(0, 0);
        rv.layout(0, 0, 1000, 3000);
        View v = rv.getLayoutManager().findViewByPosition(i);
        String s = ((TextView) v.findViewById(R.id.tv_location)).getText().toString();
        for (int id : new int[]{R.id.tv_dates, R.id.tv_worker_name, R.id.tv_worker_email})
            if (v.findViewById(id).getVisibility() == View.VISIBLE) s += "|" + ((TextView) v.findViewById(id)).getText();
        return s;
    }

    private static void pullToRefresh(SwipeRefreshLayout layout) throws Exception {
        // The layout keeps its refresh listener in a private field. Calling it directly stands in
        // for the swipe gesture, and setRefreshing(true) first shows the spinner the way a real
        // pull does.
        Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        layout.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) f.get(layout)).onRefresh();
    }

    /** A flick at the end of the list: the scroll starts and stops there. */
    private static void flick(RecyclerView rv) {
        // The short scroll ends at once, so the list gets a scroll that starts and stops at its
        // end, which is where the next page is asked for.
        rv.smoothScrollBy(0, 10);
        rv.stopScroll();
    }

    /** The list holds n rows, the last a time sheet and not the loading row. */
    private static boolean loaded(RecyclerView rv, int n) {
        RecyclerView.Adapter<?> ad = rv.getAdapter();
        // The row count must be n, and the last row must share row 0's view type, which means the
        // loading row has been removed.
        return ad.getItemCount() == n && ad.getItemViewType(n - 1) == ad.getItemViewType(0);
    }

    private JsonObject sheet(String id) {
        // Returns the live object in the server state, so changing it changes what the server
        // serves. Returns null when no sheet has that id.
        for (JsonElement e : server.state().getAsJsonArray("timesheets"))
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) return e.getAsJsonObject();
        return null;
    }

    /** The border of day i's clock-in. */
    private static int border(RecyclerView days, int i) {
        days.measure(0, 0);
        days.layout(0, 0, 1000, 3000);
        RecyclerView times = days.getLayoutManager().findViewByPosition(i).findViewById(R.id.rv_time);
        // The shadow reports the resource id the background drawable was made from, so the border
        // can be compared as a drawable id.
        return shadowOf(times.getChildAt(0).findViewById(R.id.ll_parent).getBackground()).getCreatedFromResId();
    }

    @Test
    public void unverifiedEmailAsksToVerifyAndOkSendsTheMailAndCloses() {
        // u1003's email is not verified, so the activity asks for verification instead of loading
        // sheets.
        TimeSheetActivity a = openTimesheets("u1003", "new@ameri.example");
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(a.getString(R.string.you_need_to_verify_your_email_before_you_can_use_timesheet),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // No fragment is set current while the dialog is up.
        assertNull(current(a));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(a::isFinishing);
        // OK asks the server to send the verification mail and closes the activity.
        assertNotNull(server.lastVerifyToken("new@ameri.example"));
    }

    @Test
    public void workerSeesOwnSheetsNewestFirstWithAddAndArchive() {
        TimeSheetActivity a = openTimesheets("u1001", "worker@ameri.example");
        waitFor(() -> list(a) != null && list(a).getAdapter() != null && list(a).getAdapter().getItemCount() > 0);

        assertEquals(TimeSheetFragment.class.getName(), current(a));
        RecyclerView rv = list(a);
        assertEquals(2, rv.getAdapter().getItemCount());
        assertEquals("Dallas Distribution Center|Jun 23, 2025", row(rv, 0));
        // ts-3 covers one day and ts-2 covers two, and the newer sheet is listed first.
        assertEquals("Dallas Distribution Center|Jun 16, 2025 - Jun 17, 2025", row(rv, 1));
        assertTrue(a.findViewById(R.id.iv_add).isEnabled());
        // The archive button is enabled only later, so the test waits for it.
        waitFor(() -> a.findViewById(R.id.iv_archive).isEnabled());
    }

    @Test
    public void aSheetWithoutTimeCardsComesFirstAndTheOthersStayNewestFirst() {
        JsonArray all = server.state().getAsJsonArray("timesheets");
        // The empty sheet is a copy of ts-3 with no cards. It is placed before ts-3 in the
        // server's order.
        JsonObject ts3 = sheet("ts-3"), empty = ts3.deepCopy();
        empty.addProperty("id", "ts-e");
        empty.add("timecards", new JsonArray());
        all.remove(ts3);
        all.add(empty);
        all.add(ts3);
        TimeSheetActivity a = openTimesheets("u1001", "worker@ameri.example");
        waitFor(() -> list(a).getAdapter().getItemCount() == 3);

        // A sheet without cards has no dates, so its dates field shows empty text. It is still
        // listed first.
        assertEquals("Dallas Distribution Center|", row(list(a), 0));
        assertEquals("Dallas Distribution Center|Jun 23, 2025", row(list(a), 1));
        assertEquals("Dallas Distribution Center|Jun 16, 2025 - Jun 17, 2025", row(list(a), 2));
    }

    @Test
    public void aFailedLoadStopsTheSpinnersAndAPullTriesAgain() throws Exception {
        // The list request fails with 500. The swipe layout is enabled again only after the
        // failure is handled, which is what the test waits for.
        server.refuse("/api/timesheet/list/tsu-100", 500);
        TimeSheetActivity a = openTimesheets("u1001", "worker@ameri.example");
        waitFor(() -> a.findViewById(R.id.swipe_layout).isEnabled());
        SwipeRefreshLayout swipe = a.findViewById(R.id.swipe_layout);
        pullToRefresh(swipe);
        waitFor(() -> !swipe.isRefreshing());

        // The second pull fails at the company-location request instead. Both failures still end
        // the refresh spinner.
        server.refuse("/api/timesheet/company-location/u1001", 500);
        pullToRefresh(swipe);
        waitFor(() -> !swipe.isRefreshing());
    }

    @Test
    public void notifiedSheetOpensItsRecordsOnceTheEmailIsVerified() {
        signIn("u1001", "worker@ameri.example", null);
        // A timesheet notification carrying the sheet id makes MainActivity start
        // TimeSheetActivity for that sheet.
        Intent start = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("notification_type", "timesheet").putExtra("time_sheet_id", "ts-2");
        Robolectric.buildActivity(MainActivity.class, start).setup();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        TimeSheetActivity a = Robolectric.buildActivity(TimeSheetActivity.class, next).setup().get();

        waitFor(() -> a.currentTsData != null);
        // The email is verified, so the activity goes straight to the records of ts-2.
        assertEquals(TimeRecordsFragment.class.getName(), current(a));
        assertEquals("ts-2", a.currentTsData.getId());
    }

    @Test
    public void noTimesheetMembershipShowsNoTimesheetYet() {
        // u1004 belongs to no timesheet, so the empty message shows and the spinner is hidden.
        TimeSheetActivity a = openTimesheets("u1004", "client@ameri.example");
        waitFor(() -> a.findViewById(R.id.tv_no_time_sheet).getVisibility() == View.VISIBLE);

        assertEquals(View.GONE, a.findViewById(R.id.rl_progress).getVisibility());
        assertFalse(a.findViewById(R.id.iv_add).isEnabled());
    }

    @Test
    public void managerAlsoSeesManagedSheetsWithTheWorkersNameAndEmail() {
        // a former worker, at no location now, whose submitted sheet is still at a managed one
        server.state().getAsJsonArray("ts_members").add(new Gson().fromJson("{timesheet_user_id:'tsu-400',"
                + "email:'former@ameri.example',full_name:'Fay Former',user_at:[],manager_at:[]}", JsonObject.class));
        // ts-9 is a copy of ts-2 owned by the former worker. Its first card is moved back in time,
        // so its dates begin in February.
        JsonObject old = sheet("ts-2").deepCopy();
        old.addProperty("id", "ts-9");
        old.addProperty("user_id", "tsu-400");
        old.getAsJsonArray("timecards").get(0).getAsJsonObject().addProperty("date", 1740000000000L);
        server.state().getAsJsonArray("timesheets").add(old);

        TimeSheetActivity a = openTimesheets("u1002", "manager@ameri.example");
        // The worker's names arrive separately from the rows, so the wait also looks for Fay's
        // name on the last row.
        waitFor(() -> list(a).getAdapter().getItemCount() == 3 && row(list(a), 2).contains("Fay"));

        RecyclerView rv = list(a);
        // The manager's own Columbus sheet comes first with his own name and email, and then the
        // managed sheets, newest first.
        assertEquals("Columbus Plant|Jun 23, 2025|Mark Mendez|manager@ameri.example", row(rv, 0));
        assertEquals("Dallas Distribution Center|Jun 16, 2025 - Jun 17, 2025|Wendy Walker|worker@ameri.example", row(rv, 1));
        assertEquals("Dallas Distribution Center|Feb 19, 2025 - Jun 17, 2025|Fay Former|former@ameri.example", row(rv, 2));
    }

    @Test
    public void pullToRefreshReloadsTheListFromTheServer() throws Exception {
        // Six copies of ts-2 are added, giving eight rows with ts-3.
        for (int i = 0; i < 6; i++) {
            JsonObject s = sheet("ts-2").deepCopy();
            s.addProperty("id", "ts-r" + i);
            server.state().getAsJsonArray("timesheets").add(s);
        }
        TimeSheetActivity a = openTimesheets("u1001", "worker@ameri.example");
        waitFor(() -> list(a).getAdapter().getItemCount() == 8);
        for (JsonElement e : server.state().getAsJsonArray("timesheets"))
            if (e.getAsJsonObject().get("id").getAsString().matches("ts-2|ts-r.")) e.getAsJsonObject().addProperty("status", "approved");

        SwipeRefreshLayout swipe = a.findViewById(R.id.swipe_layout);
        pullToRefresh(swipe);
        // Scrolling while the reply is pending checks that the list still settles on the fresh
        // data.
        list(a).scrollBy(0, 500); // before the reply
        waitFor(() -> !swipe.isRefreshing());

        // Once approved, the sheets leave this list, and only ts-3 is left.
        assertEquals(1, list(a).getAdapter().getItemCount());
        assertEquals("Dallas Distribution Center|Jun 23, 2025", row(list(a), 0));
    }

    @Test
    public void deletingANewSheetRemovesItOnTheServerAndInTheList() {
        TimeSheetActivity a = openTimesheets("u1001", "worker@ameri.example");
        waitFor(() -> list(a).getAdapter().getItemCount() == 2);
        RecyclerView rv = list(a);
        // Called only to lay out the list so the row views below exist.
        row(rv, 0);
        // Only row 0, the new sheet ts-3, shows a delete button.
        assertEquals(View.GONE, rv.getLayoutManager().findViewByPosition(1).findViewById(R.id.iv_delete).getVisibility());

        rv.getLayoutManager().findViewByPosition(0).findViewById(R.id.iv_delete).performClick();
        // The row leaves the list only after the server has deleted the sheet.
        waitFor(() -> rv.getAdapter().getItemCount() == 1);

        assertNull(server.timesheet("ts-3"));
        assertEquals("Dallas Distribution Center|Jun 16, 2025 - Jun 17, 2025", row(rv, 0));
    }

    @Test
    public void tappingASheetOpensItsRecordsWithTheLateEntryMarked() {
        TimeSheetActivity a = openTimesheets("u1002", "manager@ameri.example");
        // Row 1 is Wendy's ts-2, and the wait includes her name because the names load after the
        // rows.
        waitFor(() -> list(a).getAdapter().getItemCount() == 2 && row(list(a), 1).contains("Wendy"));

        list(a).getLayoutManager().findViewByPosition(1).performClick();
        waitFor(() -> a.currentTsData != null);

        assertEquals(TimeRecordsFragment.class.getName(), current(a));
        assertEquals("ts-2", a.currentTsData.getId());
        // Jun 17's clock-in was entered an hour after its time: the manager sees it marked
        RecyclerView days = a.findViewById(R.id.rv_date_time);
        // Day 0's clock-in keeps the divider border, and day 1's late entry gets the orange one.
        assertEquals(R.drawable.bg_border_divider, border(days, 0));
        assertEquals(R.drawable.bg_border_orange, border(days, 1));
    }

    @Test
    public void newSheetAtAWorkLocationIsCreatedWithItsFirstDayAndOpens() {
        TimeSheetActivity a = openTimesheets("u1001", "worker@ameri.example");
        waitFor(() -> list(a).getAdapter().getItemCount() == 2);

        a.findViewById(R.id.iv_add).performClick();
        waitFor(() -> a.findViewById(R.id.lv_locations) != null);
        ListView locations = a.findViewById(R.id.lv_locations);
        // The worker works at a single location, so the picker offers only Dallas.
        assertEquals(1, locations.getAdapter().getCount());
        assertEquals("Dallas Distribution Center", locations.getAdapter().getItem(0));
        locations.performItemClick(null, 0, 0);
        waitFor(() -> a.currentTsData != null);

        JsonObject created = server.timesheet(a.currentTsData.getId());
        assertEquals("tsu-100", created.get("user_id").getAsString());
        assertEquals("loc-dallas", created.get("location_id").getAsString());
        // The new sheet belongs to the worker at Dallas, has status new and starts with one card.
        assertEquals("new", created.get("status").getAsString());
        assertEquals(1, created.getAsJsonArray("timecards").size());
        assertEquals(TimeRecordsFragment.class.getName(), current(a));
    }

    @Test
    public void archivePagesOnScrollRefreshesFromPageOneAndBackFromRecordsReturnsToIt() throws Exception {
        // 41 copies of ts-1 are added, each updated one day earlier than the one before, which
        // makes 42 archived sheets in all.
        for (int i = 0; i < 41; i++) {
            JsonObject s = sheet("ts-1").deepCopy();
            s.addProperty("id", "ts-a" + i);
            s.addProperty("updated_at", 1749000000000L - i * 86400000L);
            server.state().getAsJsonArray("timesheets").add(s);
        }
        // works at two locations and manages the second: each row still shows its own location
        sheet("ts-a0").addProperty("location_id", "loc-columbus");
        JsonObject member = server.state().getAsJsonArray("ts_members").get(0).getAsJsonObject();
        member.add("user_at", new Gson().toJsonTree(new String[]{"loc-columbus", "loc-dallas"}));
        member.add("manager_at", new Gson().toJsonTree(new String[]{"loc-dallas"}));
        TimeSheetActivity a = openTimesheets("u1001", "worker@ameri.example");
        waitFor(() -> a.findViewById(R.id.iv_archive).isEnabled());

        a.findViewById(R.id.iv_archive).performClick();
        // The archive loads 20 per page.
        waitFor(() -> archive(a) != null && archive(a).getAdapter().getItemCount() == 20);
        RecyclerView rv = archive(a);
        rv.smoothScrollToPosition(19);
        waitFor(() -> {
            // Advancing the main looper by 100 ms lets the smooth scroll move, so reaching row 19
            // asks for page 2.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return rv.getAdapter().getItemCount() == 40;
        });
        // the end is reached twice before page 3 comes: it is asked for once
        rv.scrollBy(0, 100000);
        flick(rv);
        flick(rv);
        // Page 3 adds the last 2 of the 42 rows, and the loading row is gone once it has arrived.
        waitFor(() -> loaded(rv, 42));
        // page 4 fails: its loading row goes
        server.refuse("/api/timesheet/archives/tsu-100/4", 500);
        rv.scrollBy(0, 100000);
        flick(rv);
        waitFor(() -> ShadowToast.getLatestToast() != null);
        // After the failed page 4, the toast shows, and the list is back to 42 sheets with no
        // loading row.
        assertTrue(loaded(rv, 42));

        pullToRefresh(a.findViewById(R.id.swipe_layout));
        rv.scrollBy(0, -500); // before the reply
        // A refresh starts again from page 1, so the list returns to 20 rows even though it was
        // scrolled during the request.
        waitFor(() -> rv.getAdapter().getItemCount() == 20);

        assertTrue(row(rv, 0).startsWith("Dallas Distribution Center|"));
        // Row 0 is ts-1 at Dallas and row 1 is ts-a0 at Columbus, each shown with its own
        // location.
        assertTrue(row(rv, 1).startsWith("Columbus Plant|"));
        rv.getLayoutManager().findViewByPosition(0).performClick();
        waitFor(() -> a.currentTsData != null);
        assertEquals(TimeRecordsFragment.class.getName(), current(a));
        assertEquals("ts-1", a.currentTsData.getId());
        a.onBackPressed();
        // Going back from the records returns to the archive, which loads its first 20 rows again.
        assertEquals(ArchiveFragment.class.getName(), current(a));
        waitFor(() -> archive(a) != null && archive(a).getAdapter().getItemCount() == 20);
    }
}
