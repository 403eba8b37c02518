/*
 * Starts three presenters the way a caller would, with each listener adding one line to a shared
 * list. Constructing a presenter with the app instance and a listener is enough to start its
 * request. The first test starts them one at a time and waits for the list to grow before starting
 * the next, so each entry can be checked by its index against the test server's replies and its
 * log. The second test stops the server first and checks that each presenter reports a failure.
 */
package com.lanletia.presenter;

import static org.junit.Assert.assertEquals;

import com.google.gson.JsonObject;
import com.lanletia.AppController;
import com.lanletia.AppTestBase;
import com.lanletia.helpers.RetrofitRequest;
import com.lanletia.models.JobSubmission;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** The presenters no screen starts yet, as a caller would start them, with what their listeners get. */
public class UncalledPresentersTest extends AppTestBase {

    /**
     * Filled only by the listener callbacks, one entry per callback. The tests read its size to
     * know that a reply has arrived and read its contents to know which callback ran.
     */
    private final List<String> got = new ArrayList<>();

    /**
     * Nothing is done with the presenter after construction, because building it already sends the
     * request and the result comes back only through the listener.
     */
    private void careerIcon() {
        new CareerResourceIconPresenter(AppController.getInstance(),
                new CareerResourceIconPresenter.OnGetCareerResourceIconListener() {
                    @Override
                    public void onSuccessGetCareerResourceIcon(String iconUrl) {
                        got.add("icon " + iconUrl);
                    }

                    @Override
                    public void onFailedGetCareerResourceIcon() {
                        got.add("icon failed");
                    }
                });
    }

    /**
     * The email argument selects the embed link that comes back: an empty email gives the link
     * with a token, and a real email gives a link ending in that email.
     */
    private void jobSubmission(String email) {
        new JobSubmissionPresenter(AppController.getInstance(), email, new JobSubmissionPresenter.OnJobSubmissionListener() {
            @Override
            public void onSuccessGetJobSubmission(JobSubmission jobSubmission, String urlEmbed) {
                got.add("embed " + urlEmbed);
            }

            @Override
            public void onFailedGetJobSubmission(String errorMessage) {
                got.add("embed failed");
            }
        });
    }

    /**
     * The key is sent with the analytic call and appears as the key field of the server's logged
     * entry.
     */
    private void refer(String key) {
        new ReferAFriendAnalyticsPresenter(AppController.getInstance(), key,
                new ReferAFriendAnalyticsPresenter.OnReferAFriendAnalyticListener() {
                    @Override
                    public void onSuccessCallReferAFriendAnalytic() {
                        got.add("refer ok");
                    }

                    @Override
                    public void onFailedCallReferAFriendAnalytic(String errorMessage) {
                        got.add("refer failed");
                    }
                });
    }

    @Test
    public void careerIconJobSubmissionAndReferAFriendLog() {
        careerIcon();
        // Waiting here, before the next presenter starts, fixes the order of the entries, so index
        // 0 is always the icon and so on down the list.
        waitFor(() -> got.size() == 1);
        // The empty email is used first so that the token link lands at index 1 and the email link
        // at index 2.
        jobSubmission("");
        waitFor(() -> got.size() == 2);
        jobSubmission("worker@ameri.example");
        waitFor(() -> got.size() == 3);
        refer("share_link");
        waitFor(() -> got.size() == 4);

        assertEquals("icon https://ameri.example/icons/career.png", got.get(0));
        assertEquals("embed https://jobs-api.example/job-submissions/ameri/?token=sub-7f3a", got.get(1));
        assertEquals("embed https://jobs-api.example/job-submissions/ameri/worker@ameri.example", got.get(2));
        assertEquals("refer ok", got.get(3));
        // The refer call is the only one this test expects to be logged, so it is read as the
        // first log entry.
        JsonObject log = server.logs().get(0).getAsJsonObject();
        assertEquals("refer", log.get("kind").getAsString());
        assertEquals("ameri", log.get("company_id").getAsString());
        assertEquals("share_link", log.get("key").getAsString());
        // the job submissions' host served their calls alone
        assertEquals("api.example", RetrofitRequest.getInstance(AppController.getInstance()).getApi()
                .getAppSettings("ameri").request().url().host());
    }

    @Test
    public void eachReportsAFailureWhenTheServerIsDown() {
        // With the server stopped, every request fails, so each presenter must take its failure
        // path.
        server.stop();

        // All three are started without waiting in between, so their failures can arrive in any
        // order.
        careerIcon();
        jobSubmission("");
        refer("share_link");

        waitFor(() -> got.size() == 3);
        // Sorting by natural string order removes that arrival order, so the expected list reads
        // alphabetically: embed, icon, refer.
        got.sort(null);
        assertEquals("[embed failed, icon failed, refer failed]", got.toString());
    }
}
