// Stand-in for the Play store's update manager: reports what the store offers and sends the user
// to the store's page for this app.
package updates;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import tasks.Task;

public final class UpdateManager {
  private final Context context;

  UpdateManager(Context context) {
    this.context = context;
  }

  public Task getUpdateInfo() {
    return Task.forResult(UpdateInfo.of(context));
  }

  /** Opens the store's page for the app for result; type is the update type the user gets. */
  public boolean startUpdateFlow(UpdateInfo info, int type, Activity activity, int requestCode) {
    Intent intent = new Intent(Intent.ACTION_VIEW,
        Uri.parse("market://details?id=" + activity.getPackageName()))
        .putExtra("update_type", type);
    activity.startActivityForResult(intent, requestCode);
    // Always true, while Play's manager returns false and starts nothing when info disallows the
    // type.
    return true;
  }
}
