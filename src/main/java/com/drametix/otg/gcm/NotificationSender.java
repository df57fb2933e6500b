/*
 * Turns one GcmMessage into a single system notification whose tap opens MainActivity, with the
 * displayed text attached as the PUSH extra. The message and context come in through the
 * constructor. Both must be non-null when sendNotification runs, since it reads them without
 * checks.
 */
package com.drametix.otg.gcm;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.drametix.otg.MainActivity;
import com.drametix.otg.R;

public class NotificationSender {

    private static final String TAG = NotificationSender.class.getSimpleName();

    private GcmMessage message = null;
    private Context context = null;

    public NotificationSender(final GcmMessage msg, final Context ctx) {

        this.context = ctx;
        this.message = msg;
    }

    public final void sendNotification() {

        // The null check only guards this log line; getType below still needs a message.
        Log.i(TAG, "sendNotification\nmsg " + (message != null ? message.toString() : ""));

        String msg = null;

        final String mestype = message.getType();

        // Error types are shown by their type name, unknown types show nothing
        if ("gcm".equals(mestype))
            msg = message.getMessage();
        else if ("send_error".equals(mestype) || "deleted_messages".equals(mestype))
            msg = mestype;

        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Clears every notification this app has posted, so only the one built below stays
        // visible.
        mNotificationManager.cancelAll();

        final Intent notificationIntent = new Intent(context, MainActivity.class);
        notificationIntent.setAction("com.google.android.c2dm.intent.RECEIVE");
        notificationIntent.putExtra("PUSH", msg);
        // FLAG_CANCEL_CURRENT replaces any earlier PendingIntent with request code 0, so a tap
        // delivers the newest PUSH text rather than a stale one.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        final NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.ic_launcher).setContentTitle(message.getTitle())
                .setStyle(new NotificationCompat.BigTextStyle().bigText(msg)).setContentText(msg);
        mBuilder.setContentIntent(contentIntent);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The fixed id 1 makes each call replace the previous notification instead of adding
        // another.
        notificationManager.notify(1, mBuilder.build());
    }
}
