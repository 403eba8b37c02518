/*
 * Robolectric tests for the first screen of MainActivity, run against the seed data. openMain
 * signs a worker in, stores a previous load time under DATE_IN_MS and starts the activity. It then
 * waits until the job list holds 25 rows and the progress bar is hidden. The helpers read views by
 * id, bind a list row by scrolling to it, and submit keywords through the search field's editor
 * action. One test checks the counts line, the refreshed load time, the first row and the detail
 * intent; the other checks paged search results and the empty state.
 */
package com.lanletia.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanletia.AppTestBase;
import com.lanletia.MainActivity;
import com.lanletia.R;
import com.lanletia.helpers.PreferenceHelper;
import com.lanletia.jobdetails.JobDetailActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Instant;

/** The first screen of MainActivity: the full job list and the keyword search, on the seed data. */
public class MainJobListSearchOnlyTest extends AppTestBase {

    /**
     * Preference key holding the previous load time. openMain writes it, and the first test
     * expects the app to overwrite it with the time of the new load.
     */
    private static final String DATE_IN_MS = "com.lanletia.fragments.DATE_IN_MS";

    private MainActivity main;
    private RecyclerView rvJobs;

    /**
     * The load time is saved before setup() runs the activity, so the first load already sees it.
     * The wait needs both conditions, since the full count can appear while loading is still
     * shown.
     */
    private void openMain(long lastLoad) {
        signIn("u1001", "worker@ameri.example", null);
        PreferenceHelper.getInstance(RuntimeEnvironment.getApplication()).save(DATE_IN_MS, lastLoad);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        rvJobs = main.findViewById(R.id.rv_jobs);
        waitFor(() -> rvJobs.getAdapter().getItemCount() == 25 && !visible(R.id.pb_loading));
    }

    private boolean visible(int id) {
        return main.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /**
     * Scrolling and then idling the main looper makes the RecyclerView bind that position. Without
     * this, findViewHolderForAdapterPosition returns null for rows off screen, and reading
     * itemView throws.
     */
    private View row(int position) {
        rvJobs.scrollToPosition(position);
        shadowOf(main.getMainLooper()).idle();
        return rvJobs.findViewHolderForAdapterPosition(position).itemView;
    }

    private void search(String keywords) {
        EditText etSearch = main.findViewById(R.id.et_search);
        etSearch.setText(keywords);
        // The IME_ACTION_SEARCH action runs the field's editor-action listener, as the keyboard's
        // search key does.
        etSearch.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    @Test
    public void openLoadsEveryPageWithTheCountsAndATapOpensTheJob() {
        long before = System.currentTimeMillis();
        openMain(Instant.parse("2025-06-01T00:00:00Z").toEpochMilli());

        // 25 jobs, 4 modified since June 1st, 5 matching "forklift" or "warehouse", 2 alerts.
        assertEquals(main.getString(R.string.main_job_counts, 25, 4, 5, 2), text(R.id.tv_counts));
        // The stored load time must have moved to this load, so it is no earlier than the clock
        // read before openMain.
        assertTrue(PreferenceHelper.getInstance(main).getLong(DATE_IN_MS) >= before);
        // Newest first; the seed's date config is modify_date.
        View first = row(0);
        assertEquals("Dispatcher", ((TextView) first.findViewById(R.id.tv_job_title)).getText().toString());
        assertEquals("2025-06-18 15:00:00", ((TextView) first.findViewById(R.id.tv_job_date)).getText().toString());

        first.performClick();

        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(JobDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("J1025", next.getStringExtra("JOBID"));
    }

    @Test
    public void searchPagesOnScrollAndAnEmptyResultShowsTheEmptyText() {
        openMain(0);

        search("and");
        waitFor(() -> rvJobs.getAdapter().getItemCount() == 10 && !visible(R.id.pb_loading));
        assertEquals(main.getString(R.string.main_search_total, 17), text(R.id.tv_counts));
        // Binding row 9, the last row of the first 10-result page, triggers the fetch of the next
        // page. The list then grows to all 17 matches.
        row(9);
        waitFor(() -> rvJobs.getAdapter().getItemCount() == 17 && !visible(R.id.pb_loading));

        // A keyword with no matches: the list must empty, the empty text must show and the total
        // must read 0.
        search("astronaut");
        waitFor(() -> !visible(R.id.pb_loading));
        assertEquals(0, rvJobs.getAdapter().getItemCount());
        assertTrue(visible(R.id.tv_empty));
        assertEquals(main.getString(R.string.main_search_total, 0), text(R.id.tv_counts));
    }
}
