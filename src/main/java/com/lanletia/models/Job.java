/*
 * Carries one job posting between Gson and the rest of the app. Each annotated field maps to the
 * JSON key in its SerializedName, and Serializable lets a whole Job travel through Java
 * serialization, for example as an argument. Every field has both a getter and a setter, so the
 * same object can be filled from a reply or built and edited by hand. A key missing from the reply
 * leaves its field at the Java default: null for strings, 0 for the two long timestamps, false for
 * read.
 */
package com.lanletia.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A job of the company's job list, of the matches pages and of the local database.
 */
public class Job implements Serializable {
    /**
     * Maps the key _id. Matching a job to the user's matches goes by id below, not this value, and
     * the class does not keep the two in step.
     */
    @SerializedName("_id")
    @Expose
    private String _id;
    /**
     * Same value as the job_id of the user's matches.
     */
    @SerializedName("id")
    @Expose
    private String id;
    /**
     * The Java name is companyID but the key is company_id. The annotation, not the field name,
     * decides the key, so renaming the field leaves the wire format unchanged.
     */
    @SerializedName("company_id")
    @Expose
    private String companyID;
    @SerializedName("job_title")
    @Expose
    private String jobTitle;
    @SerializedName("job_desc")
    @Expose
    private String jobDesc;
    /**
     * A second description under job_desc_search. It is read and written independently of jobDesc,
     * so setting one leaves the other as it was.
     */
    @SerializedName("job_desc_search")
    @Expose
    private String jobDescSearch;
    @SerializedName("job_city")
    @Expose
    private String jobCity;
    @SerializedName("job_state")
    @Expose
    private String jobState;
    @SerializedName("job_zip")
    @Expose
    private String jobZip;
    /**
     * Kept apart from city, state and zip; setting those does not rebuild this value, nor the
     * reverse.
     */
    @SerializedName("job_location")
    @Expose
    private String jobLocation;
    @SerializedName("job_category")
    @Expose
    private String jobCategory;
    @SerializedName("job_employment_term")
    @Expose
    private String jobEmploymentTerm;
    @SerializedName("reference")
    @Expose
    private String reference;
    /**
     * Kept as text, so leading zeros or a plus sign survive.
     */
    @SerializedName("contact_number")
    @Expose
    private String contactNumber;
    @SerializedName("email")
    @Expose
    private String email;
    @SerializedName("full_name")
    @Expose
    private String fullName;
    @SerializedName("apply_link")
    @Expose
    private String applyLink;
    /**
     * Text, while dateEnter below is a long; the class does no conversion between them.
     */
    @SerializedName("created_at")
    @Expose
    private String createdAt;
    /**
     * Millis.
     */
    @SerializedName("date_enter")
    @Expose
    private long dateEnter;
    /**
     * Text form of dateEnter. setDateEnter does not update it, so code that changes one must
     * change the other itself.
     */
    @SerializedName("date_enter_string")
    @Expose
    private String dateEnterString;
    /**
     * Millis.
     */
    @SerializedName("last_modified")
    @Expose
    private long lastModified;
    /**
     * Text counterpart of lastModified, set on its own like dateEnterString.
     */
    @SerializedName("last_modified_ats")
    @Expose
    private String lastModifiedAts;
    @SerializedName("video_url")
    @Expose
    private String videoUrl;
    @SerializedName("video_title")
    @Expose
    private String videoTitle;
    @SerializedName("video_file_name")
    @Expose
    private String videoFileName;
    /**
     * Kept beside videoFileName so both the stored name and the name as first supplied stay
     * available.
     */
    @SerializedName("original_video_file_name")
    @Expose
    private String originalVideoFileName;
    /**
     * Whether the requesting user has opened the job.
     */
    @SerializedName("read")
    @Expose
    private boolean read;
    /**
     * "true" once the user applied.
     */
    @SerializedName("job_applied")
    @Expose
    private String jobApplied;
    @SerializedName("date_applied")
    @Expose
    private String dateApplied;

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCompanyID() {
        return companyID;
    }

    public void setCompanyID(String companyID) {
        this.companyID = companyID;
    }

    public String getJobTitle() {
        return jobTitle;
    }

    public void setJobTitle(String jobTitle) {
        this.jobTitle = jobTitle;
    }

    public String getJobDesc() {
        return jobDesc;
    }

    public void setJobDesc(String jobDesc) {
        this.jobDesc = jobDesc;
    }

    public String getJobDescSearch() {
        return jobDescSearch;
    }

    public void setJobDescSearch(String jobDescSearch) {
        this.jobDescSearch = jobDescSearch;
    }

    public String getJobCity() {
        return jobCity;
    }

    public void setJobCity(String jobCity) {
        this.jobCity = jobCity;
    }

    public String getJobState() {
        return jobState;
    }

    public void setJobState(String jobState) {
        this.jobState = jobState;
    }

    public String getJobZip() {
        return jobZip;
    }

    public void setJobZip(String jobZip) {
        this.jobZip = jobZip;
    }

    public String getJobLocation() {
        return jobLocation;
    }

    public void setJobLocation(String jobLocation) {
        this.jobLocation = jobLocation;
    }

    public String getJobCategory() {
        return jobCategory;
    }

    public void setJobCategory(String jobCategory) {
        this.jobCategory = jobCategory;
    }

    public String getJobEmploymentTerm() {
        return jobEmploymentTerm;
    }

    public void setJobEmploymentTerm(String jobEmploymentTerm) {
        this.jobEmploymentTerm = jobEmploymentTerm;
    }

    public String getReference() {
        return reference;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }

    public String getContactNumber() {
        return contactNumber;
    }

    public void setContactNumber(String contactNumber) {
        this.contactNumber = contactNumber;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public String getApplyLink() {
        return applyLink;
    }

    public void setApplyLink(String applyLink) {
        this.applyLink = applyLink;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    /**
     * Zero when the key was absent, which a formatter would show as the epoch start rather than as
     * no date.
     */
    public long getDateEnter() {
        return dateEnter;
    }

    public void setDateEnter(long dateEnter) {
        this.dateEnter = dateEnter;
    }

    public String getDateEnterString() {
        return dateEnterString;
    }

    public void setDateEnterString(String dateEnterString) {
        this.dateEnterString = dateEnterString;
    }

    public long getLastModified() {
        return lastModified;
    }

    public void setLastModified(long lastModified) {
        this.lastModified = lastModified;
    }

    public String getLastModifiedAts() {
        return lastModifiedAts;
    }

    public void setLastModifiedAts(String lastModifiedAts) {
        this.lastModifiedAts = lastModifiedAts;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getVideoTitle() {
        return videoTitle;
    }

    public void setVideoTitle(String videoTitle) {
        this.videoTitle = videoTitle;
    }

    public String getVideoFileName() {
        return videoFileName;
    }

    public void setVideoFileName(String videoFileName) {
        this.videoFileName = videoFileName;
    }

    public String getOriginalVideoFileName() {
        return originalVideoFileName;
    }

    public void setOriginalVideoFileName(String originalVideoFileName) {
        this.originalVideoFileName = originalVideoFileName;
    }

    /**
     * False when the reply has no read key, so such a job counts as unopened.
     */
    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    /**
     * Returns the text as sent. A null result means the key was absent, and
     * "true".equals(getJobApplied()) gives false for null instead of throwing.
     */
    public String getJobApplied() {
        return jobApplied;
    }

    public void setJobApplied(String jobApplied) {
        this.jobApplied = jobApplied;
    }

    public String getDateApplied() {
        return dateApplied;
    }

    public void setDateApplied(String dateApplied) {
        this.dateApplied = dateApplied;
    }
}
