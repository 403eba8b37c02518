/*
 * Static helpers for screens: network check, progress dialog, action bar and status bar colours,
 * SDK checks, a date reformatter and an analytics queue. Only analyticLog keeps state. The static
 * analyticLogs list is shared by the caller's thread and the background threads that analyticLog
 * starts. Every access to the list is made under its own lock. Each sending thread copies the
 * list, reads the stored user from the database and removes the copied actions only after the API
 * reports success.
 */
package com.lanletia.helpers;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;

import com.lanletia.AppController;
import com.lanletia.R;
import com.lanletia.models.AnalyticLogs;
import com.lanletia.models.User;
import com.lanletia.network.APIConnections;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class BasicUtils {

    // Actions logged but not yet accepted by the server.
    private static final List<AnalyticLogs> analyticLogs = new ArrayList<>();

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo gives null when there is no default network, which counts as
        // unavailable.
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * A progress dialog with the message, not shown yet.
     */
    public static ProgressDialog progressDialog(Context context, String message) {
        ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(message);
        // The back key cannot dismiss the dialog, so the caller must dismiss it.
        progressDialog.setCancelable(false);
        return progressDialog;
    }

    public static void setActionBar(ActionBar actionBar, Drawable background) {
        if (actionBar != null) {
            actionBar.setBackgroundDrawable(background);
        }
    }

    /**
     * Records the action with the current time and sends every unsent action for the stored user
     * to api/log-action/multiple on a background thread. Actions stay queued until the server
     * accepts them.
     */
    public static void analyticLog(String action) {
        AnalyticLogs log = new AnalyticLogs();
        log.setTimeStamp(System.currentTimeMillis());
        log.setAction(action);
        synchronized (analyticLogs) {
            analyticLogs.add(log);
        }
        // Each call starts its own thread for the network work, so analyticLog returns without
        // waiting.
        new Thread(() -> {
            List<AnalyticLogs> pending;
            synchronized (analyticLogs) {
                // The copy is taken under the lock, so the network call runs without holding it
                // and other threads can keep adding actions.
                pending = new ArrayList<>(analyticLogs);
            }
            User user = AppController.getInstance().getDBAccess().getUser();
            // On a false result nothing is removed and the same actions are sent again by the next
            // call; actions added after the copy are kept either way.
            if (APIConnections.analyticsForJobListAlertsAndMatches(user.userID, pending)) {
                synchronized (analyticLogs) {
                    analyticLogs.removeAll(pending);
                }
            }
        }).start();
    }

    /**
     * "2020-03-04T10:15:30.000Z" (ISO-8601, UTC) to "Mar 04, 2020". Text that is not such a date
     * comes back unchanged.
     */
    public static String carrerResDateFormatter(String isoDate) {
        SimpleDateFormat output = new SimpleDateFormat("MMM dd, yyyy", Locale.US);
        // The output is also in UTC so the day does not shift with the device zone; for example,
        // "2020-03-04T23:30:00Z" gives "Mar 04, 2020" even on a UTC+1 device.
        output.setTimeZone(TimeZone.getTimeZone("UTC"));
        // The patterns are tried in order and the first that parses wins; X accepts "Z" or an
        // offset such as "+05:30". "2020-03-04T10:15:30Z" fails the first pattern and matches the
        // second.
        for (String pattern : new String[]{"yyyy-MM-dd'T'HH:mm:ss.SSSX", "yyyy-MM-dd'T'HH:mm:ssX", "yyyy-MM-dd"}) {
            SimpleDateFormat input = new SimpleDateFormat(pattern, Locale.US);
            input.setTimeZone(TimeZone.getTimeZone("UTC"));
            try {
                // parse(String) needs only a leading match, so text beginning with yyyy-MM-dd is
                // read by the last pattern even with other text after it.
                Date date = input.parse(isoDate);
                return output.format(date);
            } catch (ParseException ignored) {
            }
        }
        // Reached only when none of the three patterns could parse the text.
        return isoDate;
    }

    public static boolean checkIfLollipopOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static boolean checkIfMarshmallowOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * Colours the status bar with colorPrimaryDark (Lollipop and later).
     */
    public static void systemBarLollipop(Activity activity) {
        // setStatusBarColor exists only from API 21 (Lollipop), so older devices skip the call.
        if (checkIfLollipopOrLater()) {
            activity.getWindow().setStatusBarColor(ContextCompat.getColor(activity, R.color.colorPrimaryDark));
        }
    }
}
