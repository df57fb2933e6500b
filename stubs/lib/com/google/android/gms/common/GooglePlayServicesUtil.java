/*
 * Stand-in for Google Play services' GooglePlayServicesUtil: the device's Play services check.
 * Play services count as available when the package com.google.android.gms is installed.
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;

public final class GooglePlayServicesUtil {

  public static int isGooglePlayServicesAvailable(Context context) {
    try {
      context.getPackageManager().getPackageInfo("com.google.android.gms", 0);
      return ConnectionResult.SUCCESS;
    } catch (PackageManager.NameNotFoundException e) {
      return ConnectionResult.SERVICE_MISSING;
    }
  }

  public static boolean isUserRecoverableError(int code) {
    return code == ConnectionResult.SERVICE_MISSING;
  }

  /** The dialog that tells the user what is wrong with Play services. */
  public static Dialog getErrorDialog(int code, Activity activity, int requestCode) {
    // requestCode is ignored here; Play services' dialog starts its fix with it.
    return new AlertDialog.Builder(activity)
        .setMessage("This app needs Google Play services, which are missing (" + code + ").")
        .create();
  }
}
