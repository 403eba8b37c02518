/*
 * Robolectric tests for SettingsActivity, which MainActivity's drawer starts for a result.
 * openSettings takes the recorded intent, pauses and stops MainActivity as if it were in the
 * background, builds SettingsActivity and waits for the profile to load. back taps the back icon,
 * resumes MainActivity and returns the result code that Settings set. The first test checks that
 * RESULT_OK comes only after a checkbox or office change. The second checks that an email change
 * clears MainActivity's client dashboard and brings back the job list.
 */
package com.lanletia.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.lanletia.AppTestBase;
import com.lanletia.MainActivity;
import com.lanletia.R;
import com.lanletia.models.ClientDashboard;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The drawer's Settings (SettingsActivity, started for a result by MainActivity). */
public class SettingsActivityTest extends AppTestBase {

    /**
     * The controller is kept so the test can drive MainActivity's lifecycle around each visit to
     * Settings.
     */
    private ActivityController<MainActivity> mainController;
    private MainActivity main;

    private void openMain(Intent intent) {
        mainController = Robolectric.buildActivity(MainActivity.class, intent).setup();
        main = mainController.get();
        RecyclerView jobs = main.findViewById(R.id.rv_jobs);
        // Waiting for the 25 seed jobs lets MainActivity's first load finish before the drawer is
        // used.
        waitFor(() -> jobs.getAdapter().getItemCount() == 25);
    }

    private void tapDrawer(int id) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(id, 0);
    }

    /** Taps Settings; MainActivity goes to the background while SettingsActivity shows. */
    private SettingsActivity openSettings() {
        tapDrawer(R.id.nav_settings);
        // getNextStartedActivityForResult consumes the recorded start, so each call to
        // openSettings gets the intent from its own tap.
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        mainController.pause().stop();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        // A visible office button and a filled-in name show that Settings has bound the user's
        // data. Clicking earlier could reach a screen that is not yet filled.
        waitFor(() -> settings.findViewById(R.id.btn_office).getVisibility() == View.VISIBLE
                && !((TextView) settings.findViewById(R.id.tv_user_full_name)).getText().toString().isEmpty());
        return settings;
    }

    private int back(SettingsActivity settings) {
        settings.findViewById(R.id.iv_back).performClick();
        // MainActivity is resumed the way it would be on returning from Settings. The result code
        // is read from the Settings shadow.
        mainController.start().resume();
        return shadowOf(settings).getResultCode();
    }

    @Test
    public void backGivesOkOnlyWhenTheCheckboxOrTheOfficeChanged() {
        signIn("u1001", "worker@ameri.example", "off-dallas");
        openMain(null);

        // Leaving Settings without any change gives RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, back(openSettings()));

        SettingsActivity checkbox = openSettings();
        checkbox.findViewById(R.id.cb_profile).performClick();
        assertEquals(Activity.RESULT_OK, back(checkbox));

        SettingsActivity office = openSettings();
        office.findViewById(R.id.btn_office).performClick();
        Intent pick = shadowOf(office).getNextStartedActivityForResult().intent;
        assertEquals(NearestOfficeActivity.class.getName(), pick.getComponent().getClassName());
        // The office picker reports RESULT_OK with no data, which is enough to count as an office
        // change.
        shadowOf(office).receiveResult(pick, Activity.RESULT_OK, null);
        assertEquals(Activity.RESULT_OK, back(office));
    }

    @Test
    public void anEmailChangeDropsTheClientDashboardAndShowsTheJobList() {
        signIn("u1004", "client@ameri.example", "off-dallas");
        ClientDashboard dashboard = new ClientDashboard();
        dashboard.setCompanyName("Northwind Logistics");
        openMain(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("client_dashboard", dashboard));
        tapDrawer(R.id.nav_profile);
        // Profile must be showing first, so the test can later see it replaced by the job list.
        waitFor(() -> main.findViewById(R.id.btn_office) != null && main.findViewById(R.id.btn_office).getVisibility() == View.VISIBLE);

        SettingsActivity settings = openSettings();
        settings.findViewById(R.id.iv_profile_edit_btn).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_email)).setText("carla@ameri.example");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The toast is the sign that the email update has finished.
        waitFor(() -> main.getString(R.string.changes_saved_successfully).equals(ShadowToast.getTextOfLatestToast()));

        // The saved email change has cleared MainActivity's client dashboard even before Settings
        // closes.
        assertNull(main.clientDashboard);
        assertEquals("carla@ameri.example", server.user("u1004").get("email").getAsString());
        back(settings);
        // Idling runs the fragment change that is posted when MainActivity comes back.
        shadowOf(main.getMainLooper()).idle();
        assertEquals(MainJobListSearchOnly.class,
                main.getSupportFragmentManager().findFragmentById(R.id.main_container).getClass());
        // With the dashboard gone, the drawer header hides the company line.
        assertEquals(View.GONE, main.findViewById(R.id.tv_nav_company).getVisibility());
    }
}
