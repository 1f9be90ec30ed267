/* Stand-in for the hybrid web runtime (not served anywhere): only what the app calls. */
package io.dcloud.common.DHInterface;

/** The runtime's core. */
public interface ICore {
  interface ICoreStatusListener {
    void onCoreReady(ICore core);

    void onCoreInitEnd(ICore core);

    boolean onCoreStop();
  }
}
