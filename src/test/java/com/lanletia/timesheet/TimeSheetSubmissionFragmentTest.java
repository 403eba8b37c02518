/*
 * Drives the submission screen against the fake server held by the base class. Each test opens a
 * sheet's records as the worker or the manager and taps a records button to reach
 * TimeSheetSubmissionFragment. It then types a comment, taps the action label and checks the
 * stored sheet. A refused send is checked at once through the newest alert while the status stays
 * "submitted". An accepted send is awaited with settle until the stored status changes and no
 * progress dialog shows.
 */
package com.lanletia.timesheet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.lanletia.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** TimeSheetSubmissionFragment: a worker's submission, a manager's approval and rejection. */
public class TimeSheetSubmissionFragmentTest extends TimesheetTestBase {

    /**
     * The button id picks the mode: btn_submit for a worker, btn_approve or btn_reject for a
     * manager. The records screen must be shown before the click, so open runs first.
     */
    private TimeSheetSubmissionFragment openSubmission(String user, String sheet, int button) {
        open(user, sheet).getView().findViewById(button).performClick();
        return shown(TimeSheetSubmissionFragment.class);
    }

    private static void send(TimeSheetSubmissionFragment f, String comment) {
        ((EditText) f.getView().findViewById(R.id.et_comment)).setText(comment);
        f.getView().findViewById(R.id.tv_submit).performClick();
    }

    private String status(String sheet) {
        return server.timesheet(sheet).get("status").getAsString();
    }

    private String lastComment(String sheet) {
        JsonArray c = server.timesheet(sheet).getAsJsonArray("comments");
        return c.get(c.size() - 1).getAsJsonObject().get("comment").getAsString();
    }

    @Test
    public void aWorkerSubmitsWithACommentAndTheSuccessDialogReturnsToTheRecords() {
        // Before the screen loads the sheet, gives its first stored card a clock-out 8 × 3600000 =
        // 28,800,000 ms after its clock-in, submitted at that same instant.
        long in = stored("ts-3", 0).getAsJsonObject("time_in").get("time").getAsLong();
        stored("ts-3", 0).add("time_out", punch(in + 8 * 3600000L, in + 8 * 3600000L));
        TimeSheetSubmissionFragment f = openSubmission(WORKER, "ts-3", R.id.btn_submit);
        send(f, "Week of June 23");

        settle(() -> status("ts-3").equals("submitted"));
        assertEquals("Week of June 23", lastComment("ts-3"));
        assertEquals("Time sheet successfully submitted.", lastMessage());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The dialog's positive button leads back to the records, where the submitted sheet no
        // longer shows btn_submit.
        View records = shown(TimeRecordsFragment.class).getView();
        assertEquals(View.GONE, records.findViewById(R.id.btn_submit).getVisibility());
    }

    @Test
    public void aManagerApprovesOnlyWithTheSignatureTheLocationAsksForAndItIsSent() {
        TimeSheetSubmissionFragment f = openSubmission(MANAGER, "ts-2", R.id.btn_approve);
        assertEquals("Approve", text(f.getView(), R.id.tv_submit));
        // An empty comment with a blank pad is refused with an alert, and the stored status stays
        // "submitted".
        send(f, "");
        assertEquals("A signature is required.", lastMessage());
        assertEquals("submitted", status("ts-2"));

        View pad = f.getView().findViewById(R.id.signature_pad);
        long t = SystemClock.uptimeMillis();
        // The four points make one stroke: the first is ACTION_DOWN, the last ACTION_UP and the
        // two between ACTION_MOVE, each 20 ms after the one before it, from t.
        float[][] stroke = {{20, 20}, {60, 40}, {120, 30}, {160, 60}};
        for (int i = 0; i < stroke.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == stroke.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, action, stroke[i][0], stroke[i][1], 0));
        }
        send(f, "");
        settle(() -> status("ts-2").equals("approved"));
        JsonObject sheet = server.timesheet("ts-2");
        // The stored sheet keeps the signature's size in signature_bytes, so a positive count
        // shows the drawn stroke was sent.
        assertTrue(sheet.get("signature_bytes").getAsInt() > 0);
        assertEquals("Time sheet successfully approved.", lastMessage());
    }

    @Test
    public void aManagerRejectsOnlyWithAComment() {
        TimeSheetSubmissionFragment f = openSubmission(MANAGER, "ts-2", R.id.btn_reject);
        // Unlike approval, rejection refuses an empty comment; the second send's text becomes the
        // sheet's newest comment.
        send(f, "");
        assertEquals("Please write a reason of rejection in the comments.", lastMessage());
        assertEquals("submitted", status("ts-2"));

        send(f, "Tuesday's clock-in is an hour late.");
        settle(() -> status("ts-2").equals("denied"));
        assertEquals("Tuesday's clock-in is an hour late.", lastComment("ts-2"));
    }
}
