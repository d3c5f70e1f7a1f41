/*
 * Drives LocationTrackingService under Robolectric. Starting the service puts up a foreground
 * notification and asks the shadow LocationManager for GPS fixes. Simulated fixes are forwarded to
 * the open page's script and, once authorization is seen, posted to the tracking endpoint on a
 * LocalServer; the notification's action ends duty. LauncherActivity's static header and auth
 * state is reset before each test, and the advertising-id action is made unbindable for the pages
 * opened here. Fixes arrive through the main looper, so every simulation is followed by idling it
 * before anything is checked.
 */
package com.galvitro.mm.android.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import com.galvitro.mm.android.LauncherActivity;
import com.galvitro.mm.android.OffDutyActivity;

import android.location.LocationRequest;

import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import testsupport.AppHost;
import testsupport.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class LocationTrackingServiceTest {
  private final Application app = RuntimeEnvironment.getApplication();
  private final LocationManager locationManager =
      (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
  private static final String TRACKING = "/api/tracking/v1/location";
  private LocalServer server;

  @Before
  public void setUp() throws Exception {
    ShadowBuild.setTags("release-keys");
    LauncherActivity.authHeaderSeen = false;
    LauncherActivity.sharedHeaders.clear();
    shadowOf(app).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
    server = new LocalServer();
  }

  @After
  public void tearDown() {
    server.close();
  }

  private ServiceController<LocationTrackingService> start() {
    // startCommand(0, 1) passes no flags and a start id of 1 to onStartCommand.
    return Robolectric.buildService(LocationTrackingService.class,
        new Intent(app, LocationTrackingService.class)).create().startCommand(0, 1);
  }

  private List<LocationRequest> gpsRequests() {
    return shadowOf(locationManager).getLocationRequests(LocationManager.GPS_PROVIDER);
  }

  @Test
  public void startGoesForegroundWithTheOnDutyNotificationAndAsksForFixes() {
    shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    LocationTrackingService service = start().get();

    assertNotNull(app.getSystemService(NotificationManager.class)
        .getNotificationChannel("GalvitroMMLocationTrackingChannel"));
    // The notification must use id 1 and the named channel created above.
    assertEquals(1, shadowOf(service).getLastForegroundNotificationId());
    Notification notification = shadowOf(service).getLastForegroundNotification();
    assertEquals("On Duty", notification.extras.getString(Notification.EXTRA_TITLE));
    assertEquals("Go Off Duty", notification.actions[0].title.toString());
    // The periodic request replaces the immediate one, as both use the same listener.
    assertEquals(60000, gpsRequests().get(0).getIntervalMillis());
  }

  @Test
  public void startWithoutPermissionAsksForNoFixes() {
    start();
    // Without permission the service still starts but registers no GPS request.
    assertTrue(gpsRequests().isEmpty());
  }

  private static Location fix(boolean mock) {
    Location location = new Location(LocationManager.GPS_PROVIDER);
    location.setLatitude(12.5);
    location.setLongitude(77.25);
    location.setAccuracy(5.0F);
    location.setMock(mock);
    return location;
  }

  private ShadowWebView openPage() {
    // Opens a page so that forwarded fixes have a WebView to run their script in.
    return AppHost.webOf(Robolectric.buildActivity(LauncherActivity.class).setup().get());
  }

  @Test
  public void fixIsForwardedToThePageAndPostedOnceAuthorized() throws Exception {
    shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    ShadowWebView web = openPage();
    start();

    shadowOf(locationManager).simulateLocation(fix(false));
    ShadowLooper.idleMainLooper();
    // Before authorization a fix is neither evaluated on the page nor posted; poll waits 300 ms
    // for a post that must not come.
    assertNull(web.getLastEvaluatedJavascript());
    assertNull(server.poll(TRACKING, 300));

    LauncherActivity.sharedHeaders.put("Authorization", "Bearer t1");
    LauncherActivity.authHeaderSeen = true;
    Location next = fix(false);
    // The first fix has an elapsed-realtime stamp of zero; this one is stamped 61 s later.
    next.setElapsedRealtimeNanos(61_000_000_000L);
    shadowOf(locationManager).simulateLocation(next);
    ShadowLooper.idleMainLooper();
    assertEquals("trackUserLocation?.(\"12.5,77.25,5.0\")", web.getLastEvaluatedJavascript());
    LocalServer.Request post = server.take(TRACKING);
    assertEquals("POST", post.method);
    // The post goes to the exact path, with no query string.
    assertEquals("/api/tracking/v1/location", post.uri);
    assertEquals("Bearer t1", post.headers.getFirst("Authorization"));
    // The body is JSON carrying the fix's coordinates and accuracy; other fields are not checked.
    JSONObject body = new JSONObject(post.body);
    assertEquals(12.5, body.getDouble("lat"), 0);
    assertEquals(77.25, body.getDouble("lng"), 0);
    assertEquals(5.0, body.getDouble("accuracy"), 0);
  }

  @Test
  public void spoofedFixIsReportedAndNotPosted() throws Exception {
    shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    // Authorization is marked seen up front, so the missing post comes from the mock flag and not
    // from a lack of auth.
    LauncherActivity.authHeaderSeen = true;
    ShadowWebView web = openPage();
    start();

    shadowOf(locationManager).simulateLocation(fix(true));
    ShadowLooper.idleMainLooper();
    assertEquals("trackGPSSpoofing?.(\"12.5,77.25,5.0,3.0\")", web.getLastEvaluatedJavascript());
    assertNull(server.poll(TRACKING, 300));
  }

  @Test
  public void boundClientAsksForOneFix() {
    shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    // Created but never started, so the only GPS request is the one the bound client asks for.
    LocationTrackingService service =
        Robolectric.buildService(LocationTrackingService.class).create().get();
    ((LocationTrackingService.LocalBinder) service.onBind(new Intent()))
        .getService().requestCurrentLocation();
    assertEquals(1, gpsRequests().size());
    // The current-location call asks for a single update rather than a periodic stream.
    assertEquals(1, gpsRequests().get(0).getMaxUpdates());
  }

  @Test
  public void goOffDutyOpensOffDutyStopsAndRemovesUpdates() throws Exception {
    shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    ServiceController<LocationTrackingService> controller = start();
    LocationTrackingService service = controller.get();
    // The stop action is a broadcast restricted to this package; the running service must have a
    // receiver that matches it.
    Intent stop = new Intent("STOP_TRACKING").setPackage(app.getPackageName());
    assertTrue(shadowOf(app).hasReceiverForIntent(stop));

    // Sending the action's PendingIntent acts as a tap on Go Off Duty, and idling the looper
    // delivers the broadcast.
    shadowOf(service).getLastForegroundNotification().actions[0].actionIntent.send();
    ShadowLooper.idleMainLooper();
    assertEquals(OffDutyActivity.class.getName(),
        shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    // Going off duty unregisters the receiver, leaves the foreground state and stops the service
    // from within.
    assertFalse(shadowOf(app).hasReceiverForIntent(stop));
    assertTrue(shadowOf(service).isForegroundStopped());
    assertTrue(shadowOf(service).isStoppedBySelf());

    // GPS requests are checked only after the controller destroys the service, at which point they
    // must be gone.
    controller.destroy();
    assertTrue(gpsRequests().isEmpty());
  }
}
