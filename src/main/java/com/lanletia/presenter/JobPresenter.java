/*
 * Drives the job screen through three flows: a chain of count requests, a paged job download and a
 * keyword search. Each is an RxJava stream that runs on the io scheduler and is observed on the
 * main thread. checkJobCount starts a fixed sequence in which each success triggers the next
 * request: the total count, new jobs for dateMillis, the match count, then the user's keyword
 * count. The sequence ends in one onSuccessRequest call carrying all four numbers, which are held
 * in fields between steps. getJobs downloads pages one after another, storing each in the database
 * before showing it, and searchJobs maps search results to Job objects for a separate listener.
 */
package com.lanletia.presenter;

import android.content.Context;
import android.util.Log;

import com.lanletia.AppController;
import com.lanletia.MainActivity;
import com.lanletia.interfaces.JobView;
import com.lanletia.models.Job;
import com.lanletia.models.JobCount;
import com.lanletia.models.User;
import com.lanletia.models.UserResponse;
import com.lanletia.network.ApiEndpoint;
import com.lanletia.network.RetrofitClient;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class JobPresenter {

    /**
     * Index of the page that jobsObserver expects next. It starts at 0 and advances only when a
     * page arrives, independent of the page argument passed to getJobs.
     */
    private int PAGE = 0;
    /**
     * Number of pages to fetch. getJobs sets it, and it is compared with PAGE to find the last
     * page.
     */
    private int NO_OF_PAGES = 0;
    private JobView jobView;
    private Context context;
    private User user;
    /**
     * Milliseconds value placed in the path of the new-jobs request.
     */
    private long dateMillis;
    /**
     * These three counts are filled step by step in the chain and reported together in the keyword
     * step.
     */
    private int newJobsCount = 0;
    private int totalJobCount = 0;
    private int matchCount = 0;
    private OnSearchJobListener searchJobListener;
    /**
     * Page of the current search. jobSearchObserver reads it to decide whether to compute the page
     * count.
     */
    private int searchJobPage;
    /**
     * Results per search page. It is sent as per_page and used as the divisor for the page count.
     */
    private int searchJobPerPage = 10;

    /**
     * This constructor leaves jobView null, so an instance made here suits only the search
     * methods; the count chain and getJobs call jobView.
     */
    public JobPresenter(Context context, long dateMillis) {
        this.context = context;
        this.dateMillis = dateMillis;
        // The user is read once here; its userID later builds the match and keyword URLs.
        user = AppController.getInstance().getDBAccess().getUser();
    }

    public JobPresenter(Context context, JobView jobView, long dateMillis) {
        this.context = context;
        this.jobView = jobView;
        this.dateMillis = dateMillis;
        user = AppController.getInstance().getDBAccess().getUser();
    }

    /**
     * Entry point of the count chain. jobCountObserver shows loading, and each later step starts
     * only from the previous step's onSuccess.
     */
    public void checkJobCount() {
        getJobCountObservable().subscribeWith(jobCountObserver());
    }

    private void checkNewJobs() {
        checkNewJobsObservable().subscribeWith(checkNewJobObserver());
    }

    private void getMatchCount() {
        getMatchCountObservable().subscribeWith(matchCountObserver());
    }

    private void getKeyWordCount() {
        getKeywordCountObservable().subscribeWith(keyWordObserver());
    }

    private void getJobList(int PAGE) {
        String job_api = "jobs/ameri/" + PAGE;
        getJobsObservable(job_api).subscribeWith(jobsObserver());
    }

    public void setOnSearchJobListener(OnSearchJobListener searchJobListener) {
        this.searchJobListener = searchJobListener;
    }

    /**
     * Callers must set the search listener first and pass a non-null location. An empty location
     * is left out of the map.
     */
    public void searchJobs(String keywords, String location, int page) {
        this.searchJobPage = page;
        HashMap<String, String> headers = new HashMap<>();
        headers.put("keywords", keywords);
        headers.put("page", String.valueOf(page));
        headers.put("per_page", String.valueOf(searchJobPerPage));
        if (!location.isEmpty())
            headers.put("location", location);

        getJobSearchObservable(headers).subscribeWith(jobSearchObserver());
    }

    /**
     * The URL uses the page argument, but jobsObserver tracks progress with the PAGE field and
     * fetches the following pages itself. A single call with page 0 therefore pulls all
     * no_of_pages pages.
     */
    public void getJobs(int page, int no_of_pages) {
        NO_OF_PAGES = no_of_pages;
        getJobList(page);
    }

    private DisposableSingleObserver<JobCount> checkNewJobObserver() {
        return new DisposableSingleObserver<JobCount>() {
            @Override
            public void onSuccess(JobCount jobCount) {
                // The new-jobs count is kept before the match count step begins.
                newJobsCount = jobCount.getJobCount();
                getMatchCount();
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                jobView.removeLoading();
                jobView.onFailure(e.getMessage());
            }
        };
    }

    private DisposableSingleObserver<JobCount> jobCountObserver() {
        // showLoading runs when the observer is built, before the request is subscribed.
        jobView.showLoading();
        return new DisposableSingleObserver<JobCount>() {
            @Override
            public void onSuccess(JobCount jobCount) {
                totalJobCount = jobCount.getTotal();
                checkNewJobs();
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                jobView.removeLoading();
                jobView.onFailure(e.getMessage());
            }
        };
    }

    private DisposableSingleObserver<JobCount> matchCountObserver() {
        return new DisposableSingleObserver<JobCount>() {
            @Override
            public void onSuccess(JobCount jobCount) {
                matchCount = jobCount.getMatchCount();
                getKeyWordCount();
            }

            @Override
            public void onError(Throwable e) {
                // An empty userID makes a failed match request its own case: loading is removed
                // and the view is told the id is empty. Otherwise only onFailure is called,
                // without removeLoading.
                if (user.userID.equals("")) {
                    jobView.removeLoading();
                    jobView.onUserIDisEmpty();
                } else {
                    jobView.onFailure(e.getMessage());
                }
            }
        };
    }

    private DisposableSingleObserver<UserResponse> keyWordObserver() {
        return new DisposableSingleObserver<UserResponse>() {
            @Override
            public void onSuccess(UserResponse userResponse) {
                if (userResponse.getSuccess()) {
                    int keyWordcount = 0;
                    // A null keyword list counts as zero keywords.
                    if (userResponse.getMemberItem().getKeywords() != null) {
                        keyWordcount = userResponse.getMemberItem().getKeywords().size();
                    }
                    // Last step of the chain: all four counts reach the view in one call.
                    jobView.onSuccessRequest(totalJobCount, newJobsCount, matchCount, keyWordcount);
                } else {
                    jobView.onFailure("Something went wrong on the server.");
                }
            }

            @Override
            public void onError(Throwable e) {
                jobView.removeLoading();
                jobView.onFailure(e.getMessage());
            }
        };
    }

    private DisposableObserver<List<Job>> jobsObserver() {
        // Loading is shown only when the first page is requested. Later pages are requested while
        // PAGE is above zero, so no loading is shown for them.
        if (PAGE == 0) {
            jobView.showLoading();
        }
        return new DisposableObserver<List<Job>>() {
            @Override
            public void onNext(List<Job> jobs) {
                // The flag is raised on every page and cleared only on the last one. The cast in
                // the store call needs the emitted list to be an ArrayList.
                MainActivity.isJobListRequesting = true;

                //saving jobs into db
                AppController.getInstance().getDBAccess().storeJobList((ArrayList<Job>) jobs);

                //update the job display
                if (PAGE == NO_OF_PAGES - 1) {
                    jobView.updateJobDisplay(jobs, true, PAGE);
                    MainActivity.isJobListRequesting = false;
                } else {
                    jobView.updateJobDisplay(jobs, false, PAGE);
                }

                // With NO_OF_PAGES at 3, pages 0 and 1 are shown as not last and each one triggers
                // the next fetch. Page 2 equals 3 minus 1, so it is shown as last, PAGE becomes 3
                // and no further request follows.
                PAGE++;
                if (NO_OF_PAGES > PAGE) {
                    getJobList(PAGE);
                }
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                jobView.removeLoading();
                jobView.onFailure(e.getMessage());
            }

            @Override
            public void onComplete() {
                // Runs when a page's stream completes, so loading is removed after each page.
                jobView.removeLoading();
            }
        };
    }

    private Single<UserResponse> getKeywordCountObservable() {
        // Both user URLs embed userID. The match observer checks for an empty id when its request
        // fails.
        String keyword_api = "app/user/info/" + user.userID;
        return RetrofitClient.getRetrofitClient().create(ApiEndpoint.class)
                .getKeyWordCount(keyword_api)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    private Single<JobCount> getMatchCountObservable() {
        String match_api = "app/user/matches/" + user.userID;
        return RetrofitClient.getRetrofitClient().create(ApiEndpoint.class)
                .getMatchCount(match_api)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    private Single<JobCount> checkNewJobsObservable() {
        String check_job_api = "app/jobs/isnew/ameri/" + dateMillis;
        return RetrofitClient.getRetrofitClient().create(ApiEndpoint.class)
                .checkNewJobs(check_job_api)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    private Single<JobCount> getJobCountObservable() {
        return RetrofitClient.getRetrofitClient().create(ApiEndpoint.class)
                .getJobCount()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    private Observable<List<Job>> getJobsObservable(String url) {
        return RetrofitClient.getRetrofitClient().create(ApiEndpoint.class)
                .getJobs(url)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    private Single<JobSearchResponse> getJobSearchObservable(HashMap<String, String> headers) {
        return RetrofitClient.getRetrofitClient().create(ApiEndpoint.class)
                .getSearchJobs("api/ats/recruitmilitary", headers)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    private DisposableSingleObserver<JobSearchResponse> jobSearchObserver() {
        return new DisposableSingleObserver<JobSearchResponse>() {
            @Override
            public void onSuccess(JobSearchResponse jobSearchResponse) {
                if (jobSearchResponse.getSuccess()) {
                    // Stays 0.0 for every page after the first.
                    double noOfPage = 0.0;
                    JobSearchData data = jobSearchResponse.getData();

                    // the page count is only computed for the first page
                    if (searchJobPage == 1) {
                        // Plain division with no rounding: 25 results at 10 per page give 2.5, and
                        // 10 results give 1.0.
                        noOfPage = (double) data.getTotal().intValue() / searchJobPerPage;
                    }

                    searchJobPage++;
                    ArrayList<JobSearch> jobList = new ArrayList<>(jobSearchResponse.getData().getJobList());
                    List<Job> jobArrayList = new ArrayList<>();
                    // Only id, title, description, URL as the apply link, posting date and
                    // location are copied into each Job.
                    for (JobSearch jobSearch : jobList) {
                        Job job = new Job();
                        job.setId(jobSearch.getId());
                        job.setJobTitle(jobSearch.getTitle());
                        job.setJobDesc(jobSearch.getDescription());
                        job.setApplyLink(jobSearch.getUrl());
                        job.setCreatedAt(jobSearch.getPostedAt());
                        job.setJobLocation(jobSearch.getLocation());

                        jobArrayList.add(job);
                    }
                    Log.d("search_job", "Success getting job");
                    // The listener receives the converted jobs, the page count and the total from
                    // the response.
                    searchJobListener.onSearchJobResults(jobArrayList, noOfPage, data.getTotal());
                } else {
                    Log.d("search_job", "response false");
                    searchJobListener.onFailedSearchJob("Something went wrong while searching.");
                }
            }

            @Override
            public void onError(Throwable e) {
                Log.d("search_job", "response error");
                searchJobListener.onFailedSearchJob(e.getMessage());
            }
        };
    }

    /**
     * Set through setOnSearchJobListener. Both callbacks run on the main thread because the search
     * stream is observed there.
     */
    public interface OnSearchJobListener {
        void onSearchJobResults(List<Job> jobList, double totalPages, int totalJobs);
        void onFailedSearchJob(String result);
    }
}
