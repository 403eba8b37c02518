package com.lanletia.timesheet;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lanletia.AppTestBase;
import com.lanletia.R;
import com.lanletia.helpers.Commons;
import com.lanletia.models.TimeSheet;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.List;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

/** Timesheet screens as the app reaches them: TimeSheetActivity for a signed-in seed user. */
public abstract class TimesheetTestBase extends AppTestBase {
    static final String WORKER = "u1001", MANAGER = "u1002";
    private final TimeZone zone = TimeZone.getDefault();
    TimeSheetActivity activity;

    /** Opens TimeSheetActivity for the user with time_sheet_id, up to that sheet's records. */
    TimeRecordsFragment open(String userId, String sheetId) {
        signIn(userId, userId.equals(WORKER) ? "worker@ameri.example" : "manager@ameri.example", null);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        Intent i = new Intent(RuntimeEnvironment.getApplication(), TimeSheetActivity.class);
        i.putExtra("time_sheet", (TimeSheet) null);
        i.putExtra("time_sheet_id", sheetId);
        activity = Robolectric.buildActivity(TimeSheetActivity.class, i).setup().get();
        return shown(TimeRecordsFragment.class);
    }

    /** Waits until the activity shows this fragment with its view. */
    <T extends Fragment> T shown(Class<T> cls) {
        waitFor(() -> cls.getName().equals(activity._fragmentManager.getCurrentFragment())
                && activity._fragmentManager.getFragment(cls).getView() != null);
        return cls.cast(activity._fragmentManager.getFragment(cls));
    }

    /** Waits until the condition holds and no progress dialog shows, so the app has taken the reply. */
    static void settle(BooleanSupplier condition) {
        waitFor(() -> condition.getAsBoolean() && ShadowDialog.getShownDialogs().stream()
                .noneMatch(d -> d instanceof ProgressDialog && d.isShowing()));
    }

    static <T extends DialogFragment> T dialog(Fragment f, String tag) {
        waitFor(() -> f.getChildFragmentManager().findFragmentByTag(tag) != null);
        return (T) f.getChildFragmentManager().findFragmentByTag(tag);
    }

    static View row(RecyclerView rv, int i) {
        rv.measure(0, 0);
        rv.layout(0, 0, 1000, 2000);
        return rv.findViewHolderForAdapterPosition(i).itemView;
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The message of the newest alert still showing, or null. */
    static String lastMessage() {
        shadowOf(Looper.getMainLooper()).idle();
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            TextView tv = shown.get(i).findViewById(android.R.id.message);
            if (shown.get(i).isShowing() && !(shown.get(i) instanceof ProgressDialog) && tv != null)
                return tv.getText().toString();
        }
        return null;
    }

    /** The device's own time zone, unlike the location's; put back after the test. */
    static void deviceZone(String id) {
        TimeZone.setDefault(TimeZone.getTimeZone(id));
        android.icu.util.TimeZone.setDefault(android.icu.util.TimeZone.getTimeZone(id)); // Android keeps both in step
    }

    @After
    public void hideProgressAndRestoreZone() {
        Commons.hideProgressDialog();
        deviceZone(zone.getID());
    }

    /** Sets the shown time picker to hh:mm and submits it. */
    static void pick(Fragment f, int hour, int minute) {
        DialogFragment d = dialog(f, "time_picker_dialog");
        waitFor(() -> d.getView() != null);
        TimePicker tp = d.getView().findViewById(R.id.time_picker);
        tp.setHour(hour);
        tp.setMinute(minute);
        d.getView().findViewById(R.id.tv_submit).performClick();
    }

    /** The device reports this position to the pending location request. */
    static void located(double lat, double lon) {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        waitFor(() -> !shadowOf(lm).getLocationUpdateListeners().isEmpty());
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setTime(System.currentTimeMillis());
        shadowOf(lm).simulateLocation(l);
    }

    /** Today (plus days) at hh:mm in the Dallas location's zone. */
    static long today(int hour, int minute, int... days) {
        return ZonedDateTime.now(ZoneId.of("America/Chicago")).plusDays(days.length).withHour(hour).withMinute(minute)
                .withSecond(0).withNano(0).toInstant().toEpochMilli();
    }

    /** A stored punch as the server keeps it, at the Dallas location's centre. */
    static JsonObject punch(long time, long submitted) {
        JsonObject p = new JsonObject(), c = new JsonObject();
        c.addProperty("latitude", 32.7767);
        c.addProperty("longitude", -96.797);
        p.addProperty("time", time);
        p.addProperty("submitted", submitted);
        p.add("coordinates", c);
        return p;
    }

    /** The live stored sheet's cards (to set up state before the screen loads them). */
    JsonArray cards(String sheetId) {
        for (JsonElement s : server.state().getAsJsonArray("timesheets"))
            if (s.getAsJsonObject().get("id").getAsString().equals(sheetId)) return s.getAsJsonObject().getAsJsonArray("timecards");
        return null;
    }

    JsonObject stored(String sheetId, int i) {
        return cards(sheetId).get(i).getAsJsonObject();
    }

    /** A copy of the stored card. */
    JsonObject card(String sheetId, int i) {
        return server.timesheet(sheetId).getAsJsonArray("timecards").get(i).getAsJsonObject();
    }
}
