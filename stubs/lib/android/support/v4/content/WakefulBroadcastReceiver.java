/*
 * Stand-in for the Android support library's WakefulBroadcastReceiver: startWakefulService holds a
 * partial wake lock for the service it starts until the service calls completeWakefulIntent.
 */
package android.support.v4.content;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import java.util.HashMap;
import java.util.Map;

public abstract class WakefulBroadcastReceiver extends BroadcastReceiver {

  private static final String LOCK_ID = "android.support.content.wakelockid";
  private static final Map<Integer, PowerManager.WakeLock> LOCKS = new HashMap<>();
  private static int lastId = 0;

  public static ComponentName startWakefulService(Context context, Intent intent) {
    PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
    PowerManager.WakeLock lock =
        powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "otg:wakeful");
    synchronized (LOCKS) {
      intent.putExtra(LOCK_ID, ++lastId);
      LOCKS.put(lastId, lock);
    }
    // Unlike the support library, this takes the lock even when startService finds no service.
    lock.acquire(60 * 1000);
    return context.startService(intent);
  }

  /** Releases the wake lock taken for the intent; false when it holds none. */
  public static boolean completeWakefulIntent(Intent intent) {
    PowerManager.WakeLock lock;
    synchronized (LOCKS) {
      lock = LOCKS.remove(intent.getIntExtra(LOCK_ID, 0));
    }
    if (lock == null) {
      return false;
    }
    lock.release();
    return true;
  }
}
