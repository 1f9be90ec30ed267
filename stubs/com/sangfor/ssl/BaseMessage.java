/* Stand-in for the VPN client SDK (not served; its gateway cannot be had here): only what the app calls. */
package com.sangfor.ssl;

/** A step of a login that the gateway reports. */
public class BaseMessage {
  private final int errorCode;
  private final String errorStr;

  public BaseMessage(int errorCode, String errorStr) {
    this.errorCode = errorCode;
    this.errorStr = errorStr;
  }

  public int getErrorCode() {
    return errorCode;
  }

  public String getErrorStr() {
    return errorStr;
  }
}
