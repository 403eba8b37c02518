/*
 * Drives the office-choice screen under Robolectric along two routes: a fresh install going from
 * the splash through the wizard's skip, and a signed-in user opening it from the profile item in
 * the drawer. A content provider registered under the contacts authority records each inserted
 * row. The tests can then read back the text-number contact that the screen saves once contacts
 * permission is granted. The helpers open the screen and wait until its list shows three rows;
 * each test then clicks a row and checks stored contacts, preferences, the server's user record,
 * dialogs and toasts. The screen field is set by open, so open must run before any assertion that
 * uses it.
 */
package com.lanletia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.lanletia.fragments.NearestOfficeActivity;
import com.lanletia.helpers.PreferenceHelper;
import com.lanletia.models.Contact;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The office choice: first run from the wizard, and from the profile. */
public class NearestOfficeActivityTest extends AppTestBase {

    /** The phone's contacts as far as the screen reads and writes them. */
    public static class PhoneContacts extends ContentProvider {
        /**
         * Every inserted row in insertion order; query joins over these, and the number of phone
         * rows shows whether the screen added its contact twice.
         */
        final List<ContentValues> rows = new ArrayList<>();

        @Override public boolean onCreate() { return true; }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            rows.add(values);
            // The id is the list size after the add, so the first insert gets 1 and the second 2;
            // since rows are never removed, no id repeats.
            return ContentUris.withAppendedId(uri, rows.size());
        }

        /** Phone rows with the display name of their raw contact. */
        @Override
        public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            // Projection, selection, arguments and sort are all ignored, so every query returns
            // the same join.
            MatrixCursor c = new MatrixCursor(new String[]{Phone.DISPLAY_NAME, Phone.NUMBER});
            // For each phone row, scans all rows for a structured-name row with the same raw
            // contact id and emits one (name, number) row per match; a phone row with no name row
            // yields nothing, so a half-written contact is invisible here.
            for (ContentValues v : rows)
                if (Phone.CONTENT_ITEM_TYPE.equals(v.getAsString(ContactsContract.Data.MIMETYPE)))
                    for (ContentValues n : rows)
                        if (StructuredName.CONTENT_ITEM_TYPE.equals(n.getAsString(ContactsContract.Data.MIMETYPE))
                                && n.get(Phone.RAW_CONTACT_ID).equals(v.get(Phone.RAW_CONTACT_ID)))
                            c.addRow(new Object[]{n.getAsString(StructuredName.DISPLAY_NAME), v.getAsString(Phone.NUMBER)});
            // Column 0 is the display name and column 1 the number, which the first test reads by
            // index.
            return c;
        }

        /**
         * The remaining operations are not exercised: no type, and nothing deleted or updated.
         */
        @Override public String getType(Uri uri) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * Created afresh before each test, so rows start empty every time.
     */
    private PhoneContacts phone;
    /**
     * The screen opened last; later permission callbacks and finishing checks target this
     * instance.
     */
    private NearestOfficeActivity screen;

    @Before
    public void phoneContacts() {
        // Registering under the contacts authority routes the screen's contact inserts and the
        // test's queries to this provider.
        phone = Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
    }

    private static PreferenceHelper pref() {
        return PreferenceHelper.getInstance(RuntimeEnvironment.getApplication());
    }

    /** Opens the screen from this intent and waits for its office list. */
    private RecyclerView open(Intent intent) {
        // setup takes the activity through create, start and resume; the office list fills
        // afterwards, hence the wait.
        screen = Robolectric.buildActivity(NearestOfficeActivity.class, intent).setup().get();
        RecyclerView list = screen.findViewById(R.id.rv_location);
        // Expects three offices on the server; the tests then index rows 0, 1 and 2 as Dallas,
        // Columbus and Chicago.
        waitFor(() -> list.getAdapter() != null && list.getChildCount() == 3);
        return list;
    }

    /** Fresh install: the start, the wizard's skip, then the office choice it opens. */
    private RecyclerView firstRun() {
        // A fresh start leads to the wizard, whose intent the next line takes from the
        // started-activity queue.
        Robolectric.buildActivity(SplashActivity.class).setup();
        Intent wizard = WizardActivityTest.waitForNext();
        // With several offices on the server, the wizard's previous button opens the office
        // choice.
        Robolectric.buildActivity(WizardActivity.class, wizard).setup().get()
                .findViewById(R.id.activity_wizard_universal_previous).performClick();
        return open(WizardActivityTest.waitForNext());
    }

    /**
     * Reads a row by child index, which holds only while all three rows are laid out as children.
     */
    private static String name(RecyclerView list, int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.tv_office_name)).getText().toString();
    }

    private static boolean checked(RecyclerView list, int row) {
        return ((CheckBox) list.getChildAt(row).findViewById(R.id.cb_office)).isChecked();
    }

    private static AlertDialog dialogShown() {
        // Waits for a showing AlertDialog, then idles the main looper so its message and buttons
        // are ready to read and click.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String message(AlertDialog d) {
        return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void firstRunPickCreatesTheUserAsksAndSavesTheTextNumberOnce() {
        RecyclerView list = firstRun();
        assertEquals("Ameri Staffing Columbus", name(list, 1));
        // On the wizard route no office starts checked.
        assertFalse(checked(list, 0) || checked(list, 1) || checked(list, 2));

        list.getChildAt(1).performClick();
        AlertDialog nearest = dialogShown();

        assertTrue(checked(list, 1));
        List<String> stored = new ArrayList<>();
        // Both Dallas and Columbus end up stored, in that order, although only Columbus was
        // picked.
        for (Contact c : AppController.getInstance().getDBAccess().getDBContacts()) stored.add(c.getId());
        assertEquals(List.of("off-dallas", "off-columbus"), stored);
        assertEquals("off-columbus", pref().getString("selected_nearest_office"));
        assertEquals("OH", pref().getString("state_office"));
        assertEquals("columbus@ameri.example", pref().getString("selected_office_email"));
        String userId = AppController.getInstance().getDBAccess().getUser().userID;
        assertEquals("off-columbus", server.user(userId).get("location_id").getAsString());
        assertEquals("Do you want to see only the jobs in OH?", message(nearest));

        // Saying yes to showing only that state's jobs sets the nearest_office flag and leads to
        // the dialog asking to save the text number.
        nearest.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(pref().getBoolean("nearest_office"));
        AlertDialog ask = dialogShown();
        assertTrue(message(ask).contains("+12145550199"));
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(Manifest.permission.READ_CONTACTS, shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);
        String[] perms = {Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS};
        int[] granted = {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED};
        // Robolectric does not answer permission requests by itself, so the test grants both
        // permissions and calls the result callback with request code 2 directly.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(perms);
        screen.onRequestPermissionsResult(2, perms, granted);

        // Once the contact is saved, the screen starts Main and marks the first launch as done.
        assertEquals(MainActivity.class.getName(), WizardActivityTest.waitForNext().getComponent().getClassName());
        assertEquals("false", pref().getString("ameri_first_launch"));
        // Reads back through the provider's join, so the name and number come from one raw
        // contact.
        Cursor saved = phone.query(Phone.CONTENT_URI, null, null, null, null);
        assertTrue(saved.moveToFirst());
        assertEquals("Text from " + screen.getString(R.string.app_name), saved.getString(0));
        assertEquals("+12145550199", saved.getString(1));

        // Granted again on a later run: the contact is already there and is not added twice.
        open(new Intent(screen, NearestOfficeActivity.class).putExtra("is_from_main", true)).getChildAt(0).performClick();
        // No to the state filter, then yes to saving the number, which asks for permission again.
        dialogShown().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        dialogShown().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        screen.onRequestPermissionsResult(2, perms, granted);
        // Still one phone row: the screen found its contact and did not insert another.
        assertEquals(1, phone.query(Phone.CONTENT_URI, null, null, null, null).getCount());
    }

    @Test
    public void firstRunBackBeforeAPickShowsTheAlertAndStays() {
        firstRun();
        // Back before any pick must not leave the screen on the first-run route.
        screen.onBackPressed();

        assertEquals("Please select atleast one", message(dialogShown()));
        assertFalse(screen.isFinishing());
    }

    @Test
    public void firstRunPickWhileOfflineShowsTheMessageAndCloses() {
        RecyclerView list = firstRun();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the screen treats the device as offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        // The user count before the click, to show that no user is created offline.
        int users = server.state().getAsJsonArray("users").size();

        list.getChildAt(2).performClick();

        assertEquals("Please check internet connection then try again.", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
        assertEquals(users, server.state().getAsJsonArray("users").size());
    }

    /** Signed in at Dallas: Main, Profile in the drawer, then the office button. */
    private RecyclerView fromProfile() {
        // Arguments are the user id, email and office id of the stored user.
        signIn("u1001", "worker@ameri.example", "off-dallas");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        com.google.android.material.navigation.NavigationView nav = main.findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(R.id.nav_profile, 0);
        // Waits for the office button and for no dialog to be showing, so the click is not made
        // while a dialog is still up.
        waitFor(() -> main.findViewById(R.id.btn_office) != null && main.findViewById(R.id.btn_office).isShown()
                && (ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing()));
        // Drops activities started earlier so that waitForNext returns the office screen's intent.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        main.findViewById(R.id.btn_office).performClick();
        Intent intent = WizardActivityTest.waitForNext();
        // The profile route sends no is_from_main extra, unlike the wizard route.
        assertFalse(intent.hasExtra("is_from_main"));
        RecyclerView list = open(intent);
        // The user's current office, Dallas, is checked on arrival.
        assertTrue(checked(list, 0));
        return list;
    }

    @Test
    public void profilePickUpdatesTheMemberAndReturnsOk() {
        RecyclerView list = fromProfile();

        list.getChildAt(2).performClick();
        waitFor(() -> screen.isFinishing());

        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        JsonObject member = server.user("u1001");
        // The server's user record takes the new office id and its coordinates.
        assertEquals("off-chicago", member.get("location_id").getAsString());
        assertEquals("41.8781", member.get("latitude").getAsString());
        assertEquals("-87.6298", member.get("longitude").getAsString());
        assertEquals("off-chicago", pref().getString("selected_nearest_office"));
    }

    @Test
    public void profilePickRefusedByTheServerShowsTheMessageAndStays() {
        RecyclerView list = fromProfile();
        // Removes the first user from the server's state, under the server's lock, so the update
        // the pick sends is refused.
        synchronized (server) {
            server.state().getAsJsonArray("users").remove(server.state().getAsJsonArray("users").get(0));
        }

        list.getChildAt(2).performClick();
        waitFor(() -> "Something went wrong try again".equals(ShadowToast.getTextOfLatestToast()));

        assertFalse(screen.isFinishing());
    }
}
