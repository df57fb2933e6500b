/*
 * Stand-in for the Android support library's big-text style, under the shipped name that
 * NotificationSender calls (android.support.v4.app.au). It hands on to android.app.Notification.BigTextStyle.
 */
package android.support.v4.app;

import android.app.Notification;

public class au {

  final Notification.BigTextStyle style = new Notification.BigTextStyle();

  /** Big text. */
  public au a(CharSequence text) {
    style.bigText(text);
    return this;
  }
}
