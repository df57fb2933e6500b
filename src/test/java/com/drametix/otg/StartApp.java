/*
 * Takes the app through one push under Robolectric and prints the state after each step instead of
 * asserting. The steps are launch, a push whose text comes from the "push" system property
 * (default "OTG-HELLO"), a tap on its notification, and Accept if it is enabled. Each print shows
 * the display, the Accept state, the latest toast, notification 1 and the server's records.
 */
package com.drametix.otg;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.widget.Button;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app in its host, Robolectric, and takes it through one push:
 * mvn -q test -Dtest=StartApp [-Dpush=message]. It prints what the screen shows; it is no test.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

  @Rule
  public final Host host = new Host();
  private MainActivity activity;

  private void show(String step) {
    Button accept = (Button) activity.findViewById(R.id.accept);
    // Null once opening the notification has cancelled it, printed as "none".
    Notification notification = shadowOf(host.notifications).getNotification(1);
    System.out.println("== " + step + "\n  display: " + Host.display(activity)
        + "\n  Accept: " + (accept.isEnabled() ? "enabled" : "disabled")
        + "\n  latest toast: " + ShadowToast.getTextOfLatestToast()
        + "\n  notification: " + (notification == null ? "none"
            : notification.extras.getCharSequence(Notification.EXTRA_TITLE) + " / "
                + notification.extras.getCharSequence(Notification.EXTRA_TEXT))
        + "\n  server: registered " + host.server.registered + ", posted " + host.server.posted);
  }

  @Test
  public void start() throws Exception {
    host.installPlayServices();
    ActivityController<MainActivity> controller = host.launch();
    activity = controller.get();
    show("started");
    Notification notification =
        host.push(Host.message(System.getProperty("push", "OTG-HELLO")));
    show("push delivered");
    Host.open(controller, notification);
    show("notification opened");
    Button accept = (Button) activity.findViewById(R.id.accept);
    // Accept stays disabled for any text but "OTG-HELLO", so the last step is skipped then.
    if (accept.isEnabled()) {
      accept.performClick();
      // Without settle the print would come before the server's reply reaches the display.
      Host.settle();
      show("Accept tapped");
    }
  }
}
