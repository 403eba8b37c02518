/*
 * Built by the caller through setters and then serialized by Gson into one match-search request.
 * There are no getters, so the object only goes out and is never read back.
 */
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
    /**
     * Int fields are always written, so a perPage that was never set goes out as 0 instead of
     * being left out like a null string.
     */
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
    /**
     * Serialized as a nested object under advance_search using the JobAdvanceSearch annotations,
     * including its sort_by. Leaving it null omits the key.
     */
    @SerializedName("advance_search")
    @Expose
    private JobAdvanceSearch jobAdvanceSearch;
    /**
     * A top-level key, separate from the sort_by inside advance_search; both can be sent at once.
     */
    @SerializedName("sort")
    @Expose
    private String sort;

    public void setCompanyId(String companyId) {
        this.companyId = companyId;
    }

    public void setKeywords(String keywords) {
        this.keywords = keywords;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setPerPage(int perPage) {
        this.perPage = perPage;
    }

    /**
     * Callers pass 1 for the first page. A page never set is sent as 0, below the 1-based range.
     */
    public void setPage(int page) {
        this.page = page;
    }

    public void setLocationState(String locationState) {
        this.locationState = locationState;
    }

    public void setJobAdvanceSearch(JobAdvanceSearch jobAdvanceSearch) {
        this.jobAdvanceSearch = jobAdvanceSearch;
    }

    public void setSort(String sort) {
        this.sort = sort;
    }
}
