/*
 * Robolectric tests for the Profile screen (SettingsFragment inside MainActivity), run against the
 * stub server. openMain signs a user in at the Dallas office, can store a local name, starts
 * MainActivity and waits for the job list or a toast. tapProfile then opens Profile from the
 * drawer and waits for the bound data. Several tests change server state or connectivity between
 * these two steps, so Profile reads the changed data. The tests cover shown answers, offline
 * placeholders, the edit dialog's round trip to server, local database and drawer header,
 * recreating an unknown user, a server validation message, resending verification, the office
 * checkbox and picker, the company flag that hides the checkbox, and resizing a camera photo.
 */
package com.lanletia.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonObject;
import com.lanletia.AppController;
import com.lanletia.AppTestBase;
import com.lanletia.MainActivity;
import com.lanletia.R;
import com.lanletia.helpers.PreferenceHelper;
import com.lanletia.models.User;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/** The drawer's Profile (SettingsFragment inside MainActivity) on the stub server's seed data. */
public class SettingsFragmentTest extends AppTestBase {

    private MainActivity main;

    /** Signs in (with a stored name unless null), lets the job list load, then taps Profile. */
    private void openMain(String userId, String email, String firstName) {
        signIn(userId, email, "off-dallas");
        // A stored first name, with a fixed last name, gives Profile a full name. Passing null
        // stores none, which the offline test relies on to see the name placeholder.
        if (firstName != null) AppController.getInstance().getDBAccess().updateUser(userId, firstName, "Walker", email, "");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView jobs = main.findViewById(R.id.rv_jobs);
        // A toast also ends the wait, so openMain does not hang when the first load fails.
        waitFor(() -> jobs.getAdapter().getItemCount() == 25 || ShadowToast.getLatestToast() != null);
    }

    private void tapProfile() {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_profile, 0);
        // The null check covers the moment before the fragment's view is attached. A filled name
        // and a visible office button mean the data is bound.
        waitFor(() -> main.findViewById(R.id.tv_user_full_name) != null && !text(R.id.tv_user_full_name).isEmpty()
                && main.findViewById(R.id.btn_office).getVisibility() == View.VISIBLE);
    }

    private void openProfile(String userId, String email, String firstName) {
        openMain(userId, email, firstName);
        tapProfile();
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private RecyclerView list() {
        RecyclerView rv = main.findViewById(R.id.rv_other_data);
        // Measuring and laying the list out at 1000x2000 by hand makes it create its row holders.
        // findViewHolderForAdapterPosition can then return them.
        rv.measure(0, 0);
        rv.layout(0, 0, 1000, 2000);
        return rv;
    }

    private String answer(int position) {
        View row = list().findViewHolderForAdapterPosition(position).itemView;
        return ((TextView) row.findViewById(R.id.tv_answer)).getText().toString();
    }

    private AlertDialog openEditDialog() {
        main.findViewById(R.id.iv_profile_edit_btn).performClick();
        // The wait requires a showing AlertDialog, so another dialog that happens to be the latest
        // is not returned.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void type(AlertDialog dialog, int id, String value) {
        ((EditText) dialog.findViewById(id)).setText(value);
    }

    private String dialogMessage() {
        // android.R.id.message is the TextView that holds an AlertDialog's message.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void openShowsTheUserTheAnswersInFieldOrderAndTheVerifiedState() {
        openMain("u1001", "worker@ameri.example", "Wendy");
        // The first seed user's users_meta is edited after the first load but before Profile
        // opens, so Profile fetches the changed answers. The unknown slug has no field and must
        // not show.
        JsonObject meta = server.state().getAsJsonArray("users").get(0).getAsJsonObject().getAsJsonObject("users_meta");
        meta.addProperty("certifications", "CPR");
        meta.addProperty("unknown_slug", "dropped");
        tapProfile();

        assertEquals("Wendy Walker", text(R.id.tv_user_full_name));
        assertEquals("worker@ameri.example", text(R.id.tv_user_email));
        assertEquals(main.getString(R.string.enter_phone), text(R.id.tv_user_phone));
        // Fields: shift, experience, available_from, certifications; answers without a field are left out.
        assertEquals(3, list().getAdapter().getItemCount());
        assertEquals("Day", answer(0));
        assertEquals("1-3 years", answer(1));
        assertEquals("CPR", answer(2));
        TextView resend = main.findViewById(R.id.tv_resend_email);
        assertEquals(View.VISIBLE, resend.getVisibility());
        assertEquals(main.getString(R.string.verified), resend.getText().toString());
        // For a verified user, the resend link shows the verified label and cannot be tapped.
        assertFalse(resend.isEnabled());
    }

    @Test
    public void offlineOpenShowsTheNoInternetMessageAndThePlaceholders() {
        openMain("u1001", "worker@ameri.example", null);
        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The network is removed only after the job list has loaded, so only Profile's fetch sees
        // no connection.
        shadowOf(cm).setActiveNetworkInfo(null);
        tapProfile();

        waitFor(() -> main.getString(R.string.no_internet_connection).equals(ShadowToast.getTextOfLatestToast()));
        // With no stored name and nothing fetched, the name and phone show placeholders. The email
        // still comes from the sign-in.
        assertEquals(main.getString(R.string.enter_name), text(R.id.tv_user_full_name));
        assertEquals(main.getString(R.string.enter_phone), text(R.id.tv_user_phone));
        assertEquals("worker@ameri.example", text(R.id.tv_user_email));
    }

    @Test
    public void editSendsTheAnswersAndTheScreenStoredUserListAndHeaderFollow() {
        openProfile("u1001", "worker@ameri.example", "Wendy");
        AlertDialog dialog = openEditDialog();

        assertEquals("Wendy Walker", ((EditText) dialog.findViewById(R.id.et_name)).getText().toString());
        assertEquals("worker@ameri.example", ((EditText) dialog.findViewById(R.id.et_email)).getText().toString());
        LinearLayout fields = dialog.findViewById(R.id.ll_fields);
        // The dialog has one row per field, in field order. The shift spinner is preset to the
        // stored answer, and child 3 is the certifications text field.
        assertEquals(4, fields.getChildCount());
        assertEquals("Day", ((Spinner) fields.getChildAt(0).findViewById(R.id.sp_field_answer)).getSelectedItem());
        ((EditText) fields.getChildAt(3).findViewById(R.id.et_field_answer)).setText("Forklift");
        type(dialog, R.id.et_name, "Wendy Moss");
        type(dialog, R.id.et_email, "wendy@ameri.example");
        type(dialog, R.id.et_phone, "(214) 555-0199");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The screen updates only after the server replies, so the test waits on the new email
        // text.
        waitFor(() -> text(R.id.tv_user_email).equals("wendy@ameri.example"));

        JsonObject u = server.user("u1001");
        assertEquals("Moss", u.get("last_name").getAsString());
        assertEquals("(214) 555-0199", u.get("phone").getAsString());
        assertEquals("Forklift", u.getAsJsonObject("users_meta").get("certifications").getAsString());
        assertEquals("Day", u.getAsJsonObject("users_meta").get("shift").getAsString());
        // Changing the email clears the server's verified flag, which is why the resend link
        // becomes enabled below.
        assertFalse(u.get("verified").getAsBoolean());
        // The locally stored user is updated along with the server.
        User stored = AppController.getInstance().getDBAccess().getUser();
        assertEquals("wendy@ameri.example", stored.email);
        assertEquals("Moss", stored.lastName);
        assertEquals("Wendy Moss", text(R.id.tv_user_full_name));
        // tv_nav_name is in the drawer header, which follows the edit as well.
        assertEquals("Wendy Moss", text(R.id.tv_nav_name));
        assertEquals(4, list().getAdapter().getItemCount());
        assertEquals("Forklift", answer(3));
        TextView resend = main.findViewById(R.id.tv_resend_email);
        assertTrue(resend.isEnabled());
        assertEquals(main.getString(R.string.resend_verification_email), resend.getText().toString());
    }

    @Test
    public void anUnknownUserIsCreatedAgainAndTheUpdateSentAgain() {
        // u2000 is not a seed user. The test expects the app to create the user again and then
        // send the update again.
        openProfile("u2000", "gone@ameri.example", "Gina");
        AlertDialog dialog = openEditDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Both must happen: the stored user id changes from u2000, and the edit dialog closes.
        waitFor(() -> !"u2000".equals(AppController.getInstance().getDBAccess().getUser().userID)
                && ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing());

        String id = AppController.getInstance().getDBAccess().getUser().userID;
        // The new id is also stored in preferences under this key.
        assertEquals(id, PreferenceHelper.getInstance(main).getString("com.lanletia.helpers.USER_ID.ameri"));
        JsonObject u = server.user(id);
        assertEquals("Gina", u.get("first_name").getAsString());
        assertEquals("gone@ameri.example", u.get("email").getAsString());
        // The recreated user carries the office from the sign-in.
        assertEquals("off-dallas", u.get("location_id").getAsString());
    }

    @Test
    public void aFailedUpdateShowsTheServersMessage() {
        openProfile("u1001", "worker@ameri.example", "Wendy");
        AlertDialog dialog = openEditDialog();
        // An address without @ is rejected by the server, and the toast must show the server's own
        // message word for word.
        type(dialog, R.id.et_email, "wendy.example");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        waitFor(() -> "The email must be a valid email address.".equals(ShadowToast.getTextOfLatestToast()));
        // On failure, neither the screen nor the server record changes.
        assertEquals("worker@ameri.example", text(R.id.tv_user_email));
        assertEquals("worker@ameri.example", server.user("u1001").get("email").getAsString());
    }

    @Test
    public void resendAsksTheServerAndShowsVerifiedOnceTheLinkWasOpened() {
        openProfile("u1003", "new@ameri.example", "Nina");
        TextView resend = main.findViewById(R.id.tv_resend_email);
        assertTrue(resend.isEnabled());

        resend.performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        assertEquals(main.getString(R.string.please_check_your_email_for_our_message), dialogMessage());
        // Marks the email as verified on the stub server, as if the link had been opened.
        assertTrue(server.verifyEmail("new@ameri.example"));

        // The second tap finds the address verified, so the link switches to the verified,
        // disabled state.
        resend.performClick();
        waitFor(() -> !resend.isEnabled());
        assertEquals(main.getString(R.string.verified), resend.getText().toString());
    }

    @Test
    public void theOfficeRowTheStateCheckboxAndTheOfficeButton() {
        openProfile("u1001", "worker@ameri.example", "Wendy");
        TextView cb = main.findViewById(R.id.cb_profile);
        assertEquals(View.VISIBLE, main.findViewById(R.id.rl_local).getVisibility());
        assertEquals(View.VISIBLE, cb.getVisibility());
        // The checkbox label names the state of the signed-in office, TX for Dallas.
        assertEquals(main.getString(R.string.show_job_state, "TX"), cb.getText().toString());

        cb.performClick();
        // Ticking the checkbox saves the nearest_office preference at once.
        assertTrue(PreferenceHelper.getInstance(main).getBoolean("nearest_office"));
        main.findViewById(R.id.btn_office).performClick();
        Intent next = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(NearestOfficeActivity.class.getName(), next.getComponent().getClassName());

        // Chicago picked: back on the Profile the label names its state
        NearestOfficeActivity picker = Robolectric.buildActivity(NearestOfficeActivity.class, next).setup().get();
        RecyclerView offices = picker.findViewById(R.id.rv_location);
        // The picker lists three offices; the third row is tapped.
        waitFor(() -> offices.getChildCount() == 3);
        offices.getChildAt(2).performClick();
        waitFor(picker::isFinishing);
        // The picker's result code is passed back to MainActivity by hand, because Robolectric
        // does not pass it between the two activities.
        shadowOf(main).receiveResult(next, shadowOf(picker).getResultCode(), null);
        assertEquals(main.getString(R.string.show_job_state, "IL"), cb.getText().toString());
    }

    @Test
    public void withNearestJobsOffTheCheckboxIsHiddenAndCleared() {
        // The preference is set to true beforehand, so the test can see the fragment clear it when
        // the company turns nearest jobs off.
        PreferenceHelper.getInstance(AppController.getInstance()).save("nearest_office", true);
        server.state().getAsJsonObject("company").addProperty("show_nearest_jobs", false);
        openProfile("u1001", "worker@ameri.example", "Wendy");

        assertEquals(View.GONE, main.findViewById(R.id.cb_profile).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.rl_filter).getVisibility());
        assertFalse(PreferenceHelper.getInstance(main).getBoolean("nearest_office"));
    }

    @Test
    public void aPhotoTakenWithTheCameraIsResizedStoredAndShownInTheHeader() throws Exception {
        openProfile("u1001", "worker@ameri.example", "Wendy");
        main.findViewById(R.id.iv_profile_photo).performClick();
        ShadowActivity activity = shadowOf(main);
        // Tapping the photo first asks for the camera permission. The test grants it and replays
        // the answer through onRequestPermissionsResult.
        ShadowActivity.PermissionsRequest request = activity.getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, request.requestedPermissions[0]);
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});

        Intent camera = activity.getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The output uri comes from the app's FileProvider, whose authority is the package name.
        assertEquals("com.lanletia", output.getAuthority());
        // The camera writes to the file behind the FileProvider uri (files-path "files" = filesDir).
        File file = new File(main.getFilesDir(), output.getPath().substring("/files/".length()));
        try (OutputStream out = new FileOutputStream(file)) {
            // A 2048x1536 JPEG plays the camera's output.
            Bitmap.createBitmap(2048, 1536, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The data intent is null: the app must read the picture from the file it passed as
        // EXTRA_OUTPUT.
        activity.receiveResult(camera, Activity.RESULT_OK, null);
        ImageView header = main.findViewById(R.id.iv_nav_photo);
        waitFor(() -> header.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) header.getDrawable()).getBitmap() != null);

        String photo = Uri.parse(AppController.getInstance().getDBAccess().getUser().photo).getPath();
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        // inJustDecodeBounds reads only the size of the stored photo, without decoding its pixels.
        BitmapFactory.decodeFile(photo, bounds);
        // The 2048x1536 photo is stored at 1024x768, half the size with the 4:3 ratio kept. The
        // header shows the same resized bitmap.
        assertEquals(1024, bounds.outWidth);
        assertEquals(768, bounds.outHeight);
        assertEquals(1024, ((BitmapDrawable) header.getDrawable()).getBitmap().getWidth());
    }
}
