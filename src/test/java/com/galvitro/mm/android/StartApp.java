/*
 * Launches LauncherActivity once under Robolectric and prints what the launch set up instead of
 * asserting on it. Https is routed, fine location is granted and the advertising-id intent is
 * bound to AdvertisingIdService before the launch, so the activity's id lookup can succeed. The
 * test then idles the main looper until DeviceInfo's static id is filled, and prints the loaded
 * URL, the script interface, the started service and the id.
 */
package com.galvitro.mm.android;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.galvitro.mm.android.models.DeviceInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import adid.AdvertisingIdService;
import testsupport.AppHost;
import testsupport.LocalServer;
import testsupport.MainLooper;

/**
 * The README's start command: LauncherActivity taken through Robolectric's activity lifecycle,
 * with location granted and the advertising-id stand-in bound, printing what it shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
  @Test
  public void start() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    // No LocalServer is opened here, so any https request made during the launch fails with an
    // IOException.
    LocalServer.routeHttps();
    shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    Intent adIdService = new Intent("com.google.android.gms.ads.identifier.service.START")
        .setPackage("com.google.android.gms");
    shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(adIdService,
        new ComponentName("com.google.android.gms", AdvertisingIdService.class.getName()),
        Robolectric.setupService(AdvertisingIdService.class).onBind(adIdService));

    LauncherActivity activity = Robolectric.buildActivity(LauncherActivity.class).setup().get();
    ShadowWebView web = AppHost.webOf(activity);
    // Read right after the launch, since getNextStartedService consumes the record; null means
    // tracking was not started.
    Intent service = shadowOf(app).getNextStartedService();
    // The return value is ignored, so the printout runs whether or not an id was stored.
    MainLooper.idleUntil(() -> DeviceInfo.stored_ad_id != null);

    System.out.println("Page loaded: " + web.getLastLoadedUrl());
    System.out.println("JavaScript interface: " + LauncherActivity.JS_INTERFACE_NAME + " -> "
        + web.getJavascriptInterface(LauncherActivity.JS_INTERFACE_NAME).getClass().getName());
    System.out.println("Tracking service started: "
        + (service == null ? "no" : service.getComponent().getClassName()));
    System.out.println("Advertising id: " + DeviceInfo.stored_ad_id);
  }
}
