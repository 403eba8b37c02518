package com.lanletia.interfaces;

import com.lanletia.models.Job;

import java.util.List;

/**
 * The screen JobPresenter reports to: the count chain, then the job pages.
 */
public interface JobView {
    void showLoading();

    void removeLoading();

    void onFailure(String message);

    void onUserIDisEmpty();

    void onSuccessRequest(int total, int newJobs, int matches, int keywords);

    void updateJobDisplay(List<Job> jobs, boolean isLast, int page);
}
