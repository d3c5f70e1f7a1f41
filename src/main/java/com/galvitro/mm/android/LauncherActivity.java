package com.galvitro.mm.android;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.core.content.ContextCompat;

import com.galvitro.mm.android.models.DeviceInfo;
import com.galvitro.mm.android.utils.LocationTrackingService;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.location.AdIdTask;
import app.location.LocationJsBridge;
import app.location.SecurityChecks;

/**
 * The app's start: the web app in a WebView, with the location bridge under the name "Android",
 * and the tracking service started once fine location is held.
 */
public class LauncherActivity extends Activity {
  static final String APP_URL = "https://app.example/";
  static final String JS_INTERFACE_NAME = "Android";
  static final int LOCATION_REQUEST_CODE = 1001;

  /** Headers that the page sent, sent again with every HttpHelper request. */
  public static final Map<String, String> sharedHeaders = new ConcurrentHashMap<>();
  public static volatile boolean authHeaderSeen = false;

  /** The open page, or null when none is open. */
  private static volatile LauncherActivity current;
  private WebView webView;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    webView = new WebView(this);
    webView.getSettings().setJavaScriptEnabled(true);
    webView.addJavascriptInterface(new LocationJsBridge(this), JS_INTERFACE_NAME);
    webView.setWebViewClient(new WebViewClient() {
      @Override
      public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        String authorization = request.getRequestHeaders().get("Authorization");
        if (authorization != null) {
          sharedHeaders.put("Authorization", authorization);
          authHeaderSeen = true;
        }
        return null;
      }
    });
    setContentView(webView);
    current = this;
    webView.loadUrl(APP_URL);

    if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
        == PackageManager.PERMISSION_GRANTED) {
      startTracking();
    } else {
      SecurityChecks.requestLocationPermission(this, LOCATION_REQUEST_CODE);
    }
    new AdIdTask(this, adId -> DeviceInfo.stored_ad_id = adId).execute();
    SecurityChecks.initUpdateCheck(this);
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    if (requestCode == LOCATION_REQUEST_CODE && grantResults.length > 0
        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
      startTracking();
    }
  }

  @Override
  protected void onDestroy() {
    if (current == this) {
      current = null;
    }
    super.onDestroy();
  }

  private void startTracking() {
    LocationTrackingService.serviceIntent = new Intent(this, LocationTrackingService.class);
    startForegroundService(LocationTrackingService.serviceIntent);
  }

  public static void runJsOnUiThread(String js) {
    LauncherActivity activity = current;
    if (activity != null) {
      activity.runOnUiThread(() -> activity.webView.evaluateJavascript(js, null));
    }
  }

  /** Calls fn with value as its one string argument, when the page defines fn. */
  public static void invokeJsCallback(String fn, String value) {
    runJsOnUiThread(fn + "?.(\"" + value + "\")");
  }
}
