/* Stand-in for the hybrid web runtime (not served anywhere): only what the app calls. */
package io.dcloud.common.DHInterface;

/** The activity's system events that the runtime takes. */
public interface ISysEventListener {
  enum SysEventType {
    onCreateOptionMenu, onKeyDown, onKeyUp, onKeyLongPress, onActivityResult
  }
}
