/* Stand-in for the hybrid web runtime (not served anywhere): only what the app calls. */
package io.dcloud.common.DHInterface;

import android.app.Activity;
import android.content.Context;

/** A page of a web app, shown by a webview. */
public interface IWebview {
  Activity getActivity();

  Context getContext();

  void loadUrl(String url);

  IApp obtainApp();

  String getOriginalUrl();

  String obtainUrl();

  String obtainFullUrl();

  String obtainPageTitle();

  String getWebviewUUID();
}
