/*
 * Puts APIConnections and the presenters through one failure family per test and records every
 * callback through dynamic proxies that implement the listener or view interfaces. Each test first
 * sets up the failure: no active network, edited server data with refuse(path, 200) rules,
 * refuse(path, 500), or a stopped server. It then fires all its calls without waiting. expect
 * polls until enough callbacks have arrived, then sorts and compares them, because the calls
 * finish on other threads in no fixed order. Some tests also check what must stay as it was after
 * a failure: the user's keywords on the server, the logs, and the saved preferences.
 */
package com.lanletia.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.google.gson.JsonNull;
import com.lanletia.AppController;
import com.lanletia.AppTestBase;
import com.lanletia.MainActivity;
import com.lanletia.R;
import com.lanletia.helpers.PreferenceHelper;
import com.lanletia.interfaces.DateConfigView;
import com.lanletia.interfaces.JobView;
import com.lanletia.interfaces.SocialMediaView;
import com.lanletia.models.User;
import com.lanletia.presenter.AppSettingsPresenter;
import com.lanletia.presenter.ApplyLinkConfigSettingsPresenter;
import com.lanletia.presenter.CareerResourceIconPresenter;
import com.lanletia.presenter.ClientDashboardPresenter;
import com.lanletia.presenter.CreateUserPresenter;
import com.lanletia.presenter.DateConfigPresenter;
import com.lanletia.presenter.JobPresenter;
import com.lanletia.presenter.JobSubmissionPresenter;
import com.lanletia.presenter.ProfileSettingsPresenter;
import com.lanletia.presenter.ReferAFriendAnalyticsPresenter;
import com.lanletia.presenter.SocialMediaPresenter;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The failure branches of APIConnections' calls and of the presenters, one family a test (offline, the
 * server refusing, a server error, the server down), each call made as its caller makes it, with what
 * its listener then gets.
 */
public class FailureBranchesTest extends AppTestBase {

    private final Context app = AppController.getInstance();
    private final PreferenceHelper pref = PreferenceHelper.getInstance(app);
    /**
     * Synchronized because the proxies add to it from background threads; JUnit makes a new
     * instance for each test, so it starts empty in each one.
     */
    private final List<String> got = Collections.synchronizedList(new ArrayList<>());

    /** A listener or view that records each call as "method [arguments]". */
    @SuppressWarnings("unchecked")
    private <T> T rec(Class<T> type) {
        // Any call on the proxy is recorded and returns null, which suits void listener methods; a
        // method returning a primitive would throw on that null.
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (p, m, a) -> {
            // Calls are recorded in expect's bracketed form, so onFailed("x") becomes "onFailed
            // [x]", and a call with no arguments has a null array and is stored as its bare name.
            got.add(m.getName() + (a == null ? "" : " " + Arrays.toString(a)));
            return null;
        });
    }

    /** Waits for as many calls as expected, then compares them in any order (only names when byName). */
    private void expect(boolean byName, String... calls) {
        // This only waits until the count reaches the expected size; any extra calls make the
        // lists differ and the assertion fail.
        waitFor(() -> got.size() >= calls.length);
        List<String> want = new ArrayList<>(Arrays.asList(calls));
        List<String> have = new ArrayList<>();
        // Iterating a synchronizedList needs its own lock, or a proxy adding at the same moment
        // could break the copy.
        synchronized (got) {
            // With byName, splitting at the first space keeps only the method name, for calls
            // whose message text is not fixed.
            for (String g : got) have.add(byName ? g.split(" ")[0] : g);
        }
        // Sorting both sides ignores arrival order but keeps duplicates, so two showLoading calls
        // must be expected twice.
        want.sort(null);
        have.sort(null);
        assertEquals(want, have);
    }

    private void search(String keywords) {
        // This constructor gets no JobView, so the search's outcome is recorded only through the
        // search listener.
        JobPresenter p = new JobPresenter(app, 0);
        p.setOnSearchJobListener(rec(JobPresenter.OnSearchJobListener.class));
        p.searchJobs(keywords, "", 1);
    }

    @Test
    public void offlineTheyFailAtOnceAndAskNothing() {
        User user = signIn("u1001", "worker@ameri.example", null);
        // With no active network, the calls below give up at once, and the checks at the end show
        // that no request reached the server.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        APIConnections.getProfileData(app, user.userID, rec(APIConnections.OnGetProfileDataListener.class));
        // These two answer synchronously instead of through a listener: the SMS settings report no
        // success and removeKeyword returns false.
        assertFalse(APIConnections.getSmsSettingsFromAPI(app).isSuccess());
        assertFalse(APIConnections.removeKeyword(app, user, new ArrayList<>(List.of("forklift"))));
        // These presenters start their requests in their constructors;
        // ApplyLinkConfigSettingsPresenter alone needs an explicit call.
        new AppSettingsPresenter(app, rec(AppSettingsPresenter.OnGetAppSettingsListener.class));
        new ApplyLinkConfigSettingsPresenter(app).callApplyLinkConfig(rec(ApplyLinkConfigSettingsPresenter.OnApplyLinkConfigSettingsListener.class));
        new ClientDashboardPresenter(app, user.email, rec(ClientDashboardPresenter.OnGetClientDashboardListener.class));
        new ProfileSettingsPresenter(app, rec(ProfileSettingsPresenter.OnGetProfileSettingsListener.class));
        new CareerResourceIconPresenter(app, rec(CareerResourceIconPresenter.OnGetCareerResourceIconListener.class));
        new JobSubmissionPresenter(app, "", rec(JobSubmissionPresenter.OnJobSubmissionListener.class));
        new ReferAFriendAnalyticsPresenter(app, "share_link", rec(ReferAFriendAnalyticsPresenter.OnReferAFriendAnalyticListener.class));

        // Most offline failures pass the no-internet string, but onNoInternetConnection and
        // onFailedGetCareerResourceIcon are expected with no arguments.
        String none = " [" + app.getString(R.string.no_internet_connection) + "]";
        expect(false, "onFailedGetProfileData" + none, "onFailedGetAppSettings" + none,
                "onFailedGetApplyLinkConfigSettings" + none, "onNoInternetConnection", "onFailedGetProfileSettings" + none,
                "onFailedGetCareerResourceIcon", "onFailedGetJobSubmission" + none, "onFailedCallReferAFriendAnalytic" + none);
        // The keywords removeKeyword was asked to change are intact, the date config was never
        // written, and the server holds no logs.
        assertEquals("[\"forklift\",\"warehouse\"]", server.user("u1001").get("keywords").toString());
        assertFalse(pref.contains("job_list_date_config"));
        assertEquals(0, server.logs().size());
    }

    @Test
    public void refusalsAndUnknownUsersReachTheCallers() {
        // All data edits and refusal rules are made together under the server's lock, before any
        // call is fired.
        synchronized (server) {
            // A null users_meta for the first user makes its meta call fail, and removing
            // profile_fields gives the expected "Profile settings data is empty!" failure.
            server.state().getAsJsonArray("users").get(0).getAsJsonObject().add("users_meta", JsonNull.INSTANCE);
            server.state().getAsJsonObject("company").remove("profile_fields");
            // These paths are refused with status 200, which tests the branches where the HTTP
            // reply succeeds but the server still refuses, unlike the 500 test.
            for (String path : List.of("/app/createmember", "/api/ats/recruitmilitary", "/api/log-action/refer-a-friend",
                    "/api/career-resources/icon/ameri", "/api/job-submissions/ameri"))
                server.refuse(path, 200);
        }
        // This known user with null meta gives the first onFailedGetUserMeta, and the stranger
        // below gives the second.
        APIConnections.getUsersMeta(signIn("u1001", "worker@ameri.example", null), rec(APIConnections.OnGetUserMetaListener.class));
        signIn("", "", null); // no user id yet
        // The two checkJobCount calls together give the showLoading, removeLoading, onFailure and
        // onUserIDisEmpty entries; which call gives which is not asserted, since order is ignored.
        new JobPresenter(app, rec(JobView.class), 0).checkJobCount();
        User stranger = signIn("u9999", "nobody@ameri.example", null); // a user the server never had
        new JobPresenter(app, rec(JobView.class), 0).checkJobCount();

        // For the stranger, the profile call fails while parsing, and its message quotes the JSON
        // error for the missing member_item.
        APIConnections.getProfileData(app, stranger.userID, rec(APIConnections.OnGetProfileDataListener.class));
        APIConnections.getUsersMeta(stranger, rec(APIConnections.OnGetUserMetaListener.class));
        APIConnections.updateUserKeywords(stranger, "nurse", null, rec(APIConnections.UpdateUserKeyWordListener.class));
        new ClientDashboardPresenter(app, stranger.email, rec(ClientDashboardPresenter.OnGetClientDashboardListener.class));
        // createmember is refused, and the failure wraps the generic text in a "Creating user = "
        // prefix.
        new CreateUserPresenter(app, "off-dallas", rec(CreateUserPresenter.OnCreateUserListener.class));
        new ProfileSettingsPresenter(app, rec(ProfileSettingsPresenter.OnGetProfileSettingsListener.class));
        new CareerResourceIconPresenter(app, rec(CareerResourceIconPresenter.OnGetCareerResourceIconListener.class));
        new JobSubmissionPresenter(app, "", rec(JobSubmissionPresenter.OnJobSubmissionListener.class));
        new ReferAFriendAnalyticsPresenter(app, "share_link", rec(ReferAFriendAnalyticsPresenter.OnReferAFriendAnalyticListener.class));
        search("nurse");

        // The generic text is read from resources, so the expectation holds whatever it says; the
        // other messages are literals.
        String wrong = app.getString(R.string.something_went_wrong);
        expect(false, "onFailedGetUserMeta", "onFailedGetUserMeta",
                "showLoading", "onFailure [Something went wrong on the server.]",
                "showLoading", "removeLoading", "onUserIDisEmpty",
                "onFailedGetProfileData [Getting Profile Data = No value for member_item]",
                "onFailedUpdateKeyWord [" + wrong + "]", "onFailedGetClientDashboard [" + wrong + "]",
                "onFailedCreateUser [Creating user = " + wrong + "]", "onFailedGetProfileSettings [Profile settings data is empty!]",
                "onFailedGetCareerResourceIcon", "onFailedGetJobSubmission [" + wrong + "]",
                "onFailedCallReferAFriendAnalytic [False response from the API]",
                "onFailedSearchJob [Something went wrong while searching.]");
    }

    @Test
    public void serverErrorsReachTheCallers() {
        User user = signIn("u1001", "worker@ameri.example", "off-dallas");
        Robolectric.buildActivity(MainActivity.class).get(); // updateUserApi takes its client from the running MainActivity
        // Each path answers HTTP 500, which some listeners get as the generic string and others as
        // the raw status line.
        for (String path : List.of("/api/app-settings/ameri", "/api/config-settings/apply-link/ameri", "/app/createmember",
                "/api/client-dashboard/ameri/worker@ameri.example", "/api/profile-settings/ameri", "/api/date_config/ameri",
                "/app/user/info/u1001", "/app/updatemember/u1001", "/admin/company/count/ameri", "/api/ats/recruitmilitary"))
            server.refuse(path, 500);

        APIConnections.getProfileData(app, user.userID, rec(APIConnections.OnGetProfileDataListener.class));
        APIConnections.getUsersMeta(user, rec(APIConnections.OnGetUserMetaListener.class));
        APIConnections.updateUserKeywords(user, "nurse", "off-dallas", rec(APIConnections.UpdateUserKeyWordListener.class));
        APIConnections.updateUserApi(app, user, null, rec(APIConnections.OnUpdateUserListener.class));
        new AppSettingsPresenter(app, rec(AppSettingsPresenter.OnGetAppSettingsListener.class));
        new ApplyLinkConfigSettingsPresenter(app).callApplyLinkConfig(rec(ApplyLinkConfigSettingsPresenter.OnApplyLinkConfigSettingsListener.class));
        new ClientDashboardPresenter(app, user.email, rec(ClientDashboardPresenter.OnGetClientDashboardListener.class));
        new CreateUserPresenter(app, "off-dallas", rec(CreateUserPresenter.OnCreateUserListener.class));
        new ProfileSettingsPresenter(app, rec(ProfileSettingsPresenter.OnGetProfileSettingsListener.class));
        // DateConfigPresenter takes no context and starts its fetch in its constructor, and its
        // failure passes the HTTP status text unchanged.
        new DateConfigPresenter(rec(DateConfigView.class));
        new JobPresenter(app, rec(JobView.class), 0).checkJobCount();
        search("nurse");

        // The generic text is for calls that hide the status; the status line is for date config,
        // job count and search.
        String wrong = " [" + app.getString(R.string.something_went_wrong) + "]", http = " [HTTP 500 Internal Server Error]";
        expect(false, "onFailedGetProfileData" + wrong, "onFailedGetUserMeta", "onFailedUpdateKeyWord" + wrong,
                "onFailedUpdateUser [Server error.]", "onFailedGetAppSettings" + wrong, "onFailedGetApplyLinkConfigSettings" + wrong,
                "onFailedGetClientDashboard" + wrong, "onFailedCreateUser [Something went wrong while creating the user profile]",
                "onFailedGetProfileSettings" + wrong, "onFailedGetDateConfig" + http,
                "showLoading", "removeLoading", "onFailure" + http, "onFailedSearchJob" + http);
        // the settings fall back to their defaults
        assertEquals("created_date", pref.getString("job_list_date_config"));
        // Compare the server-down test, which saves the opposite values first and finds only the
        // description flag changed.
        assertFalse(pref.getBoolean("is_show_application_status_menu"));
        assertTrue(pref.getBoolean("is_show_job_description"));
    }

    @Test
    public void aServerThatIsDownReachesTheCallers() {
        User user = signIn("u1001", "worker@ameri.example", "off-dallas");
        // Built for the same reason as in the 500 test, because updateUserApi is called again.
        Robolectric.buildActivity(MainActivity.class).get();
        // Values unlike the fallbacks checked in the 500 test are saved first, so the end can tell
        // which flags a failing call overwrites.
        pref.save("job_list_date_config", "modify_date");
        pref.save("is_show_application_status_menu", true);
        pref.save("is_show_job_description", false);
        // With the server stopped, no call gets any HTTP answer.
        server.stop();

        APIConnections.getProfileData(app, user.userID, rec(APIConnections.OnGetProfileDataListener.class));
        APIConnections.getUsersMeta(user, rec(APIConnections.OnGetUserMetaListener.class));
        APIConnections.updateUserKeywords(user, "nurse", "off-dallas", rec(APIConnections.UpdateUserKeyWordListener.class));
        APIConnections.updateUserApi(app, user, null, rec(APIConnections.OnUpdateUserListener.class));
        new AppSettingsPresenter(app, rec(AppSettingsPresenter.OnGetAppSettingsListener.class));
        new ApplyLinkConfigSettingsPresenter(app).callApplyLinkConfig(rec(ApplyLinkConfigSettingsPresenter.OnApplyLinkConfigSettingsListener.class));
        new ClientDashboardPresenter(app, user.email, rec(ClientDashboardPresenter.OnGetClientDashboardListener.class));
        new ProfileSettingsPresenter(app, rec(ProfileSettingsPresenter.OnGetProfileSettingsListener.class));
        new DateConfigPresenter(rec(DateConfigView.class));
        new SocialMediaPresenter(rec(SocialMediaView.class)).getSocialMediaLinks();
        new JobPresenter(app, rec(JobView.class), 0).checkJobCount();
        // getJobs adds a second showLoading, removeLoading and onFailure, after the three from
        // checkJobCount.
        new JobPresenter(app, rec(JobView.class), 0).getJobs(0, 3);
        search("nurse");

        // byName is true because the connection-failure messages are not fixed; the next two
        // assertions check the parts that are.
        expect(true, "onFailedGetProfileData", "onFailedGetUserMeta", "onFailedUpdateKeyWord", "onFailedUpdateUser",
                "onFailedGetAppSettings", "onFailedGetApplyLinkConfigSettings", "onFailedGetClientDashboard",
                "onFailedGetProfileSettings", "onFailedGetDateConfig",
                "onShowSocialMediaLoading", "onHideSocialMediaLoading", "onSocialMediaError",
                "showLoading", "removeLoading", "onFailure", "showLoading", "removeLoading", "onFailure", "onFailedSearchJob");
        // Here onFailedUpdateUser passes the generic text, while a 500 from the server gave
        // "Server error." for the same call.
        assertTrue(got.contains("onFailedUpdateUser [" + app.getString(R.string.something_went_wrong) + "]"));
        assertTrue(got.stream().anyMatch(g -> g.startsWith("onFailedGetProfileData [Getting Profile Data = ")));
        // only the job description flag is written
        assertEquals("modify_date", pref.getString("job_list_date_config"));
        assertTrue(pref.getBoolean("is_show_application_status_menu"));
        // Saved as false above, it now reads true, while the date config and status menu flag keep
        // the values saved before the calls.
        assertTrue(pref.getBoolean("is_show_job_description"));
    }
}
