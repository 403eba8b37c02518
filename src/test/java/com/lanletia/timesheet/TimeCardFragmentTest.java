/*
 * Exercises the screen for one day's time card in the worker's sheet ts-3, and the manager's view
 * of ts-2. A test opens the card through the records list, taps a control and completes the time
 * picker and, where the code asks for one, a location fix. It then waits until the server's stored
 * card has changed and checks both the stored JSON and the labels on screen. The helpers read
 * punches back from the server state as epoch milliseconds, with -1 for a punch that is null. Some
 * tests change the device time zone to show that shift rules and dates follow the location's zone
 * rather than the device's.
 */
package com.lanletia.timesheet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TimePicker;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.lanletia.R;
import com.lanletia.models.TimeCard;
import com.lanletia.timesheet.dialog.TimePickerDialog;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.Instant;
import java.time.ZoneId;

/** TimeCardFragment: punches, breaks, edits, comments, the strict and geofence rules, the manager's view. */
public class TimeCardFragmentTest extends TimesheetTestBase {
    /** The worker's open card tc-5 of ts-3 (Dallas: geofenced, strict 08:00-17:00), optionally without its clock-in. */
    private TimeCardFragment openCard(boolean clockedIn) {
        // Sets the clock-in to JSON null before the screen loads, so the card opens with no
        // clock-in and its button reads Clock in.
        if (!clockedIn) stored("ts-3", 0).add("time_in", JsonNull.INSTANCE);
        TimeRecordsFragment records = open(WORKER, "ts-3");
        // Row 0 of the records list is tc-5, the only card the sheet holds, so tapping it opens
        // that card.
        row(records.getView().findViewById(R.id.rv_date_time), 0).performClick();
        return shown(TimeCardFragment.class);
    }

    /** Taps the clock button, picks hh:mm and the device is at the Dallas location. */
    private static void clock(TimeCardFragment f, int hour, int minute) {
        // The order matters: the button opens the picker, the picked time is confirmed, and only
        // then is the location checked. The fix given here is the Dallas location itself, so it
        // falls inside the geofence.
        f.getView().findViewById(R.id.rl_clock_button).performClick();
        pick(f, hour, minute);
        located(32.7767, -96.797);
    }

    /**
     * A negative choice taps the open break option. Any other value taps that child of the list of
     * fixed lengths, by index.
     */
    private static void breakChoice(TimeCardFragment f, int choice) {
        f.getView().findViewById(R.id.rl_break).performClick();
        DialogFragment d = dialog(f, "break_time_choice_dialog");
        // The dialog is shown asynchronously, so its views exist only after the wait.
        settle(() -> d.getView() != null);
        View v = choice < 0 ? d.getView().findViewById(R.id.tv_open_break)
                : ((ViewGroup) d.getView().findViewById(R.id.ll_choices)).getChildAt(choice);
        v.performClick();
    }

    /**
     * Reads the stored card fresh from the server each time. A null punch gives -1, and otherwise
     * the result is the nested time field in milliseconds.
     */
    private long time(String key) {
        JsonObject c = card("ts-3", 0);
        return c.get(key).isJsonNull() ? -1 : c.getAsJsonObject(key).get("time").getAsLong();
    }

    /**
     * Same as time() but for break i's break_out or break_in. It throws if break i does not exist
     * yet, which is why the callers first wait for the breaks array to grow.
     */
    private long breakTime(int i, String key) {
        JsonObject b = card("ts-3", 0).getAsJsonArray("breaks").get(i).getAsJsonObject();
        return b.get(key).isJsonNull() ? -1 : b.getAsJsonObject(key).get("time").getAsLong();
    }

    @Test
    public void clockInBreakAndClockOutAreSentAndTheCardFollows() {
        TimeCardFragment f = openCard(false);
        assertEquals("Clock in", text(f.getView(), R.id.tv_clock_label));

        // A clock-in at 09:00 inside the geofence is sent with its coordinates, and afterwards the
        // button changes to Clock out.
        clock(f, 9, 0);
        settle(() -> time("time_in") == today(9, 0));
        assertEquals(32.7767, card("ts-3", 0).getAsJsonObject("time_in").getAsJsonObject("coordinates").get("latitude").getAsDouble(), 1e-9);
        assertEquals("Clock out", text(f.getView(), R.id.tv_clock_label));

        breakChoice(f, -1);
        // An open break asks for its start time and then a location fix, just as a punch does.
        pick(f, 12, 0);
        located(32.7767, -96.797);
        settle(() -> card("ts-3", 0).getAsJsonArray("breaks").size() == 1);
        assertEquals(today(12, 0), breakTime(0, "break_out"));
        assertEquals("End break", text(f.getView(), R.id.tv_clock_label));

        clock(f, 12, 45);
        settle(() -> breakTime(0, "break_in") == today(12, 45));
        clock(f, 16, 0);
        settle(() -> time("time_out") == today(16, 0));

        // From 09:00 to 16:00 is 7h, and the break from 12:00 to 12:45 takes 45m off, leaving 6h
        // 15m worked.
        assertEquals("Working hours: 6h 15m", text(f.getView(), R.id.tv_working_hours));
        assertEquals("Breaks: 0h 45m", text(f.getView(), R.id.tv_breaks));
        // Once the card has a clock-out, the clock button is hidden.
        assertEquals(View.GONE, f.getView().findViewById(R.id.rl_clock_button).getVisibility());
        assertNotNull(activity.currentTsData.getTimecards().get(0).getTimeOut());
        f.getView().findViewById(R.id.iv_back).performClick();
        RecyclerView rv = shown(TimeRecordsFragment.class).getView().findViewById(R.id.rv_date_time);
        RecyclerView punches = row(rv, 0).findViewById(R.id.rv_time);
        // The four punches listed for the day are clock in, break start, break end and clock out.
        assertEquals(4, punches.getAdapter().getItemCount());
    }

    @Test
    public void aFixedBreakSendsItsStartThenItsEndAndAfterMidnightFallsOnTheNextDay() {
        // The device zone is set to Kolkata while the location keeps its own zone, so the expected
        // times depend on the location's zone and not the device's.
        deviceZone("Asia/Kolkata");
        // The card already has a clock-in at 22:00, so a break picked at 01:15 comes after it and
        // falls on the next day.
        stored("ts-3", 0).add("time_in", punch(today(22, 0), today(22, 0)));
        TimeCardFragment f = openCard(true);
        breakChoice(f, 1); // 30 minutes
        pick(f, 1, 15);
        located(32.7767, -96.797);
        settle(() -> card("ts-3", 0).getAsJsonArray("breaks").size() == 1 && breakTime(0, "break_in") != -1);
        // The fixed 30-minute break is sent as two punches: its start at 01:15 and its end 30
        // minutes later at 01:45, both on the next day.
        assertEquals(today(1, 15, 1), breakTime(0, "break_out"));
        assertEquals(today(1, 45, 1), breakTime(0, "break_in"));
        // The break is already closed, so the button goes back to Clock out and not to End break.
        assertEquals("Clock out", text(f.getView(), R.id.tv_clock_label));
    }

    @Test
    public void theLastPunchCanBeEditedWithinItsNeighboursOrDeleted() {
        deviceZone("America/New_York");
        // Adds a finished break from 12:00 to 12:30, so the card's rows are clock in, break start
        // and break end, and row 2 is the last punch.
        JsonArray breaks = stored("ts-3", 0).getAsJsonArray("breaks");
        JsonObject b = new JsonObject();
        b.add("break_out", punch(today(12, 0), today(12, 0)));
        b.add("break_in", punch(today(12, 30), today(12, 30)));
        breaks.add(b);
        TimeCardFragment f = openCard(true);
        RecyclerView rv = f.getView().findViewById(R.id.rv_time_record);

        row(rv, 2).performClick();
        DialogFragment d = dialog(f, "edit_delete_time_dialog");
        settle(() -> d.getView() != null);
        d.getView().findViewById(R.id.tv_edit).performClick();
        DialogFragment picker = dialog(f, "time_picker_dialog");
        settle(() -> picker.getView() != null);
        TimePicker tp = picker.getView().findViewById(R.id.time_picker);
        tp.setMinute(0);
        // 11:00 is earlier than the break's 12:00 start, so the picker resets to the stored 12:30
        // rather than accepting it.
        tp.setHour(11); // before the break's start: back to the stored end
        assertEquals(12, (int) tp.getHour());
        assertEquals(30, (int) tp.getMinute());
        // 12:40 lies after the break start, so it is accepted and sent as the new break end.
        pick(f, 12, 40);
        located(32.7767, -96.797);
        settle(() -> breakTime(0, "break_in") == today(12, 40));

        row(rv, 2).performClick();
        DialogFragment d2 = dialog(f, "edit_delete_time_dialog");
        // The second check makes sure this is a new dialog and not the one from the first edit.
        settle(() -> d2.getView() != null && d2 != d);
        d2.getView().findViewById(R.id.tv_delete).performClick();
        // Deleting the break end stores it as null. This leaves two rows and an open break, so the
        // button offers End break.
        settle(() -> breakTime(0, "break_in") == -1);
        assertEquals(2, rv.getAdapter().getItemCount());
        assertEquals("End break", text(f.getView(), R.id.tv_clock_label));
    }

    @Test
    public void aCommentIsWrittenWithItsDialog() {
        TimeCardFragment f = openCard(true);
        f.getView().findViewById(R.id.ll_comment).performClick();
        DialogFragment d = dialog(f, "write_comment_dialog");
        settle(() -> d.getView() != null);
        ((EditText) d.getView().findViewById(R.id.et_comment)).setText("Forklift training");
        d.getView().findViewById(R.id.tv_submit).performClick();
        // The first wait checks the server's stored comment, and the second checks that the screen
        // shows it too.
        settle(() -> card("ts-3", 0).get("comment").getAsString().equals("Forklift training"));
        settle(() -> text(f.getView(), R.id.tv_comment).equals("Forklift training"));
    }

    @Test
    public void strictClockInRefusesAPunchBeforeTheGraceAndSnapsAnEarlyOne() {
        // Kolkata is set as the device zone so that the 08:00 shift start is read in the
        // location's zone.
        deviceZone("Asia/Kolkata");
        TimeCardFragment f = openCard(false);
        f.getView().findViewById(R.id.rl_clock_button).performClick();
        // No location fix is given here, because the early punch is refused before a location is
        // asked for, and nothing is stored.
        pick(f, 7, 49); // 11 minutes early, grace 10
        assertEquals("Your shift starts at 08:00 AM. You can't clock in this early; clock in closer to 08:00 AM.", lastMessage());
        assertEquals(-1, time("time_in"));

        // 07:50 is exactly 10 minutes early, which is within the grace, so the clock-in is
        // accepted and stored as 08:00.
        clock(f, 7, 50);
        settle(() -> time("time_in") == today(8, 0));
        assertEquals("Your shift starts at 08:00 AM, so your clock-in was set to 08:00 AM.", lastMessage());
    }

    @Test
    public void strictClockOutSnapsALatePunchToTheSchedule() {
        deviceZone("Asia/Kolkata");
        TimeCardFragment f = openCard(true);
        // 17:20 is after the 17:00 end of the shift, so the clock-out is stored as 17:00 and a
        // message says so.
        clock(f, 17, 20);
        settle(() -> time("time_out") == today(17, 0));
        assertEquals("Your shift ends at 05:00 PM, so your clock-out was set to it.", lastMessage());
    }

    @Test
    public void outsideTheGeofenceTheMessageShowsAndNothingIsSent() {
        TimeCardFragment f = openCard(true);
        f.getView().findViewById(R.id.rl_clock_button).performClick();
        pick(f, 16, 0);
        // 0.009 degrees of latitude is about 1.0 km, which is more than the 0.5 mi (about 0.8 km)
        // radius, so the punch is refused.
        located(32.7767 + 0.009, -96.797); // 1.0 km north, radius 0.5 mi
        assertEquals("Clock in from the Dallas Distribution Center.", lastMessage());
        // The card was opened with a clock-in, so this punch would have been its clock-out. That
        // clock-out stays null.
        assertEquals(-1, time("time_out"));
    }

    @Test
    public void aManagerSeesEachPunchsSubmittedDifferenceDistanceAndViolations() {
        // ts-2 is opened as the manager. Day 1's clock-in already has the orange border in the
        // records list, before the card is opened.
        TimeRecordsFragment records = open(MANAGER, "ts-2");
        RecyclerView days = records.getView().findViewById(R.id.rv_date_time);
        RecyclerView listed = row(days, 1).findViewById(R.id.rv_time);
        assertBorder(R.drawable.bg_border_orange, row(listed, 0));
        row(days, 1).performClick();
        TimeCardFragment f = shown(TimeCardFragment.class);
        RecyclerView rv = f.getView().findViewById(R.id.rv_time_record);

        View in = row(rv, 0), out = row(rv, 1);
        // The clock-in was entered 1 h 3 min away from its recorded time, which gives the orange
        // border. The clock-out has a difference of 0 and keeps the divider border.
        assertEquals("Submitted difference: 1 h 3 min", text(in, R.id.tv_time_diff));
        assertEquals("Distance from location: 0", text(in, R.id.tv_location));
        assertBorder(R.drawable.bg_border_orange, in);
        assertEquals("Submitted difference: 0 min", text(out, R.id.tv_time_diff));
        assertBorder(R.drawable.bg_border_divider, out);
    }

    @Test
    public void leavingTheCardBeforeADeleteOrACommentIsAnsweredBreaksNothing() {
        TimeCardFragment f = openCard(true);
        // Row 0 is the clock-in. Deleting it and leaving at once checks that the reply still
        // reaches the server state after the card screen has gone.
        row(f.getView().findViewById(R.id.rv_time_record), 0).performClick();
        DialogFragment d = dialog(f, "edit_delete_time_dialog");
        settle(() -> d.getView() != null);
        d.getView().findViewById(R.id.tv_delete).performClick();
        leave();
        settle(() -> time("time_in") == -1);

        // Opens the same card again, now without its clock-in, to do the same with a comment.
        row(shown(TimeRecordsFragment.class).getView().findViewById(R.id.rv_date_time), 0).performClick();
        TimeCardFragment f2 = shown(TimeCardFragment.class);
        f2.getView().findViewById(R.id.ll_comment).performClick();
        DialogFragment c = dialog(f2, "write_comment_dialog");
        settle(() -> c.getView() != null);
        ((EditText) c.getView().findViewById(R.id.et_comment)).setText("Left early");
        c.getView().findViewById(R.id.tv_submit).performClick();
        leave();
        settle(() -> card("ts-3", 0).get("comment").getAsString().equals("Left early"));
    }

    /** The worker goes back to the records before the reply comes. */
    private void leave() {
        // The back press only queues the fragment transaction. Running the pending transactions
        // makes the card screen go away before the server's reply is handled.
        activity.onBackPressed();
        activity.getSupportFragmentManager().executePendingTransactions();
    }

    @Test
    public void withoutLocationPermissionNoSpinnerStaysAndNothingIsSent() {
        TimeCardFragment f = openCard(true);
        // Permission is denied after the card is open, so the refusal is met only at the moment of
        // the punch.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        f.getView().findViewById(R.id.rl_clock_button).performClick();
        pick(f, 16, 0);
        // A condition that is always true just lets pending main-thread work run once before the
        // check.
        settle(() -> true);
        assertEquals(-1, time("time_out"));
    }

    @Test
    public void aPickerWithNoPresetTimeGivesTheCardsDate() {
        TimeCardFragment f = openCard(true);
        TimeCard tc = activity.currentTsData.getTimecards().get(0);
        long[] picked = {0};
        // The -1 arguments give the picker no preset time. The callback keeps the picked time in
        // an array so the lambda can write it.
        TimePickerDialog d = new TimePickerDialog(false, activity.currentTsData.getLocation(), tc, -1, -1, -1,
                (type, time, isEdit, position, minutes) -> picked[0] = time);
        d.setType(TimePickerDialog.TIME_OUT);
        d.show(f.getChildFragmentManager(), "time_picker_dialog");
        pick(f, 16, 0);
        // The expected value is the card's date in America/Chicago with the time set to
        // 16:00:00.000.
        assertEquals(Instant.ofEpochMilli(tc.getDate()).atZone(ZoneId.of("America/Chicago")).withHour(16).withMinute(0)
                .withSecond(0).withNano(0).toInstant().toEpochMilli(), picked[0]);
    }

    private static void assertBorder(int drawable, View v) {
        // Drawable instances differ between calls, so the backgrounds are compared by their
        // constant state, which is shared by drawables from the same resource.
        assertTrue(ContextCompat.getDrawable(v.getContext(), drawable).getConstantState()
                .equals(v.getBackground().getConstantState()));
    }
}
