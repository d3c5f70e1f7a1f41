/*
 * Asks a LocationClient, created once per instance, for the last known location, but only when
 * fine or coarse location permission is granted. Success goes straight to the caller's listener
 * and failure to a long toast. Without either permission the call returns silently, so the
 * listener is never called.
 */
package app.location;

import android.content.Context;
import android.content.pm.PackageManager;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import locating.LocationClient;
import locating.LocationClientFactory;

import tasks.SuccessListener;

public class LocationFetcher {
    private Context context;
    private LocationClient client;

    public LocationFetcher(Context context) {
        this.context = context;
        this.client = LocationClientFactory.create(context);
    }

    public void fetchLocation(final SuccessListener listener) {
        if (ContextCompat.checkSelfPermission(this.context, "android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED ||
            ContextCompat.checkSelfPermission(this.context, "android.permission.ACCESS_COARSE_LOCATION") == PackageManager.PERMISSION_GRANTED) {
            this.client.getLastLocation().addSuccessListener(listener).addFailureListener((Exception e) -> {
                onLocationError(e);
            });
        }
    }

    /**
     * The exception is not inspected; every failure shows the same message.
     */
    private void onLocationError(Exception e) {
        Toast.makeText(context, "Error fetching location. Try re-enabling GPS in your device/restarting your device", Toast.LENGTH_LONG).show();
    }
}
