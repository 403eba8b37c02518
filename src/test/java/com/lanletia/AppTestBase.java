package com.lanletia;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lanletia.helpers.PreferenceHelper;
import com.lanletia.models.Contact;
import com.lanletia.models.User;
import com.lanletia.network.APIConnections;
import com.lanletia.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.function.BooleanSupplier;

import okhttp3.Dispatcher;

/**
 * Shared by the tests: a fresh stub server for each test, pointed at by api.base, a wait that
 * idles the main looper while the app's background work runs, and the state the wizard leaves.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected StubServer server;

    @Before
    public void startServer() {
        server = StubServer.start();
        System.setProperty("api.base", server.baseUrl());
    }

    /** Lets the screens' last calls land before the server stops, so that none lands in the next test. */
    @After
    public void stopServer() {
        Dispatcher calls = AppController.getInstance().getMyHttpClient().dispatcher();
        int[] quiet = {0};
        waitFor(() -> (calls.runningCallsCount() == 0 && shadowOf(Looper.getMainLooper()).isIdle() ? ++quiet[0] : (quiet[0] = 0)) > 5);
        System.clearProperty("api.base");
        server.stop();
    }

    /** Idles the main looper until the condition holds (a view not there yet counts as false); fails after 20 s. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            try {
                if (condition.getAsBoolean()) return;
            } catch (RuntimeException e) {
                if (System.currentTimeMillis() > end) throw e;
            }
            if (System.currentTimeMillis() > end) throw new AssertionError("condition not met in 20 s");
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The seed user stored as the wizard stores it, with its office chosen and setup done. */
    protected static User signIn(String userId, String email, String officeId) {
        AppController app = AppController.getInstance();
        PreferenceHelper pref = PreferenceHelper.getInstance(app);
        User user = new User();
        user.setUserID(userId);
        user.setEmail(email);
        user.setFirstName("");
        user.setLastName("");
        user.setPhone("");
        app.getDBAccess().storeUser(user);
        pref.save("com.lanletia.helpers.USER_ID.ameri", userId);
        pref.save("ameri" + app.getString(R.string.prefs_key_first_launch), "false");
        pref.save("com.lanletia.helpers.FIREBASE_TOKEN.ameri", "test-token");
        if (officeId != null) {
            for (Contact c : APIConnections.getOfficeLocation().getContactList()) {
                if (c.getId().equals(officeId)) {
                    app.getDBAccess().storeContacts(c);
                    pref.save("selected_nearest_office", c.getId());
                    pref.save("state_office", c.getState());
                }
            }
        }
        return app.getDBAccess().getUser();
    }
}
