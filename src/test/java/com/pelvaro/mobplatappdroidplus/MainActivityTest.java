/*
 * Checks MainActivity's start-up and lifecycle under Robolectric. With permissions held, it starts
 * the keep-alive service, schedules a persisted 15-minute job, initialises push, and shows the web
 * app behind a splash and a loading dialog that then closes. Without permissions, it requests four
 * under code 0, and the read-storage answer decides between opening the web app and explaining
 * before exiting. A running activity forwards lifecycle, menu, result, configuration, intent and
 * key events to the page as scripts. launchWithoutPermissions must run without any prior grant,
 * since it asserts that a request was made.
 */
package com.pelvaro.mobplatappdroidplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.pelvaro.service.KeepAliveService;
import com.pelvaro.service.NotificationService;

import io.dcloud.feature.internal.sdk.SDK;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

public class MainActivityTest extends AppTest {
  /**
   * This is the activity's first content child; while loading it holds the web page at index 0 and
   * the splash at index 1.
   */
  private ViewGroup root() {
    return (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
  }

  /**
   * Results follow PERMISSIONS order: phone state is denied, read storage takes the given value,
   * and write storage and camera are granted. This shows that the read-storage answer alone
   * decides the outcome, even with phone state refused.
   */
  private static int[] results(int storage) {
    return new int[] {PackageManager.PERMISSION_DENIED, storage, PackageManager.PERMISSION_GRANTED,
                      PackageManager.PERMISSION_GRANTED};
  }

  /**
   * Nothing is granted here, so the activity has to ask; the asserts pin the request code to 0,
   * the code the tests then pass to onRequestPermissionsResult.
   */
  private void launchWithoutPermissions() {
    controller = Robolectric.buildActivity(MainActivity.class).setup();
    activity = controller.get();
    ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
    assertEquals(0, request.requestCode);
    assertEquals(4, request.requestedPermissions.length);
  }

  @Test
  public void startRunsServicesAndOpensTheWebAppBehindItsSplash() {
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
    controller = Robolectric.buildActivity(MainActivity.class).setup();
    activity = controller.get();

    // The first service started must be KeepAliveService.
    Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
    assertEquals(KeepAliveService.class.getName(), service.getComponent().getClassName());
    // Job id 1 repeats every 15 * 60 * 1000 = 900000 ms and is persisted.
    JobInfo job = ((JobScheduler) activity.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getPendingJob(1);
    assertEquals(NotificationService.class.getName(), job.getService().getClassName());
    assertEquals(15 * 60 * 1000, job.getIntervalMillis());
    assertTrue(job.isPersisted());
    // Push initialisation leaves a line under the push library's log tag, which is the only sign
    // of it the test can see.
    assertFalse(ShadowLog.getLogsForTag("JPushInterface").isEmpty());

    // Until the dialog closes, the page is invisible and the splash, made from the logo drawable,
    // sits above it.
    View page = root().getChildAt(0);
    View splash = root().getChildAt(1);
    assertEquals(View.INVISIBLE, page.getVisibility());
    assertEquals(R.drawable.tfm_logo, shadowOf(splash.getBackground()).getCreatedFromResId());
    Dialog dialog = ShadowDialog.getLatestDialog();
    assertEquals("加载中", shadowOf(dialog).getTitle().toString());
    // After 100 ms the dialog reads "100/100"; after another 100 ms it is dismissed, the page
    // becomes visible and the splash is removed, leaving one child.
    idle(100);
    assertEquals("100/100", shadowOf((AlertDialog) dialog).getMessage().toString());
    idle(100);
    assertFalse(dialog.isShowing());
    assertEquals(View.VISIBLE, page.getVisibility());
    assertEquals(1, root().getChildCount());
  }

  @Test
  public void grantingStorageOnRequestOpensTheWebApp() {
    launchWithoutPermissions();
    // No web app is attached before the permission answer arrives.
    assertEquals(0, root().getChildCount());
    activity.onRequestPermissionsResult(0, PERMISSIONS, results(PackageManager.PERMISSION_GRANTED));
    // The 300 ms wait matches the load time startApp allows.
    idle(300);
    assertEquals(1, root().getChildCount());
    assertEquals(View.VISIBLE, root().getChildAt(0).getVisibility());
  }

  @Test
  public void refusingStorageExplainsAndExits() {
    launchWithoutPermissions();
    // Refusing read storage shows the prompt dialog, and its positive button relaunches the
    // activity with the extra "exit" set to true.
    activity.onRequestPermissionsResult(0, PERMISSIONS, results(PackageManager.PERMISSION_DENIED));
    AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
    assertEquals("提示", shadowOf(dialog).getTitle().toString());
    assertEquals("APP需要相应的权限才能运行，请授权", shadowOf(dialog).getMessage().toString());
    dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    idle(0);
    Intent relaunch = shadowOf(activity).getNextStartedActivity();
    assertTrue(relaunch.getBooleanExtra("exit", false));
    // Delivering that relaunch intent to the running activity finishes it without ever attaching
    // the web app.
    controller.newIntent(relaunch);
    assertTrue(activity.isFinishing());
    assertEquals(0, root().getChildCount());
  }

  @Test
  public void runningActivityFeedsItsEventsToTheRuntime() throws Exception {
    startApp();
    // Pause is forwarded as an event; resume sends a refreshVPN script whose JSON argument names
    // the webview's uuid and its page, index.html.
    controller.pause();
    assertTrue(lastJs().contains("'onPause'"));
    controller.resume();
    // The regex keeps only the text between the call's parentheses, which is the JSON object
    // parsed here.
    JSONObject info = new JSONObject(lastJs().replaceFirst("^javascript:sangfor\\.refreshVPN\\((.*)\\);$", "$1"));
    assertEquals(SDK.obtainAllIWebview().get(0).getWebviewUUID(), info.getString("uuid"));
    assertEquals("index.html", info.getString("htmlName"));

    activity.onCreateOptionsMenu(null);
    assertTrue(lastJs().contains("'onCreateOptionMenu'"));
    activity.onActivityResult(7, 0, null);
    assertTrue(lastJs().contains("'onActivityResult'"));
    activity.onConfigurationChanged(new Configuration());
    assertTrue(lastJs().contains("'onConfigurationChanged'"));
    controller.newIntent(new Intent());
    assertTrue(lastJs().contains("'onNewIntent'"));

    // When the page can go back, Back navigates within it and the activity stays. When it cannot,
    // key-down is forwarded to the page and key-up finishes the activity.
    shadowOf(webView).setCanGoBack(true);
    activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    assertEquals(1, shadowOf(webView).getGoBackInvocations());
    assertFalse(activity.isFinishing());
    shadowOf(webView).setCanGoBack(false);
    activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    assertTrue(lastJs().contains("'onKeyDown'"));
    activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    assertTrue(activity.isFinishing());

    // Tearing the activity down removes the web app's view.
    controller.pause().stop().destroy();
    assertEquals(0, root().getChildCount());
  }
}
