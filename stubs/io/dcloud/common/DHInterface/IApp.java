/* Stand-in for the hybrid web runtime (not served anywhere): only what the app calls. */
package io.dcloud.common.DHInterface;

import android.view.View;

/** A running web app. */
public interface IApp {
  IWebAppRootView obtainWebAppRootView();

  void setIAppStatusListener(IAppStatusListener listener);

  interface IWebAppRootView {
    View obtainMainView();
  }

  interface IAppStatusListener {
    String onStoped(boolean isAppExit, String toastContent);

    boolean onStop();

    void onStart();

    void onPause(IApp oldApp, IApp newApp);
  }
}
