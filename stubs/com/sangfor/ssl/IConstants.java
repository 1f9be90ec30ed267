/* Stand-in for the VPN client SDK (not served; its gateway cannot be had here): only what the app calls. */
package com.sangfor.ssl;

public interface IConstants {
  enum VPNMode { EASYAPP }

  enum VPNStatus { VPNONLINE, VPNOFFLINE }
}
