/* Stand-in for the VPN client SDK (not served; its gateway cannot be had here): only what the app calls. */
package com.sangfor.ssl.common;

public enum ErrorCode {
  CONNECT_FAILED
}
