package com.galvitro.mm.android.models;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.google.gson.Gson;

import app.location.SecurityChecks;

public class DeviceInfo {

  /**
   * Read only in the constructor, so it must be set before a DeviceInfo is built; later changes do
   * not reach existing instances.
   */
  public static String stored_ad_id;

  private String device_base_os;
  private String device_brand;
  private String device_carrier;
  private String device_name;
  private String device_type;
  private String device_manufacturer;
  private String device_model;
  private String device_serial_number;
  private int device_system_version;
  private String device_version;
  private int screen_width;
  private int screen_height;
  private String advertising_id;
  private boolean is_root_device;
  private String data_directory;
  private String installed_apps;
  private String developer_mode;

  public DeviceInfo(Context context) {
    // BASE_OS exists only from API 23 (M); older devices store the release string here, so this
    // field's format differs by API level.
    device_base_os =
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
            ? Build.VERSION.BASE_OS
            : Build.VERSION.RELEASE;
    device_brand = Build.BRAND;
    device_carrier = getDeviceCarrier(context);
    device_name = Build.DEVICE;
    device_type = getDeviceType(context);
    device_manufacturer = Build.MANUFACTURER;
    device_model = Build.MODEL;
    device_serial_number = Build.SERIAL;
    device_system_version = Build.VERSION.SDK_INT;
    device_version = Build.VERSION.RELEASE;
    screen_width = Resources.getSystem().getDisplayMetrics().widthPixels;
    screen_height = Resources.getSystem().getDisplayMetrics().heightPixels;
    advertising_id = stored_ad_id;
    is_root_device = SecurityChecks.isDeviceCompromised();
    data_directory = context.getApplicationInfo().dataDir;
    installed_apps = SecurityChecks.listSpoofingApps(context.getPackageManager());
    // Stored as the text "true" or "false", not as a boolean.
    developer_mode = String.valueOf(SecurityChecks.isDevelopmentSettingsEnabled(context));
  }

  private String getDeviceCarrier(Context context) {
    TelephonyManager manager =
        (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    return manager.getNetworkOperatorName();
  }

  private String getDeviceType(Context context) {
    TelephonyManager manager =
        (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    // Any phone type other than PHONE_TYPE_NONE counts as "Phone"; every device without telephony
    // is labelled "Tablet".
    return manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE ? "Phone" : "Tablet";
  }

  public String getJsonString() {
    return new Gson().toJson(this);
  }
}
