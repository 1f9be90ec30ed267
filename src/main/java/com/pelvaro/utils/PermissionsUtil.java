package com.pelvaro.utils;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.util.Log;

/**
 * Asks for runtime permissions on behalf of an activity that implements IPermissionsCallback.
 * When all are held already the callback hears at once; otherwise the system is asked for the
 * whole list, and its answer goes to the activity's onRequestPermissionsResult.
 */
public class PermissionsUtil {
  private static final String LOG_TAG = "@@PermissionsUtil";
  private final Activity activity;
  private int requestCode;
  private boolean debug;
  private String[] permissions = new String[0];

  public interface IPermissionsCallback {
    void onPermissionsGranted(int requestCode, String... permissions);

    void onPermissionsDenied(int requestCode, String... permissions);
  }

  private PermissionsUtil(Activity activity) {
    this.activity = activity;
  }

  public static PermissionsUtil with(Activity activity) {
    return new PermissionsUtil(activity);
  }

  public PermissionsUtil requestCode(int requestCode) {
    this.requestCode = requestCode;
    return this;
  }

  public PermissionsUtil isDebug(boolean debug) {
    this.debug = debug;
    return this;
  }

  public PermissionsUtil permissions(String... permissions) {
    this.permissions = permissions;
    return this;
  }

  public void request() {
    for (String permission : permissions) {
      if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
        if (debug) {
          Log.d(LOG_TAG, "requesting, not held: " + permission);
        }
        activity.requestPermissions(permissions, requestCode);
        return;
      }
    }
    ((IPermissionsCallback) activity).onPermissionsGranted(requestCode, permissions);
  }
}
