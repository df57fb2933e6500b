package com.drametix.otg.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The app's shared preferences: the GCM registration id, the app version it was made for and the
 * push server's base address.
 */
public final class AppPrefs {

  /**
   * Ends with a slash because callers append the call, e.g. "MobilePost?post=OTG-OK".
   */
  private static final String SERVER_URL = "http://203.0.113.10/msmqserver/PushService.svc/";

  public static SharedPreferences getPreferences(Context context) {
    // One "otg" file for the whole app, so a "server_url" written here changes every later
    // request.
    return context.getSharedPreferences("otg", Context.MODE_PRIVATE);
  }

  /**
   * Base address of the push server; "server_url" in the preferences, else the production one.
   */
  public static String getServerUrl(Context context) {
    return getPreferences(context).getString("server_url", SERVER_URL);
  }

  /**
   * @return the app's versionCode from the PackageManager
   */
  public static int getAppVersion(Context context) {
    try {
      // Compared with the stored "appVersion" to tell whether a saved registration id still holds.
      return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
    } catch (PackageManager.NameNotFoundException e) {
      throw new IllegalStateException("Could not get package name: " + e);
    }
  }

  /**
   * Reads the whole stream as UTF-8 text and closes it.
   */
  public static String readStream(InputStream inputStream) throws IOException {
    try {
      ByteArrayOutputStream text = new ByteArrayOutputStream();
      byte[] buffer = new byte[1024];
      int count;
      while ((count = inputStream.read(buffer)) != -1) {
        text.write(buffer, 0, count);
      }
      // Decodes once at the end, so a character split across two 1024-byte reads stays whole.
      return text.toString("UTF-8");
    } finally {
      // Closes the stream after a read error as well as on success.
      inputStream.close();
    }
  }
}
