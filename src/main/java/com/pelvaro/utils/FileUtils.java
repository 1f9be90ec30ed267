package com.pelvaro.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

public class FileUtils {
  private static final String LOG_TAG = "@@FileUtils";

  /** The app's versionName, or "" when the package manager does not know the app. */
  public static String getVersion(Context context) {
    try {
      return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
    } catch (PackageManager.NameNotFoundException e) {
      Log.e(LOG_TAG, e.toString());
      return "";
    }
  }
}
