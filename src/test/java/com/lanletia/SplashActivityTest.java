/*
 * Starts SplashActivity under Robolectric and checks which screen it opens and what it saved. A
 * fresh install leads to the wizard and keeps the server's settings in preferences. A stored user
 * leads to Main, with or without a client dashboard extra, and still gets there with the server
 * stopped and no network. Each test waits for the next started activity, since the splash does its
 * work asynchronously.
 */
package com.lanletia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.lanletia.helpers.PreferenceHelper;
import com.lanletia.models.ClientDashboard;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** App start: SplashActivity's chain against the stub server, and where it leads. */
public class SplashActivityTest extends AppTestBase {

    /**
     * getNextStartedActivity removes the intent it returns, so the lambda stores it in the
     * one-slot array as soon as one appears.
     */
    private Intent startApp() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }

    @Test
    public void freshInstallSavesTheServerSettingsAndOpensTheWizard() {
        Intent next = startApp();

        assertEquals(WizardActivity.class.getName(), next.getComponent().getClassName());
        PreferenceHelper pref = PreferenceHelper.getInstance(RuntimeEnvironment.getApplication());
        assertNotNull(pref.getString("com.lanletia.helpers.FIREBASE_TOKEN.ameri"));
        // The text number stored is the one in the server's company settings.
        assertEquals(server.state().getAsJsonObject("company").get("twilio_sms_number").getAsString(),
                pref.getString("twilio_number"));
        assertNotNull(pref.getString("refer_now_intro_text"));
        assertNotNull(pref.getString("refer_us_menu"));
        assertEquals(server.state().getAsJsonObject("company").getAsJsonObject("app_settings")
                .get("date_config").getAsString(), pref.getString("job_list_date_config"));
        assertTrue(pref.contains("is_show_application_status_menu"));
        assertTrue(pref.contains("is_show_job_description"));
    }

    @Test
    public void storedUserOpensMainWithTheClientDashboardOfItsEmail() {
        // A client account, whose dashboard the splash fetches by its email.
        signIn("u1004", "client@ameri.example", null);

        Intent next = startApp();

        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        ClientDashboard dashboard = (ClientDashboard) next.getSerializableExtra("client_dashboard");
        // The dashboard carries the company name the server holds for this client.
        assertEquals("Northwind Logistics", dashboard.getCompanyName());
    }

    @Test
    public void storedUserWithoutDashboardOpensMainWithout() {
        signIn("u1001", "worker@ameri.example", null);
        // The dashboard can be missing with the start still succeeding.
        server.refuse("/api/config-settings/messages/ameri", 500); // a failed step does not stop the start

        Intent next = startApp();

        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertNull(next.getSerializableExtra("client_dashboard"));
    }

    @Test
    public void offlineStartStillReachesTheNextScreen() {
        signIn("u1001", "worker@ameri.example", null);
        // The server is stopped and there is no network, so no request can succeed.
        server.stop();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);

        Intent next = startApp();

        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // Here the extra is absent altogether, not merely null.
        assertFalse(next.hasExtra("client_dashboard"));
    }
}
