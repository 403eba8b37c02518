/*
 * A fragment with two list modes sharing one adapter. In job mode, JobPresenter reports the counts
 * through onSuccessRequest; this fragment works out the page count and asks for every page, and
 * each page is appended to jobList through updateJobDisplay. In search mode, searchPresenter fills
 * searchList one page at a time, and the scroll listener requests the next page at the bottom.
 * shownJobs points at whichever list is active, and comparing it by identity decides whether a
 * callback redraws the screen.
 */
package com.lanletia.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.lanletia.MainActivity;
import com.lanletia.R;
import com.lanletia.helpers.PreferenceHelper;
import com.lanletia.interfaces.DateConfigView;
import com.lanletia.interfaces.JobView;
import com.lanletia.jobdetails.JobDetailActivity;
import com.lanletia.models.Job;
import com.lanletia.models.Match;
import com.lanletia.presenter.DateConfigPresenter;
import com.lanletia.presenter.JobPresenter;

import java.util.ArrayList;
import java.util.List;

/**
 * The first screen: every job page by page (JobPresenter's count chain, then its pages), or the
 * results of a keyword search, paged on scroll.
 */
public class MainJobListSearchOnly extends Fragment implements JobView, DateConfigView {

    private static final String TAG = "MainJobListSearchOnly";
    /**
     * Preference key for the time of the last complete load. It is read at start-up and passed to
     * both presenters.
     */
    private static final String DATE_IN_MS = "com.lanletia.fragments.DATE_IN_MS";

    private View view;
    private ProgressBar pbLoading;
    private TextView tvEmpty, tvCounts;
    private PreferenceHelper pref;
    /**
     * jobPresenter reports through this fragment's JobView methods; searchPresenter reports only
     * through the listener set in onCreateView.
     */
    private JobPresenter jobPresenter, searchPresenter;
    private JobAdapter adapter;
    /**
     * Decides whether rows show the modified or the created date; see jobDate.
     */
    private String dateConfig;
    /**
     * Kept so the job counts can be restored when an empty search brings back the full list.
     */
    private String jobCounts = "";

    /**
     * shownJobs is always the same object as jobList or searchList, never a copy, so the adapter
     * reads the active list directly.
     */
    private List<Job> jobList, searchList, shownJobs;
    private String searchKeyword = "";
    /**
     * searchTotalPages stays 0 until the first page answers, which blocks scroll paging until
     * then.
     */
    private int searchPage, searchTotalPages;
    /**
     * Set while a search page is in flight, so scrolling cannot request the same page twice.
     */
    private boolean isSearchRequesting = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_main_job_list, container, false);
        MainActivity.getInstance().setToolbar(true, false, getString(R.string.main_nav_jobs));

        pref = PreferenceHelper.getInstance(view.getContext());
        dateConfig = pref.getString("job_list_date_config");
        long dateInMillis = pref.getLong(DATE_IN_MS);

        pbLoading = view.findViewById(R.id.pb_loading);
        tvEmpty = view.findViewById(R.id.tv_empty);
        tvCounts = view.findViewById(R.id.tv_counts);
        EditText etSearch = view.findViewById(R.id.et_search);
        RecyclerView rvJobs = view.findViewById(R.id.rv_jobs);

        jobList = new ArrayList<>();
        searchList = new ArrayList<>();
        // Starts in job mode.
        shownJobs = jobList;
        adapter = new JobAdapter();
        rvJobs.setLayoutManager(new LinearLayoutManager(view.getContext()));
        rvJobs.setAdapter(adapter);

        // Next search page once the last row shows.
        rvJobs.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                // All four conditions must hold: search mode, no request pending, pages left, and
                // the last row on screen. Example: page 2 of 3 loaded with 20 rows, and row 19
                // becomes visible, so page 3 is requested.
                if (shownJobs == searchList && !isSearchRequesting && searchPage < searchTotalPages
                        && layoutManager.findLastVisibleItemPosition() == searchList.size() - 1) {
                    searchJobs(searchPage + 1);
                }
            }
        });

        // Any editor action, not only search, runs the search on the trimmed text, and the event
        // is consumed.
        etSearch.setOnEditorActionListener((v, actionId, event) -> {
            search(v.getText().toString().trim());
            return true;
        });

        searchPresenter = new JobPresenter(view.getContext(), dateInMillis);
        searchPresenter.setOnSearchJobListener(new JobPresenter.OnSearchJobListener() {
            @Override
            public void onSearchJobResults(List<Job> jobs, double totalPage, int totalJobs) {
                // Clearing the flag first lets the next scroll fetch further pages.
                isSearchRequesting = false;
                pbLoading.setVisibility(View.GONE);
                // Only the first page reports the page count.
                if (searchPage == 1) {
                    // The total may be fractional, so it is rounded up; 2.3 becomes 3 pages.
                    searchTotalPages = (int) Math.ceil(totalPage);
                }
                // Pages are appended, so the list grows in page order.
                searchList.addAll(jobs);
                // The total shown is the search total, which replaces the job counts until the
                // search is cleared.
                tvCounts.setText(getString(R.string.main_search_total, totalJobs));
                adapter.notifyDataSetChanged();
                showEmptyText();
            }

            @Override
            public void onFailedSearchJob(String result) {
                isSearchRequesting = false;
                pbLoading.setVisibility(View.GONE);
                Toast.makeText(view.getContext(), String.valueOf(result), Toast.LENGTH_LONG).show();
            }
        });

        // Handed this fragment as its DateConfigView; the presenter object itself is not kept.
        new DateConfigPresenter(this);

        jobPresenter = new JobPresenter(view.getContext(), this, dateInMillis);
        // Starts the chain: the counts arrive in onSuccessRequest, which then asks for the pages.
        jobPresenter.checkJobCount();

        return view;
    }

    /**
     * An empty keyword shows the loaded job list again.
     */
    private void search(String keyword) {
        // Also read by searchJobs for each page and passed on by openJob.
        searchKeyword = keyword;
        if (keyword.isEmpty()) {
            shownJobs = jobList;
            tvCounts.setText(jobCounts);
            adapter.notifyDataSetChanged();
            showEmptyText();
            return;
        }
        // The old results are cleared and drawn as an empty list before the first new page
        // arrives.
        searchList.clear();
        shownJobs = searchList;
        adapter.notifyDataSetChanged();
        // Blocks paging until page 1 reports how many pages there are.
        searchTotalPages = 0;
        searchJobs(1);
    }

    private void searchJobs(int page) {
        isSearchRequesting = true;
        // Recorded before the request so the listener can tell whether page 1 is the one
        // answering.
        searchPage = page;
        pbLoading.setVisibility(View.VISIBLE);
        searchPresenter.searchJobs(searchKeyword, "", page);
    }

    private void showEmptyText() {
        // Checks only the active list, so an empty search result shows the empty text while
        // jobList is full.
        tvEmpty.setVisibility(shownJobs.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showLoading() {
        pbLoading.setVisibility(View.VISIBLE);
    }

    @Override
    public void removeLoading() {
        pbLoading.setVisibility(View.GONE);
    }

    @Override
    public void onFailure(String message) {
        pbLoading.setVisibility(View.GONE);
        Toast.makeText(view.getContext(), String.valueOf(message), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onUserIDisEmpty() {
        Toast.makeText(view.getContext(), R.string.main_user_id_empty, Toast.LENGTH_LONG).show();
        // Nothing further is loaded, so the empty text is shown for whatever list is active.
        showEmptyText();
    }

    /**
     * Pages hold 10 jobs each.
     */
    @Override
    public void onSuccessRequest(int total, int newJobs, int matches, int keywords) {
        // Always stored, but shown only in job mode so it does not overwrite a search total.
        jobCounts = view.getContext().getString(R.string.main_job_counts, total, newJobs, matches, keywords);
        if (shownJobs == jobList) {
            tvCounts.setText(jobCounts);
        }
        // Example: a total of 25 gives ceil(2.5) = 3 pages, requested as getJobs(0, 3). A total of
        // 0 gives no pages, so loading is stopped here instead.
        int noOfPages = (int) Math.ceil(total / 10.0);
        if (noOfPages > 0) {
            jobPresenter.getJobs(0, noOfPages);
        } else {
            removeLoading();
            showEmptyText();
        }
    }

    @Override
    public void updateJobDisplay(List<Job> jobs, boolean isLast, int page) {
        // Pages keep filling jobList during a search, but they are drawn only once job mode is
        // back.
        jobList.addAll(jobs);
        if (shownJobs == jobList) {
            adapter.notifyDataSetChanged();
        }
        if (isLast) {
            // The messaging service asks for jobs newer than this.
            pref.save(DATE_IN_MS, System.currentTimeMillis());
            if (shownJobs == jobList) {
                showEmptyText();
            }
        }
    }

    @Override
    public void onGetDateConfig(String dateConfig, boolean showApplicationStatus) {
        // Rebinding every row applies the new date choice to the rows already shown.
        this.dateConfig = dateConfig;
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onFailedGetDateConfig(String message) {
        Log.d(TAG, "date config: " + message);
    }

    /**
     * Opens the job with the extras MatchesFragment gives JobDetailActivity.
     */
    private void openJob(Job job) {
        // A Match is a Job; the copy keeps every field the job list read.
        Match match = new Gson().fromJson(new Gson().toJson(job), Match.class);

        Bundle bundle = new Bundle();
        // Empty when the job was opened from the full list rather than from a search.
        bundle.putString("Keywords", searchKeyword);
        bundle.putSerializable("Job", match);
        bundle.putString("JOBID", match.getId());

        Intent intent = new Intent(getActivity(), JobDetailActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    private class JobAdapter extends RecyclerView.Adapter<JobAdapter.JobHolder> {

        class JobHolder extends RecyclerView.ViewHolder {
            TextView tvTitle, tvPlace, tvDate;

            JobHolder(View itemView) {
                super(itemView);
                tvTitle = itemView.findViewById(R.id.tv_job_title);
                tvPlace = itemView.findViewById(R.id.tv_job_place);
                tvDate = itemView.findViewById(R.id.tv_job_date);
            }
        }

        @NonNull
        @Override
        public JobHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new JobHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_main_job, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull JobHolder holder, int position) {
            // Reads the active list at bind time, so swapping shownJobs and notifying is enough to
            // change mode.
            Job job = shownJobs.get(position);
            holder.tvTitle.setText(job.getJobTitle());
            holder.tvPlace.setText(jobPlace(job.getJobLocation(), job.getJobCity(), job.getJobState()));
            holder.tvDate.setText(jobDate(job.getCreatedAt(), job.getLastModifiedAts(), dateConfig));
            // The listener captures the job itself, not the position.
            holder.itemView.setOnClickListener(v -> openJob(job));
        }

        @Override
        public int getItemCount() {
            return shownJobs.size();
        }
    }

    /**
     * The job's location, or its city and state when it has none.
     */
    public static String jobPlace(String location, String city, String state) {
        // A non-empty location wins, even if city and state are set.
        if (location != null && !location.isEmpty()) {
            return location;
        }
        city = city == null ? "" : city;
        state = state == null ? "" : state;
        // Example: city "X" with state "Y" gives "X, Y"; city "X" with a null state gives "X";
        // both empty give "".
        return city.isEmpty() || state.isEmpty() ? city + state : city + ", " + state;
    }

    /**
     * "modify_date" shows when the job was modified, otherwise when it was created (search
     * results carry only the created date).
     */
    public static String jobDate(String createdAt, String lastModifiedAts, String dateConfig) {
        // Example: with "modify_date" and a null modified date, the created date is returned; with
        // any other setting, the created date is always used.
        String date = "modify_date".equals(dateConfig) ? lastModifiedAts : createdAt;
        return date == null ? createdAt : date;
    }
}
