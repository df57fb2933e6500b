/*
 * Keeps the GCM client and the current registration id in static fields shared across the process.
 * MainActivity sets both in onCreate.
 */
package com.drametix.otg.registry;

import android.content.Context;

import com.google.android.gms.gcm.GoogleCloudMessaging;

/**
 * Holds the GCM client and the current registration id
 * 
 */
public final class RegistrationState {
  private static String registrationId = null;
  private static GoogleCloudMessaging gcm = null;

  public static String getRegistrationId() {
    return RegistrationState.registrationId;
  }

  /**
   * Until this runs, getGcm returns null.
   */
  public static void initGcm(Context context) {
    gcm = GoogleCloudMessaging.getInstance(context);
  }

  public static void setRegistrationId(String id) {
    RegistrationState.registrationId = id;

  }

  public static GoogleCloudMessaging getGcm() {

    return gcm;
  }
}
