/*
 * Handles each GCM intent on a worker thread. When the intent has extras, it wraps them with the
 * GCM message type in a GcmMessage and hands that to NotificationSender to post a notification.
 */
package com.drametix.otg;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.drametix.otg.gcm.GcmMessage;
import com.drametix.otg.gcm.NotificationSender;

public class GcmIntentService extends IntentService {
  private static final String TAG = GcmIntentService.class.getSimpleName();

  public GcmIntentService() {
    super("GcmIntentService");
  }

  @Override
  protected void onHandleIntent(Intent intent) {
    Log.i(TAG, "onHandleIntent\nintent " + (intent != null ? intent.getAction() : "error"));
    if (!intent.getExtras().isEmpty()) {
      Bundle bundle = intent.getExtras();
      GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
      String messageType = gcm.getMessageType(intent);

      GcmMessage gcmMessage = new GcmMessage(bundle, messageType);
      Context context = this.getApplicationContext();
      NotificationSender sender = new NotificationSender(gcmMessage, context);
      sender.sendNotification();
    }
    // Runs whether or not extras were present, so the receiver's wakeful hold on this intent ends
    // on both branches.
    GcmBroadcastReceiver.completeWakefulIntent(intent);
  }
}
