// Stand-in for the Play store's update info: what the store offers against the installed version.
package updates;

import android.content.Context;
import android.content.pm.PackageManager;

public final class UpdateInfo {
  public static final int UPDATE_NOT_AVAILABLE = 1;
  public static final int UPDATE_AVAILABLE = 2;

  private final int availability;
  private final int[] allowedTypes;

  private UpdateInfo(int availability, int[] allowedTypes) {
    this.availability = availability;
    this.allowedTypes = allowedTypes;
  }

  public static UpdateInfo of(Context context) {
    long installed;
    try {
      installed = context.getPackageManager()
          .getPackageInfo(context.getPackageName(), 0).getLongVersionCode();
    } catch (PackageManager.NameNotFoundException e) {
      installed = Long.MAX_VALUE;
    }
    return UpdateManagerFactory.publishedVersionCode > installed
        ? new UpdateInfo(UPDATE_AVAILABLE, UpdateManagerFactory.publishedTypes)
        : new UpdateInfo(UPDATE_NOT_AVAILABLE, new int[0]);
  }

  public int availability() {
    return availability;
  }

  /** 1 immediate, 0 flexible. */
  public boolean isTypeAllowed(int type) {
    for (int allowed : allowedTypes) {
      if (allowed == type) {
        return true;
      }
    }
    return false;
  }
}
