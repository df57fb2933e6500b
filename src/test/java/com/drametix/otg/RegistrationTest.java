/*
 * Checks what the first launch does about registration. With the gms package installed and the
 * Host server up, launching MainActivity should register the GCM id with the server and store it
 * under "registration_id". It should also store the app version under "appVersion" and show the
 * server's reply. Other tests check that the stored id is reused until the stored version differs,
 * and that a missing network, a stopped server or missing Play services leave no id stored.
 */
package com.drametix.otg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;

import com.drametix.otg.prefs.AppPrefs;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

/** Job 1: the first start registers the phone. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {

  @Rule
  public final Host host = new Host();
  /**
   * Declared after host, so host.app is already set; edits made later through the app show up in
   * this same preferences object.
   */
  private final SharedPreferences prefs = AppPrefs.getPreferences(host.app);

  @Test
  public void firstStartRegistersThePhone() throws Exception {
    host.installPlayServices();
    MainActivity activity = host.launch().get();

    String id = prefs.getString("registration_id", "");
    // The id is read back from the preferences rather than written out, and the server must have
    // received exactly that one id.
    assertEquals(Collections.singletonList(id), host.server.registered);
    assertEquals(1, prefs.getInt("appVersion", 0));
    assertEquals("Device registered", Host.display(activity));
  }

  @Test
  public void storedRegistrationIsReusedUntilTheAppVersionChanges() throws Exception {
    host.installPlayServices();
    host.launch();
    host.launch();
    assertEquals(1, host.server.registered.size());

    // Writing 0 makes the stored version differ from the app's, so the next launch registers again
    // and writes 1 back.
    prefs.edit().putInt("appVersion", 0).commit();
    host.launch();
    assertEquals(2, host.server.registered.size());
    assertEquals(1, prefs.getInt("appVersion", 0));
  }

  @Test
  public void registeringWithoutNetworkShowsTheError() throws Exception {
    host.installPlayServices();
    // With no active network, GoogleCloudMessaging.register throws
    // IOException("SERVICE_NOT_AVAILABLE"), whose message the toast shows.
    shadowOf((ConnectivityManager) host.app.getSystemService(Context.CONNECTIVITY_SERVICE))
        .setActiveNetworkInfo(null);
    host.launch();

    assertEquals("Error:\nSERVICE_NOT_AVAILABLE", ShadowToast.getTextOfLatestToast());
    assertTrue(host.server.registered.isEmpty());
    assertEquals("", prefs.getString("registration_id", ""));
  }

  @Test
  public void idIsNotKeptWhenTheServerMissesIt() throws Exception {
    host.installPlayServices();
    // The server is stopped before launch, so the registration request fails and the id must not
    // be kept.
    host.server.stop();
    host.launch();

    assertEquals("", prefs.getString("registration_id", ""));
  }

  @Test
  public void withoutPlayServicesTheErrorDialogShowsAndNothingRegisters() throws Exception {
    // No installPlayServices, so the Play services check gives SERVICE_MISSING.
    host.launch();

    assertTrue(ShadowDialog.getLatestDialog().isShowing());
    assertTrue(host.server.registered.isEmpty());
    assertEquals("", prefs.getString("registration_id", ""));
  }
}
