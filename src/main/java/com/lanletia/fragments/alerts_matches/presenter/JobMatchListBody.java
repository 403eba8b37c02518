/*
 * Callers fill this through the setters before callJobMatchCount serializes it with Gson, and each
 * field is written under its @SerializedName key. A plain new Gson() skips null fields, so any
 * field left unset is left out of the posted JSON.
 */
package com.lanletia.fragments.alerts_matches.presenter;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.lanletia.models.AdvanceSearch;

import java.util.List;

/**
 * Request body for the match counts of the user's keywords.
 */
public class JobMatchListBody {
    @SerializedName("company_id")
    @Expose
    private String companyId;
    /**
     * The counts reply has one entry per keyword, read in the order of this list.
     */
    @SerializedName("keywords")
    @Expose
    private List<String> keywords;
    @SerializedName("user_id")
    @Expose
    private String userId;
    @SerializedName("location_state")
    @Expose
    private String locationState;
    /**
     * Gson writes this as a nested JSON object built from AdvanceSearch's own fields.
     */
    @SerializedName("advance_search")
    @Expose
    private AdvanceSearch advanceSearch;

    public void setCompanyId(String companyId) {
        this.companyId = companyId;
    }

    public void setKeywords(List<String> keywords) {
        this.keywords = keywords;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setLocationState(String locationState) {
        this.locationState = locationState;
    }

    public void setAdvanceSearch(AdvanceSearch advanceSearch) {
        this.advanceSearch = advanceSearch;
    }
}
