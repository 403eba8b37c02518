/*
 * Walks the onboarding wizard reached from a fresh splash start: first paging through its three
 * pages, then the Done and skip paths, which look up offices on the server and create a user.
 * keepOffices trims the server's office list before the wizard opens. This lets each test set
 * whether the lookup finds several offices, one corporate office, one other office or none.
 * Results are read from stored contacts, preferences, the newest server user and the next started
 * activity. waitForNext is shared with the other screen tests for taking the next started intent.
 */
package com.lanletia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lanletia.fragments.NearestOfficeActivity;
import com.lanletia.helpers.PreferenceHelper;
import com.lanletia.models.Contact;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** The onboarding wizard from the app's start: its pages, then the office lookup and user creation. */
public class WizardActivityTest extends AppTestBase {

    /**
     * Set by startWizard; text reads its views.
     */
    private WizardActivity wizard;

    /** Runs SplashActivity as a fresh install does and opens the wizard it leads to. */
    private WizardActivity startWizard() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        Intent next = waitForNext();
        // Fails at once if the splash leads elsewhere, as it does when a user is already stored.
        assertEquals(WizardActivity.class.getName(), next.getComponent().getClassName());
        wizard = Robolectric.buildActivity(WizardActivity.class, next).setup().get();
        return wizard;
    }

    /**
     * Each call removes the intent it returns from the queue, so successive calls yield successive
     * starts.
     */
    static Intent waitForNext() {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }

    private String text(int id) {
        return ((TextView) wizard.findViewById(id)).getText().toString();
    }

    private void keepOffices(String... ids) {
        JsonArray offices = server.state().getAsJsonArray("offices");
        // Iterates over a deep copy because removing from the live array while iterating it would
        // break the loop; with no ids given, every office is removed.
        for (JsonElement o : offices.deepCopy())
            if (!java.util.Arrays.asList(ids).contains(o.getAsJsonObject().get("id").getAsString()))
                offices.remove(o);
    }

    private JsonObject newestServerUser() {
        JsonArray users = server.state().getAsJsonArray("users");
        // The last user in the server's list, taken to be the one just created.
        return users.get(users.size() - 1).getAsJsonObject();
    }

    private static PreferenceHelper pref() {
        return PreferenceHelper.getInstance(RuntimeEnvironment.getApplication());
    }

    @Test
    public void nextPagesForwardWithTheDotsAndReadsDoneOnTheLastPage() {
        startWizard();
        ViewPager pager = wizard.findViewById(R.id.activity_wizard_universal_pager);
        assertEquals("Find jobs", text(R.id.tv_wizard_title));
        // One filled dot per current page, followed by hollow ones.
        assertEquals("●  ○  ○  ", text(R.id.activity_wizard_universal_possition));
        assertEquals("Next", text(R.id.activity_wizard_universal_next));

        wizard.findViewById(R.id.activity_wizard_universal_next).performClick();
        assertEquals(1, pager.getCurrentItem());
        assertEquals("○  ●  ○  ", text(R.id.activity_wizard_universal_possition));
        assertEquals("Next", text(R.id.activity_wizard_universal_next));

        wizard.findViewById(R.id.activity_wizard_universal_next).performClick();
        // Idles the looper so the last page has settled before its views are read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(2, pager.getCurrentItem());
        assertEquals("○  ○  ●  ", text(R.id.activity_wizard_universal_possition));
        assertEquals("Done", text(R.id.activity_wizard_universal_next));
        List<String> titles = new java.util.ArrayList<>();
        // Gathers titles from whatever pages the pager holds as children and checks by content,
        // not by position.
        for (int i = 0; i < pager.getChildCount(); i++)
            titles.add(((TextView) pager.getChildAt(i).findViewById(R.id.tv_wizard_title)).getText().toString());
        assertTrue(titles.contains("Track your time"));
    }

    @Test
    public void doneWithSeveralOfficesOpensTheOfficeChoice() {
        startWizard();
        // Two clicks page forward and the third presses Done.
        for (int i = 0; i < 3; i++) wizard.findViewById(R.id.activity_wizard_universal_next).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        // A progress dialog shows while the offices are looked up.
        assertTrue(progress instanceof ProgressDialog && progress.isShowing());

        Intent next = waitForNext();

        assertEquals(NearestOfficeActivity.class.getName(), next.getComponent().getClassName());
        // On this route the office screen is sent is_from_main as true.
        assertTrue(next.getBooleanExtra("is_from_main", false));
        assertFalse(progress.isShowing());
        assertTrue(wizard.isFinishing());
        // The first-launch flag is not yet written here; the office screen writes it after a pick.
        assertNull(pref().getString("ameri_first_launch"));
    }

    @Test
    public void skipWithOneCorporateOfficeCreatesTheUserThereAndOpensMain() {
        // Only the corporate Dallas office remains, so no choice is offered.
        keepOffices("off-dallas");
        startWizard();
        wizard.findViewById(R.id.activity_wizard_universal_previous).performClick();

        Intent next = waitForNext();

        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        List<Contact> stored = AppController.getInstance().getDBAccess().getDBContacts();
        assertEquals(1, stored.size());
        assertEquals("off-dallas", stored.get(0).getId());
        assertEquals("off-dallas", pref().getString("selected_nearest_office"));
        assertEquals("TX", pref().getString("state_office"));
        assertEquals("(214) 555-0100", pref().getString("selected_office_phone"));
        assertEquals("dallas@ameri.example", pref().getString("selected_office_email"));
        assertEquals("https://ameri.example/dallas", pref().getString("SELECTED_OFFICE_WEBSITE_URL"));
        JsonObject created = newestServerUser();
        assertEquals("off-dallas", created.get("location_id").getAsString());
        assertEquals(created.get("user_id").getAsString(), AppController.getInstance().getDBAccess().getUser().userID);
        assertEquals("false", pref().getString("ameri_first_launch"));
    }

    /** Skips the wizard with only these offices on the server; gives the user the server created. */
    private JsonObject skipWithOffices(String... ids) {
        keepOffices(ids);
        startWizard();
        wizard.findViewById(R.id.activity_wizard_universal_previous).performClick();
        assertEquals(MainActivity.class.getName(), waitForNext().getComponent().getClassName());
        // No office is stored when the single office is not corporate or when there is none.
        assertTrue(AppController.getInstance().getDBAccess().getDBContacts().isEmpty());
        assertNull(pref().getString("selected_nearest_office"));
        assertEquals("false", pref().getString("ameri_first_launch"));
        return newestServerUser();
    }

    @Test
    public void oneOfficeNotCorporateCreatesTheUserWithoutOffice() {
        JsonObject created = skipWithOffices("off-columbus");
        // The user is created with an empty location id.
        assertEquals("", created.get("location_id").getAsString());
        // The website is still saved from the single office.
        assertEquals("https://ameri.example/columbus", pref().getString("SELECTED_OFFICE_WEBSITE_URL"));
    }

    @Test
    public void noOfficeCreatesTheUserWithoutOffice() {
        int users = server.state().getAsJsonArray("users").size();
        JsonObject created = skipWithOffices();
        // Exactly one user is added to the server.
        assertEquals(users + 1, server.state().getAsJsonArray("users").size());
        assertEquals("", created.get("location_id").getAsString());
        assertEquals(created.get("user_id").getAsString(), AppController.getInstance().getDBAccess().getUser().userID);
    }

    @Test
    public void failedUserCreationShowsTheErrorWhoseOkWipesPrefsAndUser() {
        startWizard();
        // Stops the server after the wizard has opened, so only the user creation fails.
        server.stop();
        wizard.findViewById(R.id.activity_wizard_universal_previous).performClick();

        waitFor(() -> ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog);
        androidx.appcompat.app.AlertDialog error = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(error.isShowing());
        // OK on the error finishes the wizard and clears the saved settings and the local user.
        error.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();

        assertTrue(wizard.isFinishing());
        assertNull(pref().getString("twilio_number"));
        assertNull(pref().getString("user_already_created"));
        assertTrue(AppController.getInstance().getDBAccess().isUserEmpty());
    }
}
