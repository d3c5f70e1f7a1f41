/*
 * Builds DeviceInfo's JSON on the Robolectric host with one extra installed package and a preset
 * static advertising id, then checks the field count and several of the values.
 */
package com.galvitro.mm.android.models;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testsupport.AppHost;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoTest {
  @Test
  public void jsonHasEveryFieldWithTheStoredIdAndSpoofingApps() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    AppHost.install(app, "com.lexa.fakegps");
    // The id is a static field, so it is set directly instead of waiting for a lookup.
    DeviceInfo.stored_ad_id = "ad-1";

    JSONObject json = new JSONObject(new DeviceInfo(app).getJsonString());
    // The whole JSON is the failure message, so a missing or extra field is visible when the count
    // is off.
    assertEquals(json.toString(), 17, json.length());
    assertEquals("ad-1", json.getString("advertising_id"));
    // The installed package appears with a trailing comma after its name.
    assertEquals("com.lexa.fakegps,", json.getString("installed_apps"));
    assertEquals("false", json.getString("developer_mode"));
    assertEquals(35, json.getInt("device_system_version"));
  }
}
