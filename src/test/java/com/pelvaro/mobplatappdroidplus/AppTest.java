package com.pelvaro.mobplatappdroidplus;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest.permission;
import android.os.Environment;
import android.os.Looper;
import android.webkit.WebView;

import com.pelvaro.utils.SystemUtil;

import io.dcloud.feature.internal.sdk.SDK;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

/** Starts the app as a person would and reaches its plug-ins as its page does. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
  protected static final String[] PERMISSIONS = {permission.READ_PHONE_STATE, permission.READ_EXTERNAL_STORAGE,
                                                 permission.WRITE_EXTERNAL_STORAGE, permission.CAMERA};
  protected ActivityController<MainActivity> controller;
  protected MainActivity activity;
  protected WebView webView;

  /** Launches MainActivity with the four permissions held and storage mounted; lets the web app load. */
  protected void startApp() {
    ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
    controller = Robolectric.buildActivity(MainActivity.class).setup();
    activity = controller.get();
    idle(300);
    webView = (WebView) SDK.obtainAllIWebview().get(0).obtainApp().obtainWebAppRootView().obtainMainView();
  }

  protected static void idle(long millis) {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
  }

  /** A bridge call from the page: plusBridge.exec(feature, action, JSON args). */
  protected String call(String feature, String action, String... args) throws Exception {
    SDK.Page bridge = (SDK.Page) shadowOf(webView).getJavascriptInterface("plusBridge");
    return bridge.exec(feature, action, new JSONArray(Arrays.asList(args)).toString());
  }

  /** The lines of the app's log file, where SystemUtil writes it for the open page. */
  protected static List<String> logLines() throws IOException {
    String dir = SystemUtil.getLogPath(SDK.obtainAllIWebview().get(0));
    return Files.readAllLines(new File(dir, "mobplatAppLog.log").toPath());
  }

  protected String lastJs() {
    return shadowOf(webView).getLastLoadedUrl();
  }

  /** Runs the UI thread until the page gets a script other than the last, for 5 s at most. */
  protected String awaitJs() throws InterruptedException {
    String before = lastJs();
    for (int i = 0; i < 250 && before.equals(lastJs()); i++) {
      Thread.sleep(20);
      idle(0);
    }
    return lastJs();
  }
}
