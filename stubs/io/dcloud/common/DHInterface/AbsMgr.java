/* Stand-in for the hybrid web runtime (not served anywhere): only what the app calls. */
package io.dcloud.common.DHInterface;

/** The runtime's feature manager, handed to a plug-in's init. */
public abstract class AbsMgr {
}
