// Stub standing in for AndroidX's notification channel helper (minified name m.h_2), handing on
// to NotificationChannel.
package m;

import android.app.NotificationChannel;

public final class h_2 {
  private h_2() {
  }

  public static NotificationChannel a(String id, CharSequence name, int importance) {
    return new NotificationChannel(id, name, importance);
  }
}
