/*
 * Static helpers for device state and platform actions: root signs, installed spoofing apps,
 * developer settings, network and location availability, permissions, version lookup and app
 * updates. The only shared state is the spoofing list, which the static initializer builds once.
 * scanForSpoofingApps matches it as a case-insensitive regex, while listSpoofingApps looks up each
 * name directly. initUpdateCheck reaches startUpdateFlow asynchronously, and
 * showUpdateRequiredDialog reaches openPlayStore through its button.
 */
package app.location;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.galvitro.mm.android.models.DeviceInfo;

import compat.FeatureState;
import compat.PermissionRequester;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import updates.UpdateInfo;
import updates.UpdateManager;
import updates.UpdateManagerFactory;

public abstract class SecurityChecks {
    /**
     * Exact package names; spoofingPattern is compiled from them once, so reassigning this array
     * later changes listSpoofingApps but not scanForSpoofingApps.
     */
    public static String[] spoofingPackages;
    static Pattern spoofingPattern;
    static String spoofingPackageList;

    private static boolean isDebugBuild() {
        String tags = Build.TAGS;
        // Builds signed with test keys carry "test-keys" in Build.TAGS; null tags count as not a
        // test build.
        return tags != null && tags.contains("test-keys");
    }

    private static boolean hasSuBinaryFile() {
        String[] suBinaries = new String[]{
            "/system/app/Superuser.apk", 
            "/sbin/su", 
            "/system/bin/su", 
            "/system/xbin/su", 
            "/data/local/xbin/su", 
            "/data/local/bin/su", 
            "/system/sd/xbin/su", 
            "/system/bin/failsafe/su", 
            "/data/local/su"
        };
        // Returns at the first listed path that exists.
        for (String path : suBinaries) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }

    private static boolean hasSuBinaryPath() {
        String[] suBinaries = new String[]{
            "/system/app/Superuser.apk", 
            "/sbin/su", 
            "/system/bin/su", 
            "/system/xbin/su", 
            "/data/local/xbin/su", 
            "/data/local/bin/su", 
            "/system/sd/xbin/su", 
            "/system/bin/failsafe/su", 
            "/data/local/su"
        };
        for (String path : suBinaries) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }

    public static void initUpdateCheck(Context ctx) {
        UpdateManager manager = UpdateManagerFactory.create(ctx);
        manager.getUpdateInfo().addSuccessListener((info) -> startUpdateFlow(manager, ctx, (UpdateInfo) info));
    }

    public static int getVersionCode(Context context) {
        try {
            // Returns -1 when the package cannot be found.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return -1;
        }
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // "NOT_FOUND" is returned as the version name when the package lookup fails.
            return "NOT_FOUND";
        }
    }

    public static DeviceInfo createDeviceInfo(Context context) {
        return new DeviceInfo(context);
    }

    /**
     * Each listed package that is installed is appended with a trailing comma, e.g. two hits give
     * "com.fly.gps,ru.gavrikov.mocklocations,"; no hits give "".
     */
    public static String listSpoofingApps(PackageManager pm) {
        StringBuilder sb = new StringBuilder();
        for (String pkg : spoofingPackages) {
            try {
                ApplicationInfo appInfo = pm.getApplicationInfo(pkg, PackageManager.GET_META_DATA);
                sb.append(appInfo.packageName + ",");
            } catch (PackageManager.NameNotFoundException e) {
                // Not being installed is the expected case, so it is only logged.
                Log.d("DeviceDetailsModule", pkg + " not found. (Good thing)");
            }
        }
        if (sb.length() > 0) {
            return sb.toString();
        }
        return "";
    }

    /**
     * Walks every installed app; find() lets the pattern match any listed name anywhere in the
     * package name, ignoring case, while the extra contains checks are case-sensitive.
     */
    public static boolean scanForSpoofingApps(Context context, PackageManager pm) {
        for (ApplicationInfo app : pm.getInstalledApplications(PackageManager.GET_META_DATA)) {
            Log.i("Application name", app.packageName);
            Matcher m = spoofingPattern.matcher(app.packageName);
            if (m.find() || app.packageName.contains("mocklocation") ||
                app.packageName.contains("fakegps") ||
                app.packageName.contains("fake.gps") ||
                app.packageName.contains("rosteam") ||
                app.packageName.contains("gpsemulator") ||
                app.packageName.contains("mock location") ||
                app.packageName.contains("fake gps")) {
                // The first match shows a toast and returns true; apps after it are not examined.
                Toast.makeText(context, "You are using " + app.packageName + " for GPS Spoofing. Your action is noted.", Toast.LENGTH_SHORT).show();
                return true;
            }
        }
        return false;
    }

    public static boolean hasCameraPermission(Context context) {
        return ContextCompat.checkSelfPermission(context, "android.permission.CAMERA") == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isDevelopmentSettingsEnabled(Context context) {
        // A missing setting defaults to 0, which counts as disabled.
        return Settings.Secure.getInt(context.getApplicationContext().getContentResolver(),
                "development_settings_enabled", 0) != 0;
    }

    public static boolean isDeviceCompromised() {
        // Short-circuits, so the file checks run only when the build tags are not test-keys.
        return isDebugBuild() || hasSuBinaryFile() || hasSuBinaryPath();
    }

    public static boolean isNetworkAvailable(Context context) {
        // True only when an active network is connected or connecting; a null manager or no active
        // network gives false.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo ni = cm.getActiveNetworkInfo();
            if (ni != null && ni.isConnectedOrConnecting()) {
                return true;
            }
        }
        return false;
    }

    public static boolean isLocationEnabled(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (lm != null) {
            // Either the "gps" or the "network" provider being enabled is enough.
            boolean gpsEnabled = lm.isProviderEnabled("gps");
            boolean networkEnabled = lm.isProviderEnabled("network");
            return gpsEnabled || networkEnabled;
        }
        return false;
    }

    public static boolean hasLocationPermission(Context context) {
        // Requires both permissions, whereas LocationFetcher proceeds with either one.
        return ContextCompat.checkSelfPermission(context, "android.permission.ACCESS_COARSE_LOCATION") == PackageManager.PERMISSION_GRANTED
            && ContextCompat.checkSelfPermission(context, "android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isAppUpdateAvailable(Context context) {
        return FeatureState.from(context).isEnabled();
    }

    private static void startUpdateFlow(UpdateManager manager, Context context, UpdateInfo info) {
        // Type 1 is tried before type 0, and both need UPDATE_AVAILABLE. Any other result only
        // logs.
        if (info.availability() == UpdateInfo.UPDATE_AVAILABLE && info.isTypeAllowed(1)) {
            try {
                // A failed cast of the context is also an Exception, so it lands in this catch and
                // shows the toast.
                manager.startUpdateFlow(info, 1, (Activity) context, 5502);
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(context, "Error starting update", Toast.LENGTH_SHORT).show();
            }
        } else if (info.availability() == UpdateInfo.UPDATE_AVAILABLE && info.isTypeAllowed(0)) {
            try {
                manager.startUpdateFlow(info, 0, (Activity) context, 5502);
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(context, "Error starting update", Toast.LENGTH_SHORT).show();
            }
        } else {
            Log.d("DeviceDetailsModule", "No update available.");
        }
    }

    private static void onUpdateClicked(Context context, DialogInterface dialog, int which) {
        openPlayStore(context);
    }

    public static void openPlayStore(Context context) {
        // market: URI for this app's own package; if no activity handles it, the exception is
        // caught and only printed.
        Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void requestCameraPermission(Activity activity, int requestCode) {
        PermissionRequester.requestPermissions(activity, new String[]{"android.permission.CAMERA"}, requestCode);
    }

    /**
     * Asks for fine and coarse location together, as Android 12+ requires.
     */
    public static void requestLocationPermission(Activity activity, int requestCode) {
        PermissionRequester.requestPermissions(activity, new String[]{"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"}, requestCode);
    }

    public static void requestNotificationPermission(Activity activity, int requestCode) {
        PermissionRequester.requestPermissions(activity, new String[]{"android.permission.POST_NOTIFICATIONS"}, requestCode);
    }

    /**
     * The dialog cannot be cancelled, so its only exit is the Update button, which opens the store
     * page.
     */
    public static void showUpdateRequiredDialog(Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Update Required");
        builder.setMessage("Please update the app to the latest version.");
        builder.setPositiveButton("Update", (dialog, which) -> onUpdateClicked(context, dialog, which));
        builder.setCancelable(false);
        builder.create().show();
    }

    static {
        spoofingPackages = new String[]{
            "com.rosteam.gpsemulator", 
            "com.lexa.fakegps", 
            "newapphorizons.fakegps", 
            "com.ninja.toolkit.pulse.fake.gps.pro", 
            "com.incorporateapps.fakegps.fre", 
            "com.just4funtools.fakegpslocationprofessional", 
            "com.hopefactory2021.fakegpslocation", 
            "com.imyfone.anytoandroid", 
            "com.gsmartstudio.fakegps", 
            "gpsfaker.fakelocation.gps.fakegps", 
            "com.fly.gps", 
            "ru.gavrikov.mocklocations"
        };
        // Joining with "|" turns the names into one alternation, e.g.
        // "com.rosteam.gpsemulator|com.lexa.fakegps|...".
        spoofingPackageList = String.join("|", spoofingPackages);
        spoofingPattern = Pattern.compile(spoofingPackageList, Pattern.CASE_INSENSITIVE);
    }
}
