/*
 * Hosts the embedded web runtime and relays Android events to it. `onCreate` builds the runtime
 * into a `FrameLayout` and then requests permissions. The web app starts only when both storage
 * permissions are reported granted, which calls `WebappModeListener.noticePermissionsDone`.
 * Lifecycle, key, configuration and activity-result events are forwarded to the `EntryProxy`. For
 * key events the runtime does not consume, the Activity's default handling runs instead. Startup
 * also launches a keep-alive service, schedules a periodic job and initialises push; if permission
 * is refused, a dialog relaunches this activity with an exit flag so it finishes.
 */
package com.pelvaro.mobplatappdroidplus;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.Window;
import android.widget.FrameLayout;

import cn.jpush.android.api.JPushInterface;

import com.pelvaro.service.KeepAliveService;
import com.pelvaro.service.NotificationService;
import com.pelvaro.utils.PermissionsUtil;

import io.dcloud.EntryProxy;
import io.dcloud.common.DHInterface.ISysEventListener;
import io.dcloud.feature.internal.sdk.SDK;

public class MainActivity extends Activity implements PermissionsUtil.IPermissionsCallback {
  static private Context context;
  private WebappModeListener mWebappModeListener;
  static private SharedPreferences shp;
  static private final String TAG_EXIT = "exit";
  boolean doHardAcc = true;
  EntryProxy mEntryProxy = null;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    this.requestWindowFeature(Window.FEATURE_NO_TITLE);

    // Runs before the permission request, so `mWebappModeListener` already exists when the
    // permission callbacks use it.
    initAppAfterPermissionsDone(savedInstanceState);

    // Request code 0 is the value both `onRequestPermissionsResult` and `onPermissionsGranted`
    // check for.
    PermissionsUtil.with(this).requestCode(0).isDebug(false)
      .permissions(android.Manifest.permission.READ_PHONE_STATE,
                   android.Manifest.permission.READ_EXTERNAL_STORAGE,
                   android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                   android.Manifest.permission.CAMERA).request();
  }

  // APP切到后台确保服务自启
  private void scheduleNotifications() {
    try {
      JobScheduler scheduler = (JobScheduler)getSystemService(JOB_SCHEDULER_SERVICE);
      //run every 15 min
      long millis = 15 * 60 * 1000;
      ComponentName jobService = new ComponentName(getPackageName(), NotificationService.class.getName());
      // Job id 1 is fixed, so scheduling again replaces the earlier job instead of adding a second
      // one.
      JobInfo jobInfo = new JobInfo.Builder(1, jobService).setRequiresCharging(false)
                          .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                          .setPersisted(true)
                          .setPeriodic(millis).build();
      scheduler.schedule(jobInfo);
    } catch (Exception e) {
      Log.e("JobScheduler failure", e.toString());
    }
  }

  private void initAppAfterPermissionsDone(Bundle savedInstanceState) {
    // Ensures the runtime, listener and layout are created only once per activity instance.
    if (mEntryProxy == null) {
      FrameLayout layout = new FrameLayout(this);
      mWebappModeListener = new WebappModeListener(this, layout);
      mEntryProxy = EntryProxy.init(this, mWebappModeListener);
      mEntryProxy.onCreate(this, savedInstanceState, SDK.IntegratedMode.WEBAPP, null);
      setContentView(layout);
    }
    //启动保活服务
    startService(new Intent(this, KeepAliveService.class));
    //APP切到后台确保服务自动启动
    scheduleNotifications();

    JPushInterface.init(getApplicationContext());
    JPushInterface.setDebugMode(false);             // 设置开启日志,发布时请关闭日志
  }

  //动态权限申请调用
  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    if (requestCode == 0) {
      boolean readSDCard = false;
      boolean writeSDCard = false;
      // `grantResults[i]` is the result for `permissions[i]`; the two arrays are read in parallel.
      for (int i = 0; i < permissions.length; i++) {
        Log.i("zzz", "onRequestPermissionsResult: " + permissions[i] + "=" + grantResults[i]);
        if (android.Manifest.permission.READ_EXTERNAL_STORAGE.equals(permissions[i])) {
          if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
            readSDCard = true;
          }
        } else if (android.Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permissions[i])) {
          if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
            writeSDCard = true;
          }
        }
      }
      // Only the two storage permissions gate startup; phone-state and camera results are just
      // logged above.
      if (readSDCard && writeSDCard) {
        mWebappModeListener.noticePermissionsDone();
      } else {
        showNormalDialog();
      }

    }
  }
  private void showNormalDialog() {
    /*
     * @setTitle 设置对话框标题
     * @setMessage 设置对话框消息提示
     * setXXX方法返回Dialog对象，因此可以链式设置属性
     */
    final AlertDialog.Builder normalDialog =
      new AlertDialog.Builder(this);
    normalDialog.setTitle("提示");
    normalDialog.setMessage("APP需要相应的权限才能运行，请授权");
    normalDialog.setPositiveButton("确定",
                                   new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // The relaunch is delivered through `onNewIntent`, where the `TAG_EXIT` extra makes the
        // activity finish.
        Intent intent = new Intent(MainActivity.this, MainActivity.class);
        intent.putExtra(TAG_EXIT, true);
        startActivity(intent);
      }
    });
    normalDialog.create().show();
  }
  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    return mEntryProxy.onActivityExecute(this, ISysEventListener.SysEventType.onCreateOptionMenu, menu);
  }



  /***
   * 回调点
   *
   * 1.activity 生命周期 回调
   * */

  @Override
  public void onPause() {
    super.onPause();
    mEntryProxy.onPause(this);
  }

  @Override
  public void onPointerCaptureChanged(boolean hasCapture) {}

  @Override
  public void onResume() {
    super.onResume();
    // After the runtime resumes, each open webview is sent its own page info; if no webviews exist
    // yet, the static call does nothing.
    mEntryProxy.onResume(this);
    // 向所有页面推送数据
    WebappModeListener.getMessageForReceive();
  }

  @Override
  public void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    if (intent != null) {
      // A missing extra defaults to false, so ordinary intents do not close the activity.
      boolean exit = intent.getBooleanExtra(TAG_EXIT, false);
      if (exit) {
        finish();
      }
    }
    // Intents with exactly these flags are not forwarded to the runtime.
    if (intent.getFlags() != (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
                               | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT)) {
      mEntryProxy.onNewIntent(this, intent);
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // The proxy's stop is driven from `onDestroy`, not from the activity's own `onStop`.
    mEntryProxy.onStop(this);
  }

  /**
   * 按键监听 回调
   * */

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {

    // The runtime sees each key event first; `super` handles it only if the runtime returns false.
    // The same pattern applies to key-up and long-press.
    boolean result = mEntryProxy
      .onActivityExecute(this, ISysEventListener.SysEventType.onKeyDown, new Object[] { keyCode, event });
    if (!result) {
      result = super.onKeyDown(keyCode, event);
    }
    return result;
  }

  @Override
  public boolean onKeyUp(int keyCode, KeyEvent event) {
    boolean result = mEntryProxy
      .onActivityExecute(this, ISysEventListener.SysEventType.onKeyUp, new Object[] { keyCode, event });
    if (!result) {
      result = super.onKeyUp(keyCode, event);
    }
    return result;
  }

  @Override
  public boolean onKeyLongPress(int keyCode, KeyEvent event) {
    boolean result = mEntryProxy
      .onActivityExecute(this, ISysEventListener.SysEventType.onKeyLongPress, new Object[] { keyCode, event });
    if (!result) {
      result = super.onKeyLongPress(keyCode, event);
    }
    return result;
  }

  /** 横竖屏切换处理 */

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    try {
      // The orientation is taken from the current resources as an int. Any exception from the
      // proxy or `super` is printed and swallowed.
      int orientation = getResources().getConfiguration().orientation;
      if (mEntryProxy != null) {
        mEntryProxy.onConfigurationChanged(this, orientation);
      }
      super.onConfigurationChanged(newConfig);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // The result goes only to the runtime; `super.onActivityResult` is not called.
    mEntryProxy.onActivityExecute(this, ISysEventListener.SysEventType.onActivityResult,
                                  new Object[] { requestCode, resultCode, data });
  }

  @Override
  public void onPermissionsGranted(int requestCode, String... permissions) {
    Log.i("ppp", "onPermissionsGranted: " + requestCode + "." + permissions);
    // Here a permission counts as granted just by appearing in the list. Together with
    // `onRequestPermissionsResult`, this gives two paths that can call `noticePermissionsDone`.
    if (requestCode == 0) {
      boolean readSDCard = false;
      boolean writeSDCard = false;
      for (int i = 0; i < permissions.length; i++) {
        if (android.Manifest.permission.READ_EXTERNAL_STORAGE.equals(permissions[i])) {
          readSDCard = true;
        } else if (android.Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permissions[i])) {
          writeSDCard = true;
        }
      }
      if (readSDCard && writeSDCard) {
        mWebappModeListener.noticePermissionsDone();
      }
    }

  }

  @Override
  public void onPermissionsDenied(int requestCode, String... permissions) {
    // A denial is only logged; the explanatory dialog comes from `onRequestPermissionsResult`.
    Log.i("ppp", "onPermissionsDenied: " + requestCode + "." + permissions);
  }
}
