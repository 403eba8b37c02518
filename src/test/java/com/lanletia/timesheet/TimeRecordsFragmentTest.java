/*
 * Exercises the list of one sheet's day cards for the worker's ts-3 and the manager's ts-2. A test
 * adds or changes cards in the server state, opens the records screen and either checks the rows
 * and totals or acts through the add, delete and submit controls. It then checks both the server's
 * stored cards and the screen. The date picker dialog is reached through the add button and
 * confirmed with its submit button. Some days are refused with a message while the picker stays
 * open.
 */
package com.lanletia.timesheet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.DatePicker;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.lanletia.R;

import org.junit.Test;

/** TimeRecordsFragment: a sheet's cards, adding and deleting one, submitting, the buttons by status and role. */
public class TimeRecordsFragmentTest extends TimesheetTestBase {
    /**
     * FRI_JUNE_20 is the epoch milliseconds of midnight in Dallas at the start of Friday June 20,
     * and HOUR is 3,600,000 ms. Card times are written as these offsets.
     */
    private static final long FRI_JUNE_20 = 1750395600000L, HOUR = 3600000L; // midnight in Dallas

    /** Gives the worker's sheet ts-3 a finished card on Friday June 20 (8:00-16:30, break 12:00-12:30). */
    private void addFridayCard() {
        // The Friday card gets its id, its sheet id, an empty comment and a single break.
        JsonObject c = new JsonObject(), b = new JsonObject();
        c.addProperty("id", "tc-fri");
        c.addProperty("timesheet_id", "ts-3");
        c.addProperty("date", FRI_JUNE_20);
        c.addProperty("comment", "");
        c.add("time_in", punch(FRI_JUNE_20 + 8 * HOUR, FRI_JUNE_20 + 8 * HOUR));
        // 33 * HOUR / 2 is 16.5 hours after midnight, that is 16:30.
        c.add("time_out", punch(FRI_JUNE_20 + 33 * HOUR / 2, FRI_JUNE_20 + 33 * HOUR / 2));
        b.add("break_out", punch(FRI_JUNE_20 + 12 * HOUR, FRI_JUNE_20 + 12 * HOUR));
        // 25 * HOUR / 2 is 12.5 hours after midnight, that is 12:30. With the 12:00 start this
        // makes a 30-minute break.
        b.add("break_in", punch(FRI_JUNE_20 + 25 * HOUR / 2, FRI_JUNE_20 + 25 * HOUR / 2));
        JsonArray breaks = new JsonArray();
        breaks.add(b);
        c.add("breaks", breaks);
        // The card is appended after Monday's tc-5, so its showing first proves that the screen
        // sorts the cards by date.
        cards("ts-3").add(c);
    }

    /**
     * Taps the add button and waits for the date picker dialog's view before handing back its
     * DatePicker.
     */
    private DatePicker datePicker(TimeRecordsFragment f) {
        f.getView().findViewById(R.id.iv_add).performClick();
        DialogFragment d = dialog(f, "date_picker_dialog");
        settle(() -> d.getView() != null);
        return d.getView().findViewById(R.id.date_picker);
    }

    private static void submit(DatePicker p, int year, int month, int day) {
        // DatePicker months start at 0, so 5 is June.
        p.updateDate(year, month, day);
        ((View) p.getParent()).findViewById(R.id.tv_submit).performClick();
    }

    @Test
    public void theCardsShowOldestFirstWithTheirPunchesAndTheTotal() {
        addFridayCard();
        View v = open(WORKER, "ts-3").getView();
        RecyclerView rv = v.findViewById(R.id.rv_date_time);

        assertEquals(2, rv.getAdapter().getItemCount());
        assertEquals("Friday, June 20, 2025", text(row(rv, 0), R.id.tv_date));
        assertEquals("Monday, June 23, 2025", text(row(rv, 1), R.id.tv_date));
        RecyclerView punches = row(rv, 0).findViewById(R.id.rv_time);
        assertEquals("Clock in", text(row(punches, 0), R.id.tv_title));
        assertEquals("08:00 AM", text(row(punches, 0), R.id.tv_time));
        assertEquals("Start break", text(row(punches, 1), R.id.tv_title));
        assertEquals("End break", text(row(punches, 2), R.id.tv_title));
        assertEquals("04:30 PM", text(row(punches, 3), R.id.tv_time));
        // 08:00 to 16:30 is 8h 30m, less the 30m break, which gives 8h 00m. Monday's card has no
        // clock-out and adds nothing.
        assertEquals("Total hours: 8h 00m", text(v, R.id.tv_total_hour));
        assertEquals(View.VISIBLE, v.findViewById(R.id.iv_add).getVisibility());
        assertEquals(View.VISIBLE, v.findViewById(R.id.btn_submit).getVisibility());
    }

    @Test
    public void addingAWorkDayAddsItsCardOnTheServerAndOpensIt() {
        TimeRecordsFragment f = open(WORKER, "ts-3");
        // Picks Tuesday June 24, the day after the existing Monday card.
        submit(datePicker(f), 2025, 5, 24);

        TimeCardFragment card = shown(TimeCardFragment.class);
        assertEquals(2, server.timesheet("ts-3").getAsJsonArray("timecards").size());
        // 1750741200000 is FRI_JUNE_20 plus four days of 86,400,000 ms, which is midnight in
        // Dallas on Tuesday.
        assertEquals(1750741200000L, card("ts-3", 1).get("date").getAsLong());
        // The date heading names the location's zone, which is CDT in June.
        assertEquals("Tuesday, June 24, 2025 (CDT)", text(card.getView(), R.id.tv_date));
    }

    @Test
    public void aDayOffOrADateTheSheetHasKeepsThePickerAndNoEarlierDayIsOffered() {
        // The Tokyo device zone checks that day limits come from the sheet's location and not from
        // the device.
        deviceZone("Asia/Tokyo");
        TimeRecordsFragment f = open(WORKER, "ts-3");
        DatePicker p = datePicker(f);
        p.updateDate(2025, 5, 20);
        // June 20 is earlier than the sheet's first day, June 23, so the picker holds at 23.
        assertEquals(23, p.getDayOfMonth());

        // June 28, 2025 is a Saturday, which this location does not treat as a working day.
        submit(p, 2025, 5, 28);
        assertEquals("The selected date is not a working day.", lastMessage());
        submit(p, 2025, 5, 23);
        assertEquals("The time sheet already contains the selected date.", lastMessage());
        // Both refusals leave the picker open and send no new card.
        assertTrue(f.datePickerDialog.getDialog().isShowing());
        assertEquals(1, server.timesheet("ts-3").getAsJsonArray("timecards").size());
    }

    @Test
    public void aCardIsDeletedOnTheServerButTheLastOneIsRefused() {
        addFridayCard();
        View v = open(WORKER, "ts-3").getView();
        RecyclerView rv = v.findViewById(R.id.rv_date_time);

        // Row 0 is the Friday card. Deleting it leaves only tc-5.
        row(rv, 0).findViewById(R.id.iv_delete).performClick();
        settle(() -> server.timesheet("ts-3").getAsJsonArray("timecards").size() == 1);
        settle(() -> rv.getAdapter().getItemCount() == 1);
        assertEquals("tc-5", card("ts-3", 0).get("id").getAsString());
        // tc-5 has no clock-out, so the total drops to 0h 00m.
        assertEquals("Total hours: 0h 00m", text(v, R.id.tv_total_hour));

        // Deleting the only card left is refused on the device with a message, and the server
        // still holds one card.
        row(rv, 0).findViewById(R.id.iv_delete).performClick();
        assertEquals("A time sheet must have at least one time entry.", lastMessage());
        assertEquals(1, server.timesheet("ts-3").getAsJsonArray("timecards").size());
    }

    @Test
    public void submittingACardWithoutClockOutShowsTheIncompleteMessage() {
        open(WORKER, "ts-3").getView().findViewById(R.id.btn_submit).performClick();
        assertEquals("The time sheet is incomplete: every day needs a clock-out.", lastMessage());
        // The submission is stopped before anything changes, so the records screen stays current.
        assertEquals(TimeRecordsFragment.class.getName(), activity._fragmentManager.getCurrentFragment());
    }

    @Test
    public void aManagerGetsApproveAndRejectForASubmittedSheetAndTheWorkerNothing() {
        // As the manager, ts-2 shows the approve and reject buttons and the worker's name. The
        // submit button is hidden and adding a day is disabled.
        View v = open(MANAGER, "ts-2").getView();
        assertEquals(View.VISIBLE, v.findViewById(R.id.ll_approve_reject).getVisibility());
        assertEquals(View.GONE, v.findViewById(R.id.btn_submit).getVisibility());
        assertFalse(v.findViewById(R.id.iv_add).isEnabled());
        assertEquals("Wendy Walker", text(v, R.id.tv_worker_name));

        // The worker opening the same sheet gets neither the approve and reject buttons nor the
        // submit button, and the add button is hidden as well.
        v = open(WORKER, "ts-2").getView();
        assertEquals(View.GONE, v.findViewById(R.id.ll_approve_reject).getVisibility());
        assertEquals(View.GONE, v.findViewById(R.id.btn_submit).getVisibility());
        assertEquals(View.GONE, v.findViewById(R.id.iv_add).getVisibility());
    }
}
