/*
 * Retrofit interface for callback-style calls, where each method returns a Call that the caller
 * enqueues or executes. Path parameters fill the {company_id} and {email} segments,
 * getJobSubmission adds lang as a query parameter, and both POSTs send form-encoded fields built
 * from a map. Typed replies go straight to their model classes, while Call<Object> replies come
 * back as Gson's generic maps and lists.
 */
package com.lanletia.network;

import com.lanletia.models.AppSettingsResponse;
import com.lanletia.models.ClientDashboardResponse;
import com.lanletia.models.JobSubmissionResponse;
import com.lanletia.models.ProfileSettingsResponse;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Callback calls made through RetrofitRequest.getApi(). Raw replies are Call<Object>, so every key
 * survives the presenters' Gson round-trip.
 */
public interface ApiInterface {

    @GET("api/client-dashboard/{company_id}/{email}")
    Call<ClientDashboardResponse> clientDashboard(@Path("company_id") String companyId, @Path("email") String email);

    @GET("api/profile-settings/{company_id}")
    Call<ProfileSettingsResponse> getProfileSettings(@Path("company_id") String companyId);

    @GET("api/career-resources/icon/{company_id}")
    Call<Object> careerResourceIcon(@Path("company_id") String companyId);

    @GET("api/config-settings/apply-link/{company_id}")
    Call<Object> getApplyLinkConfigSettings(@Path("company_id") String companyId);

    @FormUrlEncoded
    @POST("api/log-action/refer-a-friend")
    Call<Object> referAFriendAnalyticLog(@FieldMap HashMap<String, String> fields);

    @GET("api/job-submissions/{company_id}")
    Call<JobSubmissionResponse> getJobSubmission(@Path("company_id") String companyId, @Query("lang") String lang);

    @FormUrlEncoded
    @POST("app/createmember")
    Call<Object> createUser(@FieldMap HashMap<String, String> fields);

    @GET("api/app-settings/{company_id}")
    Call<AppSettingsResponse> getAppSettings(@Path("company_id") String companyId);
}
