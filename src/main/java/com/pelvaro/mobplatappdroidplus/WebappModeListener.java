/*
 * Starts and displays the web app inside the activity's root layout. `startWebApp` runs the app
 * only after two flags are both set: one by `onCoreInitEnd`, the other by `noticePermissionsDone`.
 * Either order of those calls works. The webview state callback adds the app's main view hidden
 * beneath the splash, shows a progress dialog while loading, and finally reveals the view and
 * removes the splash created in `onCreateSplash`. `getMessageForReceive` is separate static code
 * that sends each open webview a JSON description of itself.
 */
package com.pelvaro.mobplatappdroidplus;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import io.dcloud.common.DHInterface.IApp;
import io.dcloud.common.DHInterface.ICore;
import io.dcloud.common.DHInterface.IOnCreateSplashView;
import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.common.DHInterface.IWebviewStateListener;
import io.dcloud.feature.internal.sdk.SDK;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

class WebappModeListener implements ICore.ICoreStatusListener, IOnCreateSplashView {
  Activity activity;
  View splashView = null;
  ViewGroup rootView;
  IApp app = null;
  ProgressDialog pd = null;
  /**
   * Each flag only ever goes from false to true; the second one set triggers the start.
   */
  boolean permissionsDone = false;
  boolean coreInitEnd = false;
  
  public WebappModeListener(Activity activity, ViewGroup rootView) {
    this.activity = activity;
    this.rootView = rootView;
  }

  public void noticePermissionsDone() {
    permissionsDone = true;
    startWebApp();
  }

  private void startWebApp() {
    if (permissionsDone && coreInitEnd) {
      // This object is also passed as the splash listener, so the runtime calls `onCreateSplash`
      // and `onCloseSplash` here.
      app = SDK.startWebApp(activity, "/apps/main", "{url:''}", new IWebviewStateListener() {
        @Override
        public Object onCallBack(int pType, Object pArgs) {
          // -1: webview 创建, 0: 开始加载, 1: 加载完成, 3: 加载进度
          switch (pType) {
            // Adding at index 0 places the main view below the splash already in `rootView`. It
            // stays invisible until loading completes.
            case -1:
              IWebview webView = (IWebview) pArgs;
              View appRootView = webView.obtainApp().obtainWebAppRootView().obtainMainView();
              appRootView.setVisibility(View.INVISIBLE);
              rootView.addView(appRootView, 0);     //把应用首页webview的控件加入到当前Activity上，这样保证后加载的HTML显示在之前加载的HTML之上了
              break;
            // Shows progress as, e.g., 42 → "42/100". Updates arriving before the dialog exists
            // are ignored because `pd` is null.
            case 3:
              if (pd != null) {
                pd.setMessage(pArgs + "/100");
              }
              break;
            case 0:
              pd = ProgressDialog.show(activity, "加载中", "0/100");
              break;
            case 1:
              if (pd != null) {
                pd.dismiss();
                pd = null;
              }
              // Uses `app`, the value returned by `SDK.startWebApp` above, to reveal the main view
              // before the splash is removed.
              app.obtainWebAppRootView().obtainMainView().setVisibility(View.VISIBLE);
              onCloseSplash();
              break;
          }
          return null;
        }
      }, this);
      app.setIAppStatusListener(new IApp.IAppStatusListener() {
        @Override
        public String onStoped(boolean isAppExit, String toastContent) {
          return null;
        }
        @Override
        public boolean onStop() {
          // When the app stops, its main view is detached from the activity's root layout.
          rootView.removeView(app.obtainWebAppRootView().obtainMainView());
          return false;
        }
        @Override
        public void onStart() {}
        @Override
        public void onPause(final IApp pOldApp, final IApp pNewApp) {}
      });
    }
  }

  @Override
  public void onCoreInitEnd(ICore core) {
    coreInitEnd = true;
    startWebApp();
  }

  @Override
  public void onCoreReady(ICore core) {
    // Initialises the SDK with the ready core and requests every feature.
    SDK.initSDK(core);
    SDK.requestAllFeature();
  }

  @Override
  public Object onCreateSplash(Context context) {
    // The splash is a plain `FrameLayout` whose background is the drawable, added on top of
    // `rootView`.
    splashView = new FrameLayout(activity);
    splashView.setBackgroundResource(R.drawable.tfm_logo);
    rootView.addView(splashView);
    return null;
  }

  @Override
  public void onCloseSplash() {
    rootView.removeView(splashView);
  }

  @Override
  public boolean onCoreStop() {
    return false;
  }

  /**
   *
   * 向所有页面推送当前页面信息
   *
   * */

  public static void getMessageForReceive() {
    List<IWebview> webviews = SDK.obtainAllIWebview();
    // A null or empty list means nothing is sent.
    if (webviews != null && webviews.size() > 0) {
      for (final IWebview webview : webviews) {
        if (webview != null) {
          JSONObject pageInfo = new JSONObject();
          // If any `put` throws, the partly filled object is still sent.
          try {
            pageInfo.put("viewUrl", webview.getOriginalUrl());
            pageInfo.put("htmlName", webview.obtainUrl());
            pageInfo.put("obtainFullUrl", webview.obtainFullUrl());
            pageInfo.put("title", webview.obtainPageTitle());
            pageInfo.put("uuid", webview.getWebviewUUID());
          } catch (JSONException e) {
            e.printStackTrace();
          }
          // The JSON text is inserted as an object literal argument, e.g.
          // `{"viewUrl":"...","title":"..."}`.
          final String js = String.format("sangfor.refreshVPN(%s);", pageInfo.toString());
          Log.e("##执行的页面脚本为", js);
          // Each script runs on the UI thread of that webview's own activity.
          webview.getActivity().runOnUiThread(new Runnable() {
            public void run() {
              webview.loadUrl("javascript:" + js);
            }
          });
        }
      } // for
    } // if
  }
}
