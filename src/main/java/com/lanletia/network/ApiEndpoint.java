/*
 * Retrofit interface whose methods return RxJava Single or Observable, so a request runs only when
 * the caller subscribes. Most calls take their full path through @Url, which Retrofit resolves
 * against RetrofitClient's base URL unless the string is absolute, as the date config and social
 * media URLs are. getJobCount is the one call with a fixed relative path.
 */
package com.lanletia.network;

import com.lanletia.models.Job;
import com.lanletia.models.JobCount;
import com.lanletia.models.UserResponse;
import com.lanletia.presenter.DateConfigResponse;
import com.lanletia.presenter.JobSearchResponse;
import com.lanletia.presenter.SocialMediaResponse;

import java.util.HashMap;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.Single;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.Url;

/**
 * RxJava calls made through RetrofitClient (base http://api.example/).
 */
public interface ApiEndpoint {

    // api/date_config/ameri (absolute URL)
    @GET
    Single<DateConfigResponse> getDateConfig(@Url String url);

    // http://jobs-api.example/api/social-media/ameri (absolute URL)
    @GET
    Single<SocialMediaResponse> getSocialMediaLink(@Url String url);

    // app/user/info/{user_id}
    @GET
    Single<UserResponse> getKeyWordCount(@Url String url);

    // app/user/matches/{user_id}
    @GET
    Single<JobCount> getMatchCount(@Url String url);

    // app/jobs/isnew/ameri/{timestamp_ms}
    @GET
    Single<JobCount> checkNewJobs(@Url String url);

    @GET("admin/company/count/ameri")
    Single<JobCount> getJobCount();

    // jobs/ameri/{page}
    @GET
    Observable<List<Job>> getJobs(@Url String url);

    // api/ats/recruitmilitary; keywords, page, per_page and location go as headers
    @GET
    Single<JobSearchResponse> getSearchJobs(@Url String url, @HeaderMap HashMap<String, String> headers);
}
