/* Stand-in for the push SDK (not served here): it notes its initialisation and sends nothing. */
package cn.jpush.android.api;

import android.content.Context;
import android.util.Log;

public class JPushInterface {
  private static final String TAG = "JPushInterface";

  public static void init(Context context) {
    Log.i(TAG, "init " + context.getPackageName());
  }

  public static void setDebugMode(boolean debug) {
    Log.i(TAG, "debug " + debug);
  }
}
