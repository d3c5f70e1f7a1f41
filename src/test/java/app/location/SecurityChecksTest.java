package app.location;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.provider.Settings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import testsupport.AppHost;
import updates.UpdateManagerFactory;

@RunWith(RobolectricTestRunner.class)
public class SecurityChecksTest {
  private final Application app = RuntimeEnvironment.getApplication();
  private Activity activity;

  @Before
  public void setUp() {
    UpdateManagerFactory.publish(-1);
    activity = Robolectric.buildActivity(Activity.class).setup().get();
  }

  private void install(String packageName) {
    AppHost.install(app, packageName);
  }

  @Test
  public void updateCheckStartsTheFlowTheStoreAllows() {
    UpdateManagerFactory.publish(4, 1, 0);
    assertTrue(SecurityChecks.isAppUpdateAvailable(app));
    SecurityChecks.initUpdateCheck(activity);
    ShadowActivity.IntentForResult flow = shadowOf(activity).getNextStartedActivityForResult();
    assertEquals(5502, flow.requestCode);
    assertEquals(1, flow.intent.getIntExtra("update_type", -1));
    assertEquals("market://details?id=com.galvitro.mm.android", flow.intent.getDataString());

    UpdateManagerFactory.publish(4, 0);
    SecurityChecks.initUpdateCheck(activity);
    assertEquals(0, shadowOf(activity).getNextStartedActivityForResult().intent
        .getIntExtra("update_type", -1));
  }

  @Test
  public void updateCheckWithNothingNewerStartsNothing() {
    UpdateManagerFactory.publish(3, 1, 0);
    assertFalse(SecurityChecks.isAppUpdateAvailable(app));
    SecurityChecks.initUpdateCheck(activity);
    assertNull(shadowOf(activity).getNextStartedActivityForResult());
  }

  @Test
  public void updateRequiredDialogCannotBeCancelledAndOpensTheStore() {
    SecurityChecks.showUpdateRequiredDialog(activity);
    AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
    assertFalse(shadowOf(dialog).isCancelable());
    dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    ShadowLooper.idleMainLooper();
    assertEquals("market://details?id=com.galvitro.mm.android",
        shadowOf(activity).getNextStartedActivity().getDataString());

    // With no app for market: links, nothing opens and nothing is thrown.
    shadowOf(app).checkActivities(true);
    SecurityChecks.openPlayStore(activity);
    assertNull(shadowOf(activity).getNextStartedActivity());
  }

  @Test
  public void versionsComeFromTheManifestOrTheirFallbacks() {
    assertEquals(3, SecurityChecks.getVersionCode(app));
    assertEquals("3", SecurityChecks.getVersionName(app));
    Context absent = new ContextWrapper(app) {
      @Override
      public String getPackageName() {
        return "com.example.absent";
      }
    };
    assertEquals(-1, SecurityChecks.getVersionCode(absent));
    assertEquals("NOT_FOUND", SecurityChecks.getVersionName(absent));
  }

  @Test
  public void listSpoofingAppsNamesTheInstalledListedPackages() {
    assertEquals("", SecurityChecks.listSpoofingApps(app.getPackageManager()));
    install("com.fly.gps");
    install("com.lexa.fakegps");
    install("com.example.maps");
    assertEquals("com.lexa.fakegps,com.fly.gps,",
        SecurityChecks.listSpoofingApps(app.getPackageManager()));
  }

  @Test
  public void scanForSpoofingAppsAppliesTheRegexAndContainsRules() {
    install("com.example.maps");
    install("com.example.roster");
    assertFalse(SecurityChecks.scanForSpoofingApps(app, app.getPackageManager()));
    assertNull(ShadowToast.getLatestToast());
    // regex, dots matching any character, case-insensitive, then the contains rules
    for (String name : new String[] {"comXflyYgps", "COM.LEXA.FAKEGPS", "org.rosteam.app",
        "my.mocklocation", "my.fake.gps.x"}) {
      install(name);
      assertTrue(name, SecurityChecks.scanForSpoofingApps(app, app.getPackageManager()));
      assertEquals("You are using " + name + " for GPS Spoofing. Your action is noted.",
          ShadowToast.getTextOfLatestToast());
      shadowOf(app.getPackageManager()).removePackage(name);
    }
    // contains rules are case-sensitive
    install("my.MockLocation");
    assertFalse(SecurityChecks.scanForSpoofingApps(app, app.getPackageManager()));
  }

  @Test
  public void deviceAndDeveloperChecks() {
    ShadowBuild.setTags("release-keys");
    assertFalse(SecurityChecks.isDeviceCompromised());
    ShadowBuild.setTags("test-keys");
    assertTrue(SecurityChecks.isDeviceCompromised());

    assertFalse(SecurityChecks.isDevelopmentSettingsEnabled(app));
    Settings.Secure.putInt(app.getContentResolver(), "development_settings_enabled", 1);
    assertTrue(SecurityChecks.isDevelopmentSettingsEnabled(app));
  }

  @Test
  public void deviceStateChecks() {
    assertTrue(SecurityChecks.isNetworkAvailable(app));
    shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
    assertFalse(SecurityChecks.isNetworkAvailable(app));

    LocationManager lm = app.getSystemService(LocationManager.class);
    shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
    shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
    assertFalse(SecurityChecks.isLocationEnabled(app));
    shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
    assertTrue(SecurityChecks.isLocationEnabled(app));

    assertFalse(SecurityChecks.hasCameraPermission(app));
    shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
    assertTrue(SecurityChecks.hasCameraPermission(app));

    shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    assertFalse(SecurityChecks.hasLocationPermission(app));
    shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
    assertTrue(SecurityChecks.hasLocationPermission(app));
  }

  @Test
  public void permissionRequestsAskForTheirPermissionWithTheGivenCode() {
    SecurityChecks.requestCameraPermission(activity, 7);
    assertRequested(7, Manifest.permission.CAMERA);
    SecurityChecks.requestLocationPermission(activity, 8);
    assertRequested(8, Manifest.permission.ACCESS_FINE_LOCATION,
        Manifest.permission.ACCESS_COARSE_LOCATION);
    SecurityChecks.requestNotificationPermission(activity, 9);
    assertRequested(9, Manifest.permission.POST_NOTIFICATIONS);
  }

  private void assertRequested(int code, String... permissions) {
    ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
    assertEquals(code, request.requestCode);
    assertArrayEquals(permissions, request.requestedPermissions);
  }

  @Test
  public void prefsGiveBackWhatWasStored() {
    assertNull(Prefs.getPref(app, "token"));
    Prefs.putPref(app, "token", "abc");
    assertEquals("abc", Prefs.getPref(app, "token"));
  }
}
