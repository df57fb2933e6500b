/*
 * Drives the single screen. On creation it checks Google Play services and reuses a stored GCM
 * registration id only if it was saved under the current app version; otherwise it starts
 * RegisterTask. Push intents routed here are read in onResume, and an "OTG-HELLO" payload enables
 * the accept button. Clicking that button posts "OTG-OK" through ServerPostTask. Results come back
 * on the UI thread through the two listener callbacks and are shown in the display view or as an
 * error toast.
 */
package com.drametix.otg;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.drametix.otg.gcm.Result;
import com.drametix.otg.prefs.AppPrefs;
import com.drametix.otg.registry.RegistrationState;
import com.drametix.otg.tasks.RegisterTask;
import com.drametix.otg.tasks.ResponseListener;
import com.drametix.otg.tasks.ServerPostTask;

public class MainActivity extends Activity implements View.OnClickListener, ResponseListener,
    com.drametix.otg.tasks.RegistrationListener {

  private static final String TAG = MainActivity.class.getSimpleName();
  /**
   * Request code for the Play services error dialog; onActivityResult only logs it.
   */
  private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
  private TextView displayView = null;
  private Button acceptButton = null;

  private Context context;

  /**
   * A null message shows a short "No Data" toast and leaves the display unchanged.
   */
  private void showMessage(String message) {
    if (message == null) {
      Toast.makeText(this, "No Data", Toast.LENGTH_SHORT).show();
    } else {
      displayView.setText(message);
    }
  }

  /**
   * Returns true only on SUCCESS. Otherwise it shows the recoverable-error dialog, or finishes the
   * activity when the error cannot be recovered, and returns false in both cases.
   */
  private boolean checkPlayServices() {
    int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
    Log.i(TAG, "checkPlayServices\nresultCode " + resultCode);

    if (resultCode != ConnectionResult.SUCCESS) {
      if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
        GooglePlayServicesUtil.getErrorDialog(resultCode, this, PLAY_SERVICES_RESOLUTION_REQUEST)
            .show();
      } else {
        Log.i(TAG, "This device is not supported.");
        finish();
      }
      return false;
    }
    return true;
  }

  private void showError(String message) {

    Toast.makeText(this, "Error:\n" + message, Toast.LENGTH_LONG).show();
  }

  /**
   * Called when RegisterTask finishes. An OK result shows "Device registered" only if the result
   * message contains that text, and "Authentication Error" otherwise. ERROR goes to the error
   * toast.
   */
  @Override
  public final void onRegistrationResult(final Result result) {
    switch (result.getCode()) {
      case OK:
        String msg = "Authentication Error";
        String resultMsg = result.getMessage();
        if (resultMsg != null && resultMsg.contains("Device registered")) {
          msg = "Device registered";
        }
        showMessage(msg);
        break;
      case ERROR:
        showError(result.getMessage());
        break;
      default:
        break;
    }
  }

  /**
   * Receives ServerPostTask replies, both from the accept click and from the registration post
   * that RegisterTask makes when this activity is its listener. An OK reply shows "Authentication
   * Received" only if the server text contains it.
   */
  @Override
  public final void onAuthenticationResult(final Result result) {
    switch (result.getCode()) {
      case OK:
        String msg = "Authentication Error";
        String resultMsg = result.getMessage();
        if (resultMsg != null && resultMsg.contains("Authentication Received")) {
          msg = "Authentication Received";
        }
        showMessage(msg);
        break;
      case ERROR:
        showError(result.getMessage());
        break;
      default:
        break;
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    Log.i(TAG, "onActivityResult\nrequestCode " + requestCode);
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.accept:
        ServerPostTask serverPostTask =
            new ServerPostTask(AppPrefs.getServerUrl(context) + "MobilePost?post=",
                "OTG-OK");
        serverPostTask.setListener(this);
        serverPostTask.execute();
        // Disabled once the post is queued, so one OTG request gets one reply; onResume enables it
        // again on the next OTG-HELLO push.
        acceptButton.setEnabled(false);

        break;
    }
  }

  @Override
  protected void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.otg_screen);

    displayView = (TextView) findViewById(R.id.display);
    acceptButton = (Button) findViewById(R.id.accept);
    acceptButton.setEnabled(false);
    acceptButton.setOnClickListener(this);
    context = getApplicationContext();
    if (checkPlayServices()) {
      RegistrationState.initGcm(this);
      SharedPreferences settings = AppPrefs.getPreferences(context);
      String registrationId = settings.getString("registration_id", "");
      if (registrationId.isEmpty()) {
        Log.i(TAG, "Registration not found.");
        registrationId = "";
      } else {
        // With MIN_VALUE as the default, a missing saved version never matches the current one,
        // which forces a new registration.
        int registeredVersion = settings.getInt("appVersion", Integer.MIN_VALUE);
        int currentVersion = AppPrefs.getAppVersion(context);
        if (registeredVersion != currentVersion) {
          Log.i(TAG, "App version changed.");
          registrationId = "";
        }
      }
      RegistrationState.setRegistrationId(registrationId);
      Log.i(TAG, "onCreate\nA valid Google Play Services APK found\n" + "regid "
          + RegistrationState.getRegistrationId());
      // Starts RegisterTask when the stored id was missing or was dropped by the version check.
      if (RegistrationState.getRegistrationId() == null
          || RegistrationState.getRegistrationId().isEmpty()) {
        RegisterTask registerTask =
            new RegisterTask(RegistrationState.getGcm(), RegistrationState.getRegistrationId(),
                context);
        registerTask.setListener(this);
        registerTask.execute(null, null, null);
      }
    } else {
      Log.i(TAG, "onCreate\nNo valid Google Play Services APK found.");
    }

  }

  @Override
  protected void onNewIntent(final Intent intent) {
    super.onNewIntent(intent);
    // Replaces the activity's intent so the next onResume reads the newly delivered push instead
    // of the intent that started the activity.
    this.setIntent(intent);
  }

  @Override
  protected void onResume() {
    super.onResume();
    checkPlayServices();
    if ("com.google.android.c2dm.intent.RECEIVE".equals(this.getIntent().getAction())) {
      // Missing extras or any other failure are logged, and the screen is left as it was.
      try {
        String message = this.getIntent().getExtras().getString("PUSH");
        Log.i(TAG, "Push:\n" + message);
        Toast.makeText(MainActivity.this, "push message:\n" + message, Toast.LENGTH_LONG).show();
        NotificationManager manager =
            (NotificationManager) this.getSystemService(Activity.NOTIFICATION_SERVICE);
        // Cancels the notification with id 1 once the message is shown in the app.
        manager.cancel(1);
        // Resetting the action stops the same push from being handled again on later resumes.
        this.getIntent().setAction("android.intent.action.MAIN");
        if ("OTG-HELLO".equals(message)) {
          displayView.setText("Received OTG request");
          acceptButton.setEnabled(true);
        }
      } catch (Exception exception) {
        Log.e(TAG, exception.toString());
      }
    }
  }
}
