/* Stand-in for the VPN client SDK (not served; its gateway cannot be had here): only what the app calls. */
package com.sangfor.ssl;

public class ChangePasswordResult {
  private final boolean success;
  private final String resultStr;

  ChangePasswordResult(boolean success, String resultStr) {
    this.success = success;
    this.resultStr = resultStr;
  }

  public boolean isSuccess() {
    return success;
  }

  public String getResultStr() {
    return resultStr;
  }
}
