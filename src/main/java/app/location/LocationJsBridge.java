/*
 * Exposes getLatestLocation to a WebView's JavaScript. Each call builds a new LocationFetcher, and
 * when a location arrives the anonymous listener runs the SecurityChecks tests and answers through
 * LauncherActivity.invokeJsCallback on the UI thread. When no check fires, "lat,lng,acc" goes to
 * trackUserLocation; otherwise "lat,lng,acc,version" goes to trackGPSSpoofing and the process
 * exits two seconds later. The context must be an Activity, because results are posted with
 * runOnUiThread.
 */
package app.location;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.os.Build;
import android.os.Handler;
import android.webkit.JavascriptInterface;

import com.galvitro.mm.android.LauncherActivity;

import tasks.SuccessListener;

public class LocationJsBridge {
    private Context context;

    public LocationJsBridge(Context context) {
        this.context = context;
    }

    @JavascriptInterface
    public void getLatestLocation() {
        new LocationFetcher(this.context).fetchLocation(new SuccessListener() {
            private static void exitApp() {
                System.exit(0);
            }

            private static void reportSpoof(final double lat, final double lng, final double acc, String versionStr) {
                // The version name is parsed as a double, so it must be numeric: "3.2" with lat
                // 12.5, lng 77.1 and acc 20.0 gives "12.5,77.1,20.0,3.2", while "NOT_FOUND" or
                // "1.2.3" throws NumberFormatException.
                final String val = lat + "," + lng + "," + acc + "," + Double.parseDouble(versionStr);
                LauncherActivity.invokeJsCallback("trackGPSSpoofing", val);
                // reportSpoof runs through runOnUiThread, so this Handler binds to the main looper
                // and exits 2000 ms after the callback is sent.
                new Handler().postDelayed(() -> exitApp(), 2000L);
            }

            private static void reportLocation(final double lat, final double lng, final double acc) {
                final String val = lat + "," + lng + "," + acc;
                LauncherActivity.invokeJsCallback("trackUserLocation", val);
            }

            @Override
            public void onSuccess(Object location) {
                onLocation((Location) location);
            }

            public void onLocation(Location location) {
                // A null location reports nothing to JavaScript.
                if (location != null) {
                    double lat = location.getLatitude();
                    double lng = location.getLongitude();
                    double acc = location.getAccuracy();
                    // isMock exists only from API 31 (S); older releases use isFromMockProvider.
                    boolean isMock = Build.VERSION.SDK_INT < Build.VERSION_CODES.S ? location.isFromMockProvider() : location.isMock();
                    // The checks short-circuit in order, so a rooted device never reaches the
                    // package scan or its toast.
                    if (SecurityChecks.isDeviceCompromised() || SecurityChecks.scanForSpoofingApps(LocationJsBridge.this.context.getApplicationContext(), LocationJsBridge.this.context.getPackageManager())
                            || SecurityChecks.isDevelopmentSettingsEnabled(LocationJsBridge.this.context.getApplicationContext()) || isMock) {
                        String versionStr = SecurityChecks.getVersionName(LocationJsBridge.this.context);
                        ((Activity) LocationJsBridge.this.context).runOnUiThread(() -> reportSpoof(lat, lng, acc, versionStr));
                    } else {
                        ((Activity) LocationJsBridge.this.context).runOnUiThread(() -> reportLocation(lat, lng, acc));
                    }
                }
            }
        });
    }
}
