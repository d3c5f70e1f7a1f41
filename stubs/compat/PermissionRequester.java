// Stub standing in for AndroidX's ActivityCompat permission request, handing on to
// Activity.requestPermissions.
package compat;

import android.app.Activity;

public final class PermissionRequester {
  private PermissionRequester() {
  }

  public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
    // Skips ActivityCompat's IllegalArgumentException for empty permission names.
    activity.requestPermissions(permissions, requestCode);
  }
}
