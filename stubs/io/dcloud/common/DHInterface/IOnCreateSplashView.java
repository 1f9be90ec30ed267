/* Stand-in for the hybrid web runtime (not served anywhere): only what the app calls. */
package io.dcloud.common.DHInterface;

import android.content.Context;

/** Makes the splash that shows while a web app loads. */
public interface IOnCreateSplashView {
  Object onCreateSplash(Context context);

  void onCloseSplash();
}
