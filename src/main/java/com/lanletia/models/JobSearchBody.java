package com.lanletia.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Request body for one page of one keyword's job matches. Null fields are left out of the JSON.
 */
public class JobSearchBody {
    @SerializedName("company_id")
    @Expose
    private String companyId;
    /**
     * One keyword.
     */
    @SerializedName("keywords")
    @Expose
    private String keywords;
    @SerializedName("user_id")
    @Expose
    private String userId;
    @SerializedName("per_page")
    @Expose
    private int perPage;
    /**
     * 1-based.
     */
    @SerializedName("page")
    @Expose
    private int page;
    @SerializedName("location_state")
    @Expose
    private String locationState;
    @SerializedName("advance_search")
    @Expose
    private JobAdvanceSearch jobAdvanceSearch;
    @SerializedName("sort")
    @Expose
    private String sort;

    public String getCompanyId() {
        return companyId;
    }

    public void setCompanyId(String companyId) {
        this.companyId = companyId;
    }

    public String getKeywords() {
        return keywords;
    }

    public void setKeywords(String keywords) {
        this.keywords = keywords;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public int getPerPage() {
        return perPage;
    }

    public void setPerPage(int perPage) {
        this.perPage = perPage;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public String getLocationState() {
        return locationState;
    }

    public void setLocationState(String locationState) {
        this.locationState = locationState;
    }

    public JobAdvanceSearch getJobAdvanceSearch() {
        return jobAdvanceSearch;
    }

    public void setJobAdvanceSearch(JobAdvanceSearch jobAdvanceSearch) {
        this.jobAdvanceSearch = jobAdvanceSearch;
    }

    public String getSort() {
        return sort;
    }

    public void setSort(String sort) {
        this.sort = sort;
    }
}
