/* Stand-in for the VPN client SDK (not served; its gateway cannot be had here): only what the app calls. */
package com.sangfor.ssl;

import com.sangfor.ssl.common.ErrorCode;

public interface LoginResultListener {
  void onLoginFailed(ErrorCode errorCode, String failStr);

  void onLoginProcess(int processCode, BaseMessage message);

  void onLoginSuccess();
}
