/*
 * Stand-in for Google Cloud Messaging's client: registration needs an active network and gives an
 * id made from the app's package and the sender id; pushes carry their type in "message_type".
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.IOException;

public class GoogleCloudMessaging {

  private final Context context;

  private GoogleCloudMessaging(Context context) {
    this.context = context;
  }

  public static GoogleCloudMessaging getInstance(Context context) {
    return new GoogleCloudMessaging(context);
  }

  public String register(String senderId) throws IOException {
    ConnectivityManager connectivity =
        (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo network = connectivity.getActiveNetworkInfo();
    if (network == null || !network.isConnected()) {
      throw new IOException("SERVICE_NOT_AVAILABLE");
    }
    // Here the id is fixed by package and sender; GCM's servers issue their own.
    return context.getPackageName() + "." + senderId;
  }

  public String getMessageType(Intent intent) {
    String type = intent.getStringExtra("message_type");
    return type == null ? "gcm" : type;
  }
}
