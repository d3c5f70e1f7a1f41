// Stand-in for Play services' fused location provider factory.
package locating;

import android.content.Context;

public final class LocationClientFactory {
  private LocationClientFactory() {
  }

  public static LocationClient create(Context context) {
    return new LocationClient(context);
  }
}
