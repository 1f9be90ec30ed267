/* Stand-in for the hybrid web runtime (not served anywhere): only what the app calls. */
package io.dcloud.common.util;

import io.dcloud.common.DHInterface.IWebview;

import org.json.JSONArray;
import org.json.JSONObject;

/** Hands native values and callbacks to a page. */
public class JSUtil {
  public static final int OK = 1;

  /** The value as a JS literal: a quoted, escaped string when isString, else as it is. */
  public static String wrapJsVar(String value, boolean isString) {
    return isString ? JSONObject.quote(value) : value;
  }

  /** Calls the page's callback with its status and data, on the UI thread. */
  public static void execCallback(final IWebview webview, String callbackId, JSONArray data, int status,
                                  boolean keepCallback) {
    final String js = String.format("plus.bridge.callbackFromNative(%s,%d,%s,%b);",
                                    JSONObject.quote(callbackId), status, data, keepCallback);
    webview.getActivity().runOnUiThread(new Runnable() {
      @Override
      public void run() {
        webview.loadUrl("javascript:" + js);
      }
    });
  }
}
