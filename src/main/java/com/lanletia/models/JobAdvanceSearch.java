package com.lanletia.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The advanced search of the job matches, passed between MatchesFragment and
 * AdvancedSearchFragment, and sent as advance_search in the job matches request body.
 */
public class JobAdvanceSearch extends AdvanceSearch {
    @SerializedName("sort_by")
    @Expose
    private String sortBy;

    public String getSortBy() {
        return sortBy;
    }

    public void setSortBy(String sortBy) {
        this.sortBy = sortBy;
    }
}
