/* Stand-in for the VPN client SDK (not served; its gateway cannot be had here): only what the app calls. */
package com.sangfor.ssl;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.sangfor.ssl.common.ErrorCode;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;

/**
 * A login connects to the gateway's host and port within the time-out, off the UI thread, and
 * reports on the UI thread whether the gateway answered. Online lasts until vpnLogout.
 */
public class SangforAuthManager {
  private static final SangforAuthManager INSTANCE = new SangforAuthManager();

  private LoginResultListener listener;
  private int timeOutSeconds;
  /** The password that logged in; null while offline. */
  private volatile String password;

  public static SangforAuthManager getInstance() {
    return INSTANCE;
  }

  public void setLoginResultListener(LoginResultListener listener) {
    this.listener = listener;
  }

  public void setAuthConnectTimeOut(int seconds) {
    timeOutSeconds = seconds;
  }

  public void startPasswordAuthLogin(Application application, Activity activity, IConstants.VPNMode mode,
                                     URL address, String userName, String password) throws SFException {
    login(address, password);
  }

  public void startCertificateAuthLogin(Application application, Activity activity, IConstants.VPNMode mode,
                                        URL address, String certPath, String certPassword) throws SFException {
    login(address, "");
  }

  private void login(final URL address, final String loginPassword) {
    final LoginResultListener target = listener;
    final Handler main = new Handler(Looper.getMainLooper());
    new Thread(() -> {
      int port = address.getPort() == -1 ? address.getDefaultPort() : address.getPort();
      try (Socket socket = new Socket()) {
        socket.connect(new InetSocketAddress(address.getHost(), port), timeOutSeconds * 1000);
        main.post(() -> {
          password = loginPassword;
          target.onLoginSuccess();
        });
      } catch (IOException e) {
        main.post(() -> target.onLoginFailed(ErrorCode.CONNECT_FAILED, e.toString()));
      }
    }).start();
  }

  public IConstants.VPNStatus queryStatus() {
    return password != null ? IConstants.VPNStatus.VPNONLINE : IConstants.VPNStatus.VPNOFFLINE;
  }

  public void disableAutoLogin() {
  }

  public void vpnLogout() {
    password = null;
  }

  public ChangePasswordResult changePassword(String oldPassword, String newPassword) {
    if (password == null) {
      return new ChangePasswordResult(false, "VPN未登录");
    }
    if (!password.equals(oldPassword)) {
      return new ChangePasswordResult(false, "旧密码错误");
    }
    password = newPassword;
    return new ChangePasswordResult(true, "");
  }
}
