/* Stand-in for the hybrid web runtime (not served anywhere): only what the app calls. */
package io.dcloud.common.DHInterface;

/** A native plug-in: the runtime hands it a page's bridge calls. */
public interface IFeature {
  String execute(IWebview webview, String action, String[] args);

  void dispose(String appid);

  void init(AbsMgr featureMgr, String featureName);
}
