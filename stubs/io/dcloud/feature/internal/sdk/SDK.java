/* Stand-in for the hybrid web runtime (not served anywhere): only what the app calls. */
package io.dcloud.feature.internal.sdk;

import android.app.Activity;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Xml;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import io.dcloud.EntryProxy;
import io.dcloud.common.DHInterface.ICore;
import io.dcloud.common.DHInterface.IApp;
import io.dcloud.common.DHInterface.IFeature;
import io.dcloud.common.DHInterface.IOnCreateSplashView;
import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.common.DHInterface.IWebviewStateListener;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.xmlpull.v1.XmlPullParser;

/**
 * Runs one web app at a time in a real WebView, with the plug-ins that
 * assets/data/dcloud_properties.xml registers. A page calls a plug-in through the JS interface
 * "plusBridge": exec(feature, action, JSON array of args).
 */
public class SDK {
  public enum IntegratedMode { WEBAPP }

  private static Activity activity;
  private static final Map<String, IFeature> features = new HashMap<>();
  private static final List<IWebview> webviews = new ArrayList<>();
  private static WebApp running;

  public static void initSDK(ICore core) {
    activity = ((EntryProxy) core).getActivity();
  }

  /** Loads one instance of each registered plug-in, kept for the app's life. */
  public static void requestAllFeature() {
    features.clear();
    try (InputStream in = activity.getAssets().open("data/dcloud_properties.xml")) {
      XmlPullParser parser = Xml.newPullParser();
      parser.setInput(in, "UTF-8");
      for (int e = parser.getEventType(); e != XmlPullParser.END_DOCUMENT; e = parser.next()) {
        if (e == XmlPullParser.START_TAG && "feature".equals(parser.getName())) {
          String name = parser.getAttributeValue(null, "name");
          IFeature feature = (IFeature) Class.forName(parser.getAttributeValue(null, "value"))
                               .getDeclaredConstructor().newInstance();
          feature.init(null, name);
          features.put(name, feature);
        }
      }
    } catch (Exception e) {
      throw new IllegalStateException("plug-ins not loaded", e);
    }
  }

  /**
   * Shows the splash, opens the app's page in a new webview and, after returning, reports its
   * load to the listener as a page would: -1 (the webview), 0, 3 (progress) and 1.
   */
  public static IApp startWebApp(Activity activity, String appPath, String args,
                                 final IWebviewStateListener listener, IOnCreateSplashView splash) {
    splash.onCreateSplash(activity);
    stopWebApp();
    final WebApp app = new WebApp(activity, "file:///android_asset" + appPath + "/www/index.html");
    running = app;
    webviews.add(app.page);
    Handler handler = new Handler(Looper.getMainLooper());
    handler.post(() -> {
      listener.onCallBack(-1, app.page);
      listener.onCallBack(0, null);
    });
    handler.postDelayed(() -> listener.onCallBack(3, 100), 100);
    handler.postDelayed(() -> listener.onCallBack(1, null), 200);
    return app;
  }

  /** Stops the running web app: its status listener hears onStop and its pages close. */
  public static void stopWebApp() {
    if (running != null && running.statusListener != null) {
      running.statusListener.onStop();
    }
    running = null;
    webviews.clear();
  }

  public static List<IWebview> obtainAllIWebview() {
    return new ArrayList<>(webviews);
  }

  static class WebApp implements IApp, IApp.IWebAppRootView {
    final WebView view;
    final Page page;
    IApp.IAppStatusListener statusListener;

    WebApp(Activity activity, String url) {
      view = new WebView(activity);
      view.getSettings().setJavaScriptEnabled(true);
      page = new Page(activity, this, url);
      view.addJavascriptInterface(page, "plusBridge");
      view.loadUrl(url);
    }

    @Override
    public IApp.IWebAppRootView obtainWebAppRootView() {
      return this;
    }

    @Override
    public View obtainMainView() {
      return view;
    }

    @Override
    public void setIAppStatusListener(IApp.IAppStatusListener listener) {
      statusListener = listener;
    }
  }

  /** A page of the running app; also the page's bridge to the plug-ins. */
  public static class Page implements IWebview {
    private final Activity activity;
    private final WebApp app;
    private final String url;
    private final String uuid = UUID.randomUUID().toString();

    Page(Activity activity, WebApp app, String url) {
      this.activity = activity;
      this.app = app;
      this.url = url;
    }

    @JavascriptInterface
    public String exec(String feature, String action, String args) throws JSONException {
      JSONArray array = new JSONArray(args);
      String[] list = new String[array.length()];
      for (int i = 0; i < list.length; i++) {
        list[i] = array.getString(i);
      }
      return features.get(feature).execute(this, action, list);
    }

    @Override
    public Activity getActivity() {
      return activity;
    }

    @Override
    public Activity getContext() {
      return activity;
    }

    @Override
    public void loadUrl(String url) {
      app.view.loadUrl(url);
    }

    @Override
    public IApp obtainApp() {
      return app;
    }

    @Override
    public String getOriginalUrl() {
      return url;
    }

    @Override
    public String obtainUrl() {
      return Uri.parse(obtainFullUrl()).getLastPathSegment();
    }

    @Override
    public String obtainFullUrl() {
      return url;
    }

    @Override
    public String obtainPageTitle() {
      return app.view.getTitle();
    }

    @Override
    public String getWebviewUUID() {
      return uuid;
    }
  }
}
