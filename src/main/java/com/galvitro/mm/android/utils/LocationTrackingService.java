package com.galvitro.mm.android.utils;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.galvitro.mm.android.LauncherActivity;
import com.galvitro.mm.android.OffDutyActivity;

import org.json.JSONException;
import org.json.JSONObject;

import app.location.SecurityChecks;
import app.location.TrackingApi;

/**
 * Foreground service that sends GPS fixes while the user is on duty. Bound clients reach it as a
 * TrackingApi through LocalBinder.
 */
public class LocationTrackingService extends Service implements TrackingApi {

  public class LocalBinder extends Binder {
    public TrackingApi getService() {
      return LocationTrackingService.this;
    }
  }

  public static Intent serviceIntent = null;
  /**
   * Gates only the forward to JS; fixes are still posted to the server when this is false.
   */
  public static boolean trackingEnabled = true;

  private Context appContext;
  private final IBinder binder = new LocalBinder();

  private LocationManager locationManager;
  private LocationListener locationListener;

  /**
   * Handles the notification's "Go Off Duty" action. It opens OffDutyActivity, unregisters itself
   * and stops the service.
   */
  private BroadcastReceiver stopReceiver =
      new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent receivedIntent) {
          if (receivedIntent.getAction() != null
              && receivedIntent.getAction().equals("STOP_TRACKING")) {
            Intent intent = new Intent(context, OffDutyActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);

            unregisterReceiver(this);
            stopForeground(true);
            stopSelf();
          }
        }
      };

  private Notification buildNotification() {
    // With a fixed id, re-creating the channel on each start keeps the existing channel rather
    // than adding a new one.
    String CHANNEL_ID = "GalvitroMMLocationTrackingChannel";
    Notification.Builder builder;

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      NotificationChannel channel =
          new NotificationChannel(
              CHANNEL_ID, "Location Tracking", NotificationManager.IMPORTANCE_DEFAULT);

      getSystemService(NotificationManager.class).createNotificationChannel(channel);

      builder = new Notification.Builder(this, CHANNEL_ID);
    } else {
      builder = new Notification.Builder(this);
    }

    // OPEN_OFF_DUTY is in the filter, but onReceive acts only on STOP_TRACKING.
    IntentFilter filter = new IntentFilter("com.galvitro.mm.android.OPEN_OFF_DUTY");
    filter.addAction("STOP_TRACKING");

    // Note: Android 13+ (TIRAMISU) requires an additional flag
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
      registerReceiver(stopReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
    } else {
      ContextCompat.registerReceiver(
          this, stopReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    // setPackage makes the broadcast go to this app, so it can reach the receiver registered as
    // not exported.
    PendingIntent stopIntent =
        PendingIntent.getBroadcast(
            this,
            55,
            new Intent("STOP_TRACKING").setPackage(getPackageName()),
            PendingIntent.FLAG_IMMUTABLE);

    Notification.Action.Builder actionBuilder =
        new Notification.Action.Builder(
            android.R.drawable.ic_media_pause, "Go Off Duty", stopIntent);
    Notification.Action action = actionBuilder.build();

    return builder
        .setContentTitle("On Duty")
        .setContentText("Location tracking when you are on duty")
        .setSmallIcon(android.R.drawable.ic_dialog_map)
        .addAction(action)
        .build();
  }

  private void startLocationUpdates() {
    boolean permissionGranted =
        ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
            == PackageManager.PERMISSION_GRANTED;

    if (permissionGranted) {
      // Asks for a GPS fix every 60000 ms (one minute) with 0 m minimum distance, so fixes arrive
      // even when the device is still. Without the permission, no updates are started.
      locationManager.requestLocationUpdates(
          LocationManager.GPS_PROVIDER, 60000, 0, locationListener);
    }
  }

  /**
   * Gives one fix at once instead of waiting for the first periodic interval. Does nothing without
   * fine location permission.
   */
  public void requestCurrentLocation() {
    // Check if ACCESS_FINE_LOCATION permission is granted
    boolean permissionGranted =
        ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
            == PackageManager.PERMISSION_GRANTED;

    if (permissionGranted) {
      // Request a single location update
      locationManager.requestSingleUpdate(
          LocationManager.GPS_PROVIDER, locationListener, Looper.getMainLooper());
    }
  }

  @Override
  public IBinder onBind(Intent intent) {
    return binder;
  }

  @Override
  public void onCreate() {
    super.onCreate();
    locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
    appContext = getApplicationContext();

    locationListener =
        new LocationListener() {
          // Root, a spoofing app, developer settings or a mock fix each count as spoofing. The fix
          // is reported to JS and the process exits after 2000 ms, which leaves the callback time
          // to run.
          private void handleLocation(
              Double lat, Double lng, Float accuracy, boolean isMock) {
            String version = SecurityChecks.getVersionName(appContext);

            boolean spoofFound =
                SecurityChecks.isDeviceCompromised()
                    || SecurityChecks.scanForSpoofingApps(
                        appContext, appContext.getPackageManager())
                    || SecurityChecks.isDevelopmentSettingsEnabled(appContext)
                    || isMock;

            if (spoofFound) {
              LauncherActivity.invokeJsCallback(
                  "trackGPSSpoofing",
                  lat + "," + lng + "," + accuracy + "," + Double.parseDouble(version));

              new Handler()
                  .postDelayed(
                      new Runnable() {
                        @Override
                        public void run() {
                          exitApp();
                        }
                      },
                      2000);
            } else {
              try {
                // No fix is forwarded or posted until authHeaderSeen is set; earlier fixes are
                // dropped.
                if (LauncherActivity.authHeaderSeen) {
                  JSONObject jsonObject = new JSONObject();
                  jsonObject.put("lat", lat);
                  jsonObject.put("lng", lng);
                  jsonObject.put("accuracy", accuracy);

                  // Forward the location to JS
                  if (lat != null && trackingEnabled) {
                    // For 12.9, 77.6 and 5.0 this builds trackUserLocation?.("12.9,77.6,5.0"). The
                    // optional call does nothing if the page has not defined the function.
                    String jsCallback =
                        "trackUserLocation?.(\""
                            + lat
                            + ","
                            + lng
                            + ","
                            + accuracy
                            + "\")";

                    LauncherActivity.runJsOnUiThread(jsCallback);
                  }

                  String locationTrackingUrl =
                      "https://app.example/api/tracking/v1/location";
                  // The reply is only logged. A failed request arrives here as an empty string.
                  HttpHelper.httpPost(
                      locationTrackingUrl,
                      jsonObject,
                      new HttpHelper.ResponseCallback() {
                        @Override
                        public void onResponse(String response) {
                          logMessage(response);
                        }
                      });
                }
              } catch (JSONException e) {
                e.printStackTrace();
              }
            }
          }

          @Override
          public void onLocationChanged(Location location) {
            Double latitude = location.getLatitude();
            Double longitude = location.getLongitude();
            Float accuracy = location.getAccuracy();
            // isMock exists from API 31 (S); older versions use isFromMockProvider.
            boolean mocked =
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                    ? location.isMock()
                    : location.isFromMockProvider();

            handleLocation(latitude, longitude, accuracy, mocked);
          }

          @Override
          public void onStatusChanged(String provider, int status, Bundle extras) {}

          @Override
          public void onProviderEnabled(String provider) {}

          @Override
          public void onProviderDisabled(String provider) {}

          private static void logMessage(String message) {
            Log.d("TrackingAPI", message);
          }

          private static void exitApp() {
            // Ends the whole app process, not just this service.
            System.exit(0);
          }
        };
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Removes both the periodic and any pending single-update requests for this listener.
    locationManager.removeUpdates(locationListener);
    // A stop by stopService or the system leaves the notification's receiver registered.
    try {
      unregisterReceiver(stopReceiver);
    } catch (IllegalArgumentException notRegistered) {
      // The notification action already unregistered it, or the service was only bound.
    }
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    requestCurrentLocation();
    startLocationUpdates();

    Notification notification = buildNotification();
    // Id 1 identifies the ongoing notification. START_STICKY lets the system restart the service,
    // and onStartCommand does not read the intent.
    startForeground(1, notification);

    return START_STICKY;
  }
}
