package com.lanletia.helpers;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.lanletia.R;
import com.lanletia.models.Break;
import com.lanletia.models.Geofencing;
import com.lanletia.models.TimeCard;
import com.lanletia.models.TimeSheetCompanyLocation;
import com.lanletia.timesheet.presenter.BodyCoordinate;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Dialogs, and the date, time and distance rules of the timesheet.
 *
 * Time formats (all Locale.US): getCurrentTime and millisToTimeAmPm give "hh:mm a" in the given
 * zone; time12HrsTo24HrsFormatter turns that into "HH:mm". timeToMillis, millisToTime24Hrs,
 * millisToTimeOnly, millisToHour and millisToMinute work in the device's default zone, like the
 * Calendar.getInstance() of their callers, so timeToMillis and millisToTime24Hrs undo each other.
 */
public class Commons {

    private static final String TAG = "Commons";

    private static final double EARTH_RADIUS_KM = 6371.0088;
    private static final double KM_PER_MILE = 1.609344;
    // A punch whose time and submission moment differ by more than this counts as a time violation.
    private static final long TIME_VIOLATION_MILLIS = 5 * 60 * 1000;

    private static ProgressDialog progressDialog;
    // The last context given to Commons; hideKeyboard works on it.
    private static WeakReference<Context> lastContext;

    // ---- dialogs ----

    /**
     * Shows a non-cancelable progress dialog; one that is still showing is dismissed first.
     */
    public static void showProgressDialog(Context context, String message) {
        hideProgressDialog();
        lastContext = new WeakReference<>(context);
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(message);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    public static void hideProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;
    }

    /**
     * A message with an OK button; onConfirm runs when OK is pressed.
     */
    public static void displayAlertDialog(Context context, String title, String message, boolean cancelable, Runnable onConfirm) {
        lastContext = new WeakReference<>(context);
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(cancelable)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> onConfirm.run())
                .show();
    }

    public static void displayMaterialAlertDialog(Context context, String title, String message, boolean cancelable, Runnable onConfirm) {
        lastContext = new WeakReference<>(context);
        new MaterialAlertDialogBuilder(context)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(cancelable)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> onConfirm.run())
                .show();
    }

    /**
     * Tells the user the timesheet still has a time card without a clock-out.
     */
    public static void getTimesheetNoClockOut(Context context, String message) {
        lastContext = new WeakReference<>(context);
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /**
     * Asks whether to show only the jobs of the state. The listeners get the buttons' clicks and
     * dismiss the dialog themselves.
     */
    public static Dialog getDialogYesNo(Activity activity, String state, View.OnClickListener yes, View.OnClickListener no) {
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setMessage(activity.getString(R.string.core_only_jobs_in_state, state))
                .setCancelable(false)
                .setPositiveButton(android.R.string.yes, null)
                .setNegativeButton(android.R.string.no, null)
                .create();
        dialog.setOnShowListener(d -> {
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(yes);
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(no);
        });
        return dialog;
    }

    /**
     * Asks to save the office's text number to the contacts. The listeners get the buttons'
     * clicks and dismiss the dialog themselves.
     */
    public static Dialog getContactPermissionDialog(Activity activity, String number, View.OnClickListener ok, View.OnClickListener cancel) {
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.core_contact_permission_title)
                .setMessage(activity.getString(R.string.core_contact_permission_message, number))
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, null)
                .setNegativeButton(android.R.string.cancel, null)
                .create();
        dialog.setOnShowListener(d -> {
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(ok);
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(cancel);
        });
        return dialog;
    }

    /**
     * Opens the video's URL in whatever app handles it.
     */
    public static void showVideoPlayer(Context context, String url, String title) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.putExtra(Intent.EXTRA_TITLE, title);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Hides the soft keyboard of the activity last given to Commons.
     */
    public static void hideKeyboard() {
        Context context = lastContext != null ? lastContext.get() : null;
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        if (context instanceof Activity) {
            View view = ((Activity) context).getCurrentFocus();
            if (view != null) {
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

    /**
     * Writes the bitmap as a PNG into the app's files directory and returns its path (null if it
     * could not be written).
     */
    public static String storeBitMapImage(Context context, Bitmap bitmap, String fileName) {
        File file = new File(context.getFilesDir(), fileName);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return file.getAbsolutePath();
    }

    // ---- dates and times ----

    private static SimpleDateFormat format(String pattern, String timeZoneId) {
        SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.US);
        if (timeZoneId != null) sdf.setTimeZone(TimeZone.getTimeZone(timeZoneId));
        return sdf;
    }

    /**
     * Logs the device's time zone and a date read back in it.
     */
    public static void timeZoneTester() throws ParseException {
        SimpleDateFormat sdf = format("yyyy-MM-dd HH:mm:ss z", TimeZone.getDefault().getID());
        Date date = sdf.parse(sdf.format(new Date()));
        Log.d(TAG, "TIME ZONE = " + TimeZone.getDefault().getID() + " // NOW = " + sdf.format(date));
    }

    /** "Monday, January 08, 2024" in the zone. */
    public static String millisToFullDate(long millis, String timeZoneId) {
        return format("EEEE, MMMM dd, yyyy", timeZoneId).format(new Date(millis));
    }

    /** The zone's short name at that moment, e.g. "CST" or "CDT". */
    public static String getTimeZoneName(long millis, String timeZoneId) {
        TimeZone timeZone = TimeZone.getTimeZone(timeZoneId);
        return timeZone.getDisplayName(timeZone.inDaylightTime(new Date(millis)), TimeZone.SHORT, Locale.US);
    }

    /** "Jan 08, 2024 02:30 PM" in the zone. */
    public static String millisToMonthDateTime(long millis, String timeZoneId) {
        return format("MMM dd, yyyy hh:mm a", timeZoneId).format(new Date(millis));
    }

    /** "Jan 08, 2024" in the zone. */
    public static String millisToMMMDDYYYY(long millis, String timeZoneId) {
        return format("MMM dd, yyyy", timeZoneId).format(new Date(millis));
    }

    /** "Monday, January 08, 2024 02:30 PM CST" in the zone. */
    public static String millisToFullDateTimeWithTimeZone(long millis, String timeZoneId) {
        return format("EEEE, MMMM dd, yyyy hh:mm a z", timeZoneId).format(new Date(millis));
    }

    /** "02:30 PM" in the zone. */
    public static String millisToTimeAmPm(long millis, String timeZoneId) {
        return format("hh:mm a", timeZoneId).format(new Date(millis));
    }

    /** "14:30" in the default zone. */
    public static String millisToTime24Hrs(long millis) {
        return format("HH:mm", null).format(new Date(millis));
    }

    /**
     * Reads "MMM dd, yyyy H:m" (e.g. "Jan 08, 2024 9:5") in the zone; -1 if it cannot be read.
     */
    public static long dateTimeToMillis(String dateTime, String timeZoneId) {
        try {
            return format("MMM dd, yyyy H:m", timeZoneId).parse(dateTime).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
            return -1;
        }
    }

    /** "02:30 PM" to "14:30"; text that is not such a time comes back unchanged. */
    public static String time12HrsTo24HrsFormatter(String time) {
        try {
            return format("HH:mm", null).format(format("hh:mm a", null).parse(time));
        } catch (ParseException e) {
            e.printStackTrace();
            return time;
        }
    }

    /** "14:30" to "02:30 PM"; text that is not such a time comes back unchanged. */
    public static String time24HrsTo12HrsFormatter(String time) {
        try {
            return format("hh:mm a", null).format(format("HH:mm", null).parse(time));
        } catch (ParseException e) {
            e.printStackTrace();
            return time;
        }
    }

    /**
     * "HH:mm" as that time on 1 January 1970 in the default zone; -1 if it cannot be read.
     */
    public static long timeToMillis(String time) {
        try {
            return format("HH:mm", null).parse(time).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
            return -1;
        }
    }

    /** The current time in the zone, "hh:mm a". */
    public static String getCurrentTime(String timeZoneId) {
        return millisToTimeAmPm(System.currentTimeMillis(), timeZoneId);
    }

    /**
     * The time of day of the moment, to the minute, as timeToMillis gives it; two moments compare
     * by their hour and minute alone.
     */
    public static long millisToTimeOnly(long millis) {
        return timeToMillis(millisToTime24Hrs(millis));
    }

    /** Hour of day (0-23) in the default zone. */
    public static int millisToHour(long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        return calendar.get(Calendar.HOUR_OF_DAY);
    }

    /** Minute of the hour in the default zone. */
    public static int millisToMinute(long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        return calendar.get(Calendar.MINUTE);
    }

    // ---- working hours and breaks ----

    /** "8h 05m". Durations count whole minutes. */
    private static String formatDuration(long millis) {
        long minutes = Math.max(0, millis) / 60000;
        return String.format(Locale.US, "%dh %02dm", minutes / 60, minutes % 60);
    }

    /**
     * Length of the finished breaks (both a break out, the start, and a break in, the end); an
     * open break counts nothing.
     */
    private static long breakMillis(List<Break> breaks) {
        long total = 0;
        if (breaks == null) return 0;
        for (Break aBreak : breaks) {
            if (aBreak.getBreakOut() != null && aBreak.getBreakIn() != null
                    && aBreak.getBreakOut().getTime() != null && aBreak.getBreakIn().getTime() != null) {
                total += Math.max(0, aBreak.getBreakIn().getTime() - aBreak.getBreakOut().getTime());
            }
        }
        return total;
    }

    private static long workingMillis(long timeIn, long timeOut, List<Break> breaks) {
        return Math.max(0, timeOut - timeIn - breakMillis(breaks));
    }

    /** Clock-in to clock-out less the finished breaks, "8h 05m". */
    public static String getWorkingHours(long timeIn, long timeOut, List<Break> breaks) {
        return formatDuration(workingMillis(timeIn, timeOut, breaks));
    }

    /** Total of the finished breaks, "0h 45m". */
    public static String getBreakTime(List<Break> breaks) {
        return formatDuration(breakMillis(breaks));
    }

    /** Working time of every card with both a clock-in and a clock-out, "38h 30m". */
    public static String getTotalWorkingHours(List<TimeCard> timeCards) {
        long total = 0;
        if (timeCards != null) {
            for (TimeCard timeCard : timeCards) {
                if (timeCard.getTimeIn() != null && timeCard.getTimeOut() != null
                        && timeCard.getTimeIn().getTime() != null && timeCard.getTimeOut().getTime() != null) {
                    total += workingMillis(timeCard.getTimeIn().getTime(), timeCard.getTimeOut().getTime(), timeCard.getBreaks());
                }
            }
        }
        return formatDuration(total);
    }

    /**
     * How long after the punched time it was submitted: "3 min" or "1 h 20 min" ("-" when
     * submitted before it); R.string.unknown when there is no submission time.
     */
    public static String getTimeSubmittedDifference(Context context, long time, long submitted) {
        if (submitted <= 0) return context.getString(R.string.unknown);
        long minutes = (submitted - time) / 60000;
        String sign = minutes < 0 ? "-" : "";
        minutes = Math.abs(minutes);
        if (minutes < 60) {
            return sign + context.getString(R.string.core_time_diff_minutes, String.valueOf(minutes));
        }
        return sign + context.getString(R.string.core_time_diff_hours_minutes, String.valueOf(minutes / 60), String.valueOf(minutes % 60));
    }

    // ---- distance ----

    /**
     * The radius as km. Geofencing radii are in their radius_format: "mi" is miles (converted
     * where compared), anything else is already km.
     */
    public static double getKm(Double radius) {
        return radius == null ? 0 : radius;
    }

    private static double radiusKm(Geofencing geofencing) {
        double radius = getKm(geofencing.getRadius());
        return "mi".equals(geofencing.getRadiusFormat()) ? radius * KM_PER_MILE : radius;
    }

    /** Great-circle (haversine) distance in km. */
    private static double distanceKm(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * EARTH_RADIUS_KM * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /**
     * 0 when the coordinate lies within the location's geofence radius; outside it, the distance
     * to the geofence centre in km, rounded up (so at least 1); -1 when the coordinate or the
     * geofence is unknown.
     */
    public static int getKmAway(BodyCoordinate coordinate, TimeSheetCompanyLocation location) {
        if (coordinate == null || coordinate.getLatitude() == null || coordinate.getLongitude() == null
                || location == null || location.getGeofencing() == null) {
            return -1;
        }
        Geofencing geofencing = location.getGeofencing();
        if (geofencing.getLatitude() == null || geofencing.getLongitude() == null) return -1;
        double distance = distanceKm(coordinate.getLatitude(), coordinate.getLongitude(),
                geofencing.getLatitude(), geofencing.getLongitude());
        if (distance <= radiusKm(geofencing)) return 0;
        return (int) Math.ceil(distance);
    }

    /**
     * 0, 1 or 2 violations of a punch: its time differs from the moment it was submitted by more
     * than 5 minutes (when a submission time is known), and, where geofencing is required, it was
     * not made inside the geofence (outside or unknown).
     */
    public static int getViolationCount(boolean isGeoFencingRequired, long time, long submitted, BodyCoordinate coordinate, TimeSheetCompanyLocation location) {
        int count = 0;
        if (submitted > 0 && Math.abs(submitted - time) > TIME_VIOLATION_MILLIS) count++;
        if (isGeoFencingRequired && getKmAway(coordinate, location) != 0) count++;
        return count;
    }
}
