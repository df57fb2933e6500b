/*
 * Stand-in for the Android support library's notification builder, under the shipped name that
 * NotificationSender calls (android.support.v4.app.av). It hands on to android.app.Notification.Builder.
 */
package android.support.v4.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;

public class av {

  private final Context context;
  private final Notification.Builder builder;

  public av(Context context) {
    this.context = context;
    builder = new Notification.Builder(context);
  }

  /** Small icon: the app's own icon. */
  public av a() {
    builder.setSmallIcon(context.getApplicationInfo().icon);
    return this;
  }

  /** Title. */
  public av a(CharSequence title) {
    builder.setContentTitle(title);
    return this;
  }

  /** Style. */
  public av a(au style) {
    builder.setStyle(style.style);
    return this;
  }

  /** Text. */
  public av b(CharSequence text) {
    builder.setContentText(text);
    return this;
  }

  /** Intent sent on a tap. */
  public av a(PendingIntent intent) {
    builder.setContentIntent(intent);
    return this;
  }

  /** Builds the notification. */
  public Notification b() {
    return builder.build();
  }
}
