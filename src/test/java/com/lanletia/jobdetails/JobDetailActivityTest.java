/*
 * Drives JobDetailActivity under Robolectric against the test server from AppTestBase. Each test
 * signs in, lets SplashActivity run so its start-up stores the apply messages, and then launches
 * the detail screen with a Match and the same extras the match list passes. The tests press Apply
 * and check what follows: either a stored message dialog and apply_now logs on the server, or a
 * VIEW intent for the job's link. Every test also checks result code 1 and the result intent the
 * screen hands back.
 */
package com.lanletia.jobdetails;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.JsonElement;
import com.lanletia.AppTestBase;
import com.lanletia.R;
import com.lanletia.SplashActivity;
import com.lanletia.helpers.PreferenceHelper;
import com.lanletia.models.Match;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** A job's detail and its Apply, as MatchesFragment opens it. */
public class JobDetailActivityTest extends AppTestBase {

    /** J1003 (no apply link) or J1001 (with one), with the extras MatchesFragment gives. */
    private JobDetailActivity open(String id) {
        // Sign-in comes before the splash is built, so the user is already in place when the
        // splash's start-up runs.
        signIn("u1001", "worker@ameri.example", "off-dallas");
        Robolectric.buildActivity(SplashActivity.class).setup(); // the start stores the company's apply messages
        // The splash works off the main thread, and its starting the next activity is the sign
        // that the start-up, including storing the messages, has finished.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null);
        // This is saved after the splash has run, so it overwrites any value the start-up wrote
        // before the detail screen reads it.
        PreferenceHelper.getInstance(RuntimeEnvironment.getApplication()).save("is_show_job_description", true);
        Match job = new Match();
        job.setId(id);
        job.setJobTitle(id.equals("J1001") ? "Forklift Operator" : "Warehouse Associate");
        job.setJobCity("Dallas");
        job.setJobState("TX");
        job.setJobDesc("Pick, pack and ship orders.");
        job.setCreatedAt("2025-05-06 14:00:00");
        // J1003 gets an empty link and J1001 a real one, which the link test expects as the data
        // of the VIEW intent.
        job.setApplyLink(id.equals("J1001") ? "https://ameri.example/apply/J1001" : "");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), JobDetailActivity.class)
                .putExtra("Keywords", "warehouse").putExtra("Job", job).putExtra("JOBID", id);
        // setup() runs create, start and resume, so the views are already filled when the tests
        // read them.
        return Robolectric.buildActivity(JobDetailActivity.class, intent).setup().get();
    }

    private static String text(JobDetailActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Applies, waits for the message and closes; returns the message's title and text. */
    private static String applyAndClose(JobDetailActivity a) {
        a.findViewById(R.id.btn_apply).performClick();
        // The apply answer arrives off the main thread, so this polls until an AlertDialog is the
        // latest dialog shown.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        Dialog d = ShadowDialog.getLatestDialog();
        // Title and message are joined with a bar so that one assertEquals checks both, and a
        // two-line message keeps its newline.
        String shown = ((TextView) d.findViewById(androidx.appcompat.R.id.alertTitle)).getText() + "|"
                + ((TextView) d.findViewById(android.R.id.message)).getText();
        // The result assertions in the tests all come after this finish.
        a.finish();
        return shown;
    }

    private int applyLogs(String jobId) {
        int n = 0;
        for (JsonElement e : server.logs())
            if (e.toString().contains("\"action\":\"apply_now\"") && e.toString().contains("\"job_id\":\"" + jobId + "\"")) n++;
        return n;
    }

    @Test
    public void applyNowPostsTheLogAndShowsTheStoredMessage() {
        JobDetailActivity a = open("J1003");
        assertEquals("Warehouse Associate", text(a, R.id.tv_job_title));
        assertEquals("Dallas, TX", text(a, R.id.tv_job_place));
        assertEquals("2025-05-06 14:00:00", text(a, R.id.tv_job_date));
        assertEquals("Pick, pack and ship orders.", text(a, R.id.tv_job_description));

        assertEquals("Thanks for applying!|A recruiter will contact you soon.\nKeep an eye on your email.", applyAndClose(a));
        assertEquals(1, applyLogs("J1003"));
        // Result code 1 also comes back for the link and refused cases below, so success is read
        // from is_apply_success and not from the code.
        assertEquals(1, shadowOf(a).getResultCode());
        Intent result = shadowOf(a).getResultIntent();
        assertEquals("true", result.getStringExtra("is_apply_success"));
        // The expected date is today in MM/dd/yyyy with the US locale, computed when the assertion
        // runs.
        assertEquals(new SimpleDateFormat("MM/dd/yyyy", Locale.US).format(new Date()), result.getStringExtra("apply_date"));
        assertEquals("J1003", result.getStringExtra("job_id"));
    }

    @Test
    public void theApplyLinkConfigOpensTheJobsLink() {
        // The flag is set on the server before open(), so the start-up inside open() already reads
        // it.
        server.state().getAsJsonObject("company").addProperty("use_apply_link", true);
        JobDetailActivity a = open("J1001");
        a.findViewById(R.id.btn_apply).performClick();
        Intent[] next = new Intent[1];
        // The one-element array lets the lambda both poll and keep the intent it found.
        waitFor(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, next[0].getAction());
        assertEquals("https://ameri.example/apply/J1001", next[0].getDataString());
        a.finish();

        // Opening the link sends no apply_now log, and the result reports no success but still
        // carries the job id.
        assertEquals(0, applyLogs("J1001"));
        assertEquals(1, shadowOf(a).getResultCode());
        assertEquals("false", shadowOf(a).getResultIntent().getStringExtra("is_apply_success"));
        assertEquals("J1001", shadowOf(a).getResultIntent().getStringExtra("job_id"));
    }

    @Test
    public void aRefusedApplyShowsTheErrorMessage() {
        JobDetailActivity a = open("J1003");
        // the job closes while it is shown: the server refuses the apply
        server.state().getAsJsonArray("jobs").get(2).getAsJsonObject().addProperty("active", false);

        // After the job is marked inactive on the server, the apply gets the stored error message
        // instead of the thanks message.
        assertEquals("Sorry|We could not send your application.\nPlease try again later.", applyAndClose(a));
        assertEquals(0, applyLogs("J1003"));
        assertEquals(1, shadowOf(a).getResultCode());
        assertEquals("false", shadowOf(a).getResultIntent().getStringExtra("is_apply_success"));
        // A refused apply leaves apply_date out of the result intent altogether.
        assertNull(shadowOf(a).getResultIntent().getStringExtra("apply_date"));
    }
}
