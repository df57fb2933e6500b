/*
 * Checks push handling end to end under Robolectric. The Host rule gives each test a fresh local
 * server with server_url pointed at it. A push goes as a GCM broadcast through the receiver and
 * GcmIntentService, and the test reads notification 1 and its tap intent. Tests that open it
 * launch MainActivity, deliver the tap and drive the Accept button, then wait for its request with
 * Host.settle before checking the server's records and the display.
 */
package com.drametix.otg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;

import com.drametix.otg.prefs.AppPrefs;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

/** Jobs 2 to 4: a push reaches the user, who opens it and accepts. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

  /**
   * The rule's before runs ahead of each test and after stops the server, so no server state or
   * port carries over between tests.
   */
  @Rule
  public final Host host = new Host();
  /**
   * Set only by open; the tests that push without launching leave it null.
   */
  private MainActivity activity;

  /** Starts the app, delivers a push with this message and opens its notification. */
  private Button open(String message) throws Exception {
    // Launch-time registration needs the gms package; without it RegistrationTest expects an error
    // dialog instead.
    host.installPlayServices();
    ActivityController<MainActivity> controller = host.launch();
    activity = controller.get();
    // Host.open pauses the running activity, hands it the notification's saved tap intent through
    // newIntent and resumes it, as the framework does on a tap.
    Host.open(controller, host.push(Host.message(message)));
    return (Button) activity.findViewById(R.id.accept);
  }

  @Test
  public void pushPostsNotificationThatOpensTheApp() {
    // No activity is launched here; push runs the service's onHandleIntent directly and returns
    // notification 1.
    Notification notification = host.push(Host.message("OTG-HELLO"));

    assertEquals("OTG", notification.extras.getString(Notification.EXTRA_TITLE));
    assertEquals("OTG-HELLO", notification.extras.getCharSequence(Notification.EXTRA_TEXT));
    assertEquals("OTG-HELLO", notification.extras.getCharSequence(Notification.EXTRA_BIG_TEXT));
    Intent tap = Host.tap(notification);
    assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
    // The tap intent keeps GCM's receive action and carries the message text in the "PUSH" extra.
    assertEquals(Host.RECEIVE, tap.getAction());
    assertEquals("OTG-HELLO", tap.getStringExtra("PUSH"));
    // The receiver's startWakefulService took this lock; not held means the service released it
    // after handling the push.
    assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
  }

  @Test
  public void errorTypesArePushedByTheirTypeAndOtherTypesAsNothing() {
    Bundle error = Host.message("OTG-HELLO");
    error.putString("message_type", "send_error");
    // For message_type "send_error" the PUSH extra carries the type rather than the text, while an
    // unknown type such as "other" puts no PUSH extra.
    assertEquals("send_error", Host.tap(host.push(error)).getStringExtra("PUSH"));

    Bundle other = Host.message("OTG-HELLO");
    other.putString("message_type", "other");
    assertNull(Host.tap(host.push(other)).getStringExtra("PUSH"));
  }

  @Test
  public void openingTheHelloRequestEnablesAccept() throws Exception {
    Button accept = open("OTG-HELLO");

    assertEquals("push message:\nOTG-HELLO", ShadowToast.getTextOfLatestToast());
    // Opening the notification is expected to cancel notification 1.
    assertNull(shadowOf(host.notifications).getNotification(1));
    assertEquals("Received OTG request", Host.display(activity));
    // Only the exact text "OTG-HELLO" enables Accept; the next test sends "hello" and Accept stays
    // disabled.
    assertTrue(accept.isEnabled());
  }

  @Test
  public void openingAnotherMessageLeavesAcceptDisabled() throws Exception {
    Button accept = open("hello");

    assertEquals("push message:\nhello", ShadowToast.getTextOfLatestToast());
    assertFalse(accept.isEnabled());
  }

  @Test
  public void acceptAnswersTheServer() throws Exception {
    Button accept = open("OTG-HELLO");
    accept.performClick();
    // Accept disables itself at once, before any reply arrives.
    assertFalse(accept.isEnabled());
    // Lets the background request finish and its posted main-thread result run before the checks.
    Host.settle();

    // Exactly one MobilePost request reached the server, with post value OTG-OK.
    assertEquals(Collections.singletonList("OTG-OK"), host.server.posted);
    assertEquals("Authentication Received", Host.display(activity));
  }

  @Test
  public void acceptWithTheServerDownShowsTheError() throws Exception {
    Button accept = open("OTG-HELLO");
    // The server stops after the notification is open, so only the click's request fails; only the
    // "Error:\n" prefix of the toast is checked.
    host.server.stop();
    accept.performClick();
    Host.settle();

    assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Error:\n"));
  }

  @Test
  public void acceptWithAMalformedServerAddressShowsTheError() throws Exception {
    Button accept = open("OTG-HELLO");
    // An empty base address leaves the relative "MobilePost?post=OTG-OK" as the whole URL, which
    // java.net.URL rejects with "no protocol: MobilePost?post=OTG-OK".
    AppPrefs.getPreferences(host.app).edit().putString("server_url", "").commit();
    accept.performClick();
    Host.settle();

    assertEquals("Error:\nno protocol: MobilePost?post=OTG-OK",
        ShadowToast.getTextOfLatestToast());
  }
}
