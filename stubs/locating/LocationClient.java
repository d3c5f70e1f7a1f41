// Stand-in for Play services' fused location client: the last location is the freshest last known
// fix of the framework's gps and network providers.
package locating;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

import tasks.Task;

public final class LocationClient {
  private final Context context;
  private final LocationManager locationManager;

  LocationClient(Context context) {
    this.context = context;
    locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
  }

  /**
   * A task of the freshest fix, or of null when there is none. Like the framework's gps provider,
   * it fails with a SecurityException without fine location.
   */
  public Task getLastLocation() {
    try {
      // The fused client also accepts coarse location alone, but here coarse alone fails.
      if (context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
          != PackageManager.PERMISSION_GRANTED) {
        throw new SecurityException("The gps provider needs ACCESS_FINE_LOCATION");
      }
      Location gps = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
      Location network = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
      if (gps == null || (network != null && network.getTime() > gps.getTime())) {
        return Task.forResult(network);
      }
      return Task.forResult(gps);
    } catch (SecurityException e) {
      return Task.forException(e);
    }
  }
}
