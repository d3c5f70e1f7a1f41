// Stand-in for the Play store's in-app update service. It keeps what the store offers for this
// app: by default nothing newer; only a test's own call to publish sets a version.
package updates;

import android.content.Context;

public final class UpdateManagerFactory {
  static long publishedVersionCode = -1;
  static int[] publishedTypes = {};

  private UpdateManagerFactory() {
  }

  public static UpdateManager create(Context context) {
    return new UpdateManager(context);
  }

  /** The store now offers versionCode, installable with the given update types. */
  public static void publish(long versionCode, int... allowedTypes) {
    publishedVersionCode = versionCode;
    publishedTypes = allowedTypes.clone();
  }
}
