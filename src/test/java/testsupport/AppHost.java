/*
 * Static helpers that reach into the Robolectric host. One returns the shadow of the WebView an
 * activity set as its content. The other registers a package with the shadow PackageManager so
 * that code listing installed apps finds it.
 */
package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.robolectric.shadows.ShadowWebView;

/** What tests read from or put into the Robolectric host. */
public final class AppHost {
  private AppHost() {
  }

  /** The WebView that an activity shows as its content. */
  public static ShadowWebView webOf(Activity activity) {
    // Expects the WebView as the first child of the content frame; any other layout throws a
    // ClassCastException here.
    return shadowOf((WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));
  }

  /** Installs an app of that package name on the host. */
  public static void install(Context context, String packageName) {
    PackageInfo info = new PackageInfo();
    info.packageName = packageName;
    info.applicationInfo = new ApplicationInfo();
    info.applicationInfo.packageName = packageName;
    // The package is added to the shadow PackageManager of the given context.
    shadowOf(context.getPackageManager()).installPackage(info);
  }
}
