/* Stand-in for the hybrid web runtime (not served anywhere): only what the app calls. */
package io.dcloud.common.DHInterface;

/** Hears a web app's webview: -1 created, 0 loading, 3 progress, 1 loaded. */
public interface IWebviewStateListener {
  Object onCallBack(int type, Object args);
}
