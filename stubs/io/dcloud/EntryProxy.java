/* Stand-in for the hybrid web runtime (not served anywhere): only what the app calls. */
package io.dcloud;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebView;

import io.dcloud.common.DHInterface.ICore;
import io.dcloud.common.DHInterface.IOnCreateSplashView;
import io.dcloud.common.DHInterface.ISysEventListener;
import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.feature.internal.sdk.SDK;

/**
 * The activity's way into the runtime: it reports the core's start to the listener, hands the
 * activity's events to the open pages as DOM events, and stops the web app with the activity.
 */
public class EntryProxy implements ICore {
  private final Activity activity;
  private final ICore.ICoreStatusListener listener;

  private EntryProxy(Activity activity, ICore.ICoreStatusListener listener) {
    this.activity = activity;
    this.listener = listener;
  }

  public static EntryProxy init(Activity activity, ICore.ICoreStatusListener listener) {
    return new EntryProxy(activity, listener);
  }

  public Activity getActivity() {
    return activity;
  }

  public void onCreate(Activity activity, Bundle savedInstanceState, SDK.IntegratedMode mode,
                       IOnCreateSplashView splash) {
    listener.onCoreReady(this);
    listener.onCoreInitEnd(this);
  }

  public void onPause(Activity activity) {
    fire("onPause");
  }

  public void onResume(Activity activity) {
    fire("onResume");
  }

  public void onNewIntent(Activity activity, Intent intent) {
    fire("onNewIntent");
  }

  public void onConfigurationChanged(Activity activity, int orientation) {
    fire("onConfigurationChanged");
  }

  /** Returns whether the runtime consumed the event: a back key goes back in a page's history. */
  public boolean onActivityExecute(Activity activity, ISysEventListener.SysEventType type, Object args) {
    fire(type.name());
    if (type == ISysEventListener.SysEventType.onKeyDown
        && ((Object[]) args)[0].equals(KeyEvent.KEYCODE_BACK)) {
      for (IWebview webview : SDK.obtainAllIWebview()) {
        WebView view = (WebView) webview.obtainApp().obtainWebAppRootView().obtainMainView();
        if (view.canGoBack()) {
          view.goBack();
          return true;
        }
      }
    }
    return false;
  }

  public void onStop(Activity activity) {
    SDK.stopWebApp();
  }

  private static void fire(String event) {
    for (IWebview webview : SDK.obtainAllIWebview()) {
      webview.loadUrl("javascript:document.dispatchEvent(new Event('" + event + "'));");
    }
  }
}
