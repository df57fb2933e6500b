package com.drametix.otg;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import com.drametix.otg.prefs.AppPrefs;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import pushserver.PushService;

import java.io.IOException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/**
 * The host's part for tests and StartApp: the push server stand-in with the app's server setting
 * pointed at it, Play services, the launcher and GCM's broadcast.
 */
final class Host extends ExternalResource {

  /**
   * GCM's receive action; the notification's tap intent keeps it.
   */
  static final String RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
  final Application app = RuntimeEnvironment.getApplication();
  final NotificationManager notifications =
      (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
  PushService server;

  @Override
  protected void before() throws IOException {
    server = new PushService();
    // commit writes before returning, so the app sees the test server's address from its first
    // launch.
    AppPrefs.getPreferences(app).edit().putString("server_url", server.baseUrl()).commit();
  }

  @Override
  protected void after() {
    server.stop();
  }

  void installPlayServices() {
    PackageInfo playServices = new PackageInfo();
    playServices.packageName = "com.google.android.gms";
    // The Play services check looks up this package, so installing it makes the check pass.
    shadowOf(app.getPackageManager()).installPackage(playServices);
  }

  /** Starts MainActivity as the launcher does and lets its background work finish. */
  ActivityController<MainActivity> launch() throws Exception {
    Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
    ActivityController<MainActivity> controller =
        Robolectric.buildActivity(MainActivity.class, launcher).setup();
    settle();
    return controller;
  }

  /**
   * Waits for the AsyncTasks queued so far and those they queue, then runs what they posted to
   * the main thread.
   */
  static void settle() throws Exception {
    // The serial executor runs tasks in order, so a finished marker means all earlier tasks are
    // done. The second round covers tasks queued while the first round ran.
    for (int round = 0; round < 2; round++) {
      FutureTask<Void> mark = new FutureTask<>(() -> null);
      AsyncTask.SERIAL_EXECUTOR.execute(mark);
      // Fails with a TimeoutException after 10 seconds instead of hanging the test.
      mark.get(10, TimeUnit.SECONDS);
    }
    // Runs onPostExecute and other main-thread posts; tasks they queue are not awaited.
    shadowOf(Looper.getMainLooper()).idle();
  }

  /**
   * Delivers a push as GCM does, runs the service that the receiver started, and returns
   * notification 1.
   */
  Notification push(Bundle extras) {
    // Ordered, like GCM's broadcast, to match the receiver's setResultCode.
    app.sendOrderedBroadcast(new Intent(RECEIVE).putExtras(extras), null);
    shadowOf(Looper.getMainLooper()).idle();
    Intent started = shadowOf(app).getNextStartedService();
    // Robolectric records the start without running the service, so onHandleIntent is called with
    // that same intent, which carries the wake-lock id.
    Robolectric.buildService(GcmIntentService.class, started).create().get()
        .onHandleIntent(started);
    // Only notification id 1 is read.
    return shadowOf(notifications).getNotification(1);
  }

  static Bundle message(String message) {
    Bundle extras = new Bundle();
    extras.putString("title", "OTG");
    extras.putString("message", message);
    return extras;
  }

  static Intent tap(Notification notification) {
    return shadowOf(notification.contentIntent).getSavedIntent();
  }

  /** Taps the notification while MainActivity runs: the framework pauses, delivers, resumes. */
  static void open(ActivityController<MainActivity> controller, Notification notification) {
    // onNewIntent runs between onPause and onResume, as on a device.
    controller.pause().newIntent(tap(notification)).resume();
  }

  static String display(MainActivity activity) {
    return ((TextView) activity.findViewById(R.id.display)).getText().toString();
  }
}
