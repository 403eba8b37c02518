/*
 * Turns an incoming push message into a system notification. The notification opens
 * SplashActivity, carrying the message type and any payload fields as extras. Each call takes a
 * fresh number from a process-wide counter and uses it for both the PendingIntent request code and
 * the notification id, so notifications stack rather than replace one another. On Android O and
 * later, the channel is registered before anything is posted, because a notification on an
 * unregistered channel is not shown there.
 */
package com.lanletia.firebase;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.lanletia.R;
import com.lanletia.SplashActivity;
import com.lanletia.models.NotificationPayload;

/**
 * Posts a push message as a notification. Tapping it opens SplashActivity with
 * "notification_type" and, from the payload, "time_sheet_id" or "url"; the splash screen hands
 * them on to MainActivity.
 */
public class NotifManager {

    /**
     * Every notification goes to this one channel.
     */
    private static final String CHANNEL_ID = "lanletia_notifications";
    /**
     * Shared by all calls and guarded by the class lock. The first id handed out is 1, and the
     * count starts again in a new process.
     */
    private static int notificationId = 0;

    public static void sendNotification(Context context, String title, String body, String notificationType, NotificationPayload payload) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Registering a channel whose id already exists creates no second channel, so running
            // this on every call is harmless.
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.core_notification_channel), NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }

        Intent intent = new Intent(context, SplashActivity.class);
        // NEW_TASK is needed because the context may not be an activity. CLEAR_TOP removes
        // activities above an existing SplashActivity in the task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (notificationType != null) {
            intent.putExtra("notification_type", notificationType);
        }
        if (payload != null) {
            // A null field is simply left out, so the receiver sees the extra as absent rather
            // than null.
            if (payload.getTimeSheetId() != null) intent.putExtra("time_sheet_id", payload.getTimeSheetId());
            if (payload.getUrl() != null) intent.putExtra("url", payload.getUrl());
        }

        int id;
        synchronized (NotifManager.class) {
            // The increment is atomic under the lock, so two messages handled at the same time
            // never share an id.
            id = ++notificationId;
        }
        // A request code per notification keeps each one's extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // BigTextStyle lets a long body expand past one line. Auto-cancel removes the notification
        // once it is tapped.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.ic_dialog_info)
                .setContentTitle(title)
                .setContentText(body)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(body))
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);
        // Reusing the request-code number here means a later notification never overwrites an
        // earlier one.
        notificationManager.notify(id, builder.build());
    }
}
