/*
 * Drives LauncherActivity through Robolectric's lifecycle to check that a launch loads the page
 * into a WebView, exposes a LocationJsBridge named Android to its script, starts
 * LocationTrackingService once fine location is granted, and copies the Authorization header of
 * intercepted requests into static state. The bridge tests place a last-known GPS fix in the
 * shadow LocationManager and read back the JavaScript the activity evaluated. LauncherActivity
 * keeps its headers and auth flag in static fields, so setUp resets them before every test, along
 * with the https route and the build tags.
 */
package com.galvitro.mm.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.AppHost.webOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.webkit.WebResourceRequest;

import com.galvitro.mm.android.utils.LocationTrackingService;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import app.location.LocationJsBridge;
import testsupport.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class LauncherActivityTest {
  private final Application app = RuntimeEnvironment.getApplication();

  @Before
  public void setUp() {
    // No LocalServer is opened in this class, so any https connection the activity makes fails
    // with an IOException instead of going out.
    LocalServer.routeHttps();
    ShadowBuild.setTags("release-keys");
    // Static fields outlive each test in the same JVM; without these resets an earlier test's
    // header or auth flag would leak in.
    LauncherActivity.authHeaderSeen = false;
    LauncherActivity.sharedHeaders.clear();
    // No advertising-id service: the launch's AdIdTask fails at once.
    shadowOf(app).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
  }

  private LauncherActivity launch() {
    return Robolectric.buildActivity(LauncherActivity.class).setup().get();
  }

  @Test
  public void launchLoadsPageJoinsBridgeCapturesAuthorizationAndStartsTracking() {
    shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    LauncherActivity activity = launch();
    ShadowWebView web = webOf(activity);

    assertEquals("https://app.example/", web.getLastLoadedUrl());
    assertTrue(web.getJavascriptInterface("Android") instanceof LocationJsBridge);
    Intent started = shadowOf(app).getNextStartedService();
    assertEquals(LocationTrackingService.class.getName(), started.getComponent().getClassName());
    // The started intent must also match the one the service class keeps statically, not just by
    // class name.
    assertEquals(started.getComponent(), LocationTrackingService.serviceIntent.getComponent());

    // The interceptor is called directly with a null view and a hand-built request; it must copy
    // the header into sharedHeaders and set authHeaderSeen.
    web.getWebViewClient().shouldInterceptRequest(null, request(Map.of("Authorization", "Bearer t1")));
    assertEquals("Bearer t1", LauncherActivity.sharedHeaders.get("Authorization"));
    assertTrue(LauncherActivity.authHeaderSeen);
  }

  @Test
  public void launchWithoutPermissionAsksForItAndStartsTrackingOnceGranted() {
    LauncherActivity activity = launch();
    // Without permission the launch asks for fine location and starts no service until a result
    // arrives.
    assertEquals(Manifest.permission.ACCESS_FINE_LOCATION,
        shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
    assertNull(shadowOf(app).getNextStartedService());

    shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    // The request code is read back from the shadow, so the result matches whatever code the
    // activity used.
    activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode,
        new String[] {Manifest.permission.ACCESS_FINE_LOCATION},
        new int[] {PackageManager.PERMISSION_GRANTED});
    assertEquals(LocationTrackingService.class.getName(),
        shadowOf(app).getNextStartedService().getComponent().getClassName());
  }

  /**
   * Builds a fixed GPS fix; the mock flag decides whether the bridge reports a location or
   * spoofing.
   */
  private static Location fix(boolean mock) {
    Location location = new Location(LocationManager.GPS_PROVIDER);
    location.setLatitude(12.5);
    location.setLongitude(77.25);
    location.setAccuracy(5.0F);
    location.setTime(1000L);
    location.setMock(mock);
    return location;
  }

  private ShadowWebView pageWithFix(Location location) {
    shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    LauncherActivity activity = launch();
    // The fix is set after launch, so it is read when getLatestLocation runs rather than at
    // startup.
    shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
        .setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    ShadowWebView web = webOf(activity);
    ((LocationJsBridge) web.getJavascriptInterface("Android")).getLatestLocation();
    return web;
  }

  @Test
  public void getLatestLocationReportsTheFix() {
    ShadowWebView web = pageWithFix(fix(false));
    // The script calls trackUserLocation through optional chaining, with latitude, longitude and
    // accuracy joined by commas, so a page lacking that function ignores it.
    assertEquals("trackUserLocation?.(\"12.5,77.25,5.0\")", web.getLastEvaluatedJavascript());
  }

  @Test
  public void getLatestLocationReportsSpoofingWithTheVersion() {
    ShadowWebView web = pageWithFix(fix(true));
    // A mock fix goes to trackGPSSpoofing instead, with a fourth value appended after the
    // accuracy.
    assertEquals("trackGPSSpoofing?.(\"12.5,77.25,5.0,3.0\")", web.getLastEvaluatedJavascript());
  }

  @Test
  public void getLatestLocationReportsNothingWithoutAFix() {
    // A null last-known fix produces no script at all.
    assertNull(pageWithFix(null).getLastEvaluatedJavascript());
  }

  @Test
  public void getLatestLocationDoesNothingWithoutPermission() {
    LauncherActivity activity = launch();
    shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
        .setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(false));
    ((LocationJsBridge) webOf(activity).getJavascriptInterface("Android")).getLatestLocation();
    assertNull(webOf(activity).getLastEvaluatedJavascript());
    // Missing permission is silent: neither a script nor a toast appears.
    assertNull(ShadowToast.getLatestToast());
  }

  @Test
  public void getLatestLocationShowsAToastWhenTheFetchFails() {
    // Only coarse location is granted, so the fetch fails, and the failure surfaces as a toast
    // whose text starts with the fixed prefix.
    shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
    LauncherActivity activity = launch();
    ((LocationJsBridge) webOf(activity).getJavascriptInterface("Android")).getLatestLocation();
    assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Error fetching location"));
  }

  @Test
  public void callbacksReachNoPageOnceItIsClosed() {
    shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    org.robolectric.android.controller.ActivityController<LauncherActivity> controller =
        Robolectric.buildActivity(LauncherActivity.class).setup();
    ShadowWebView web = webOf(controller.get());
    // The static helpers reach the page through the live activity; after destroy they must drop
    // the call, so the last evaluated script stays the earlier one.
    LauncherActivity.invokeJsCallback("trackUserLocation", "1,2,3");
    assertEquals("trackUserLocation?.(\"1,2,3\")", web.getLastEvaluatedJavascript());
    controller.pause().stop().destroy();
    LauncherActivity.runJsOnUiThread("later()");
    assertEquals("trackUserLocation?.(\"1,2,3\")", web.getLastEvaluatedJavascript());
  }

  private static WebResourceRequest request(Map<String, String> headers) {
    // A request to the page's API path whose headers come from the given map; the other methods
    // return fixed values.
    return new WebResourceRequest() {
      public Uri getUrl() { return Uri.parse("https://app.example/api"); }
      public boolean isForMainFrame() { return false; }
      public boolean isRedirect() { return false; }
      public boolean hasGesture() { return false; }
      public String getMethod() { return "GET"; }
      public Map<String, String> getRequestHeaders() { return headers; }
    };
  }
}
