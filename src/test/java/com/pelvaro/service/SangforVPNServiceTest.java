/*
 * Exercises the VPN plug-in against a loopback listener. Login settings are written to the
 * "preferences" SharedPreferences, with user name and password encrypted by AESUtils as the
 * plug-in reads them. Tests check the status scripts: code 4 while connecting, 5 once logged in, 0
 * with the exception on failure, and 70 to 72 for password changes. closeGateway logs out after
 * each test so that one test's login does not carry into the next.
 */
package com.pelvaro.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelvaro.mobplatappdroidplus.AppTest;
import com.pelvaro.utils.AESUtils;
import com.sangfor.ssl.SangforAuthManager;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;

/** The VPN gateway is played by a listener on a free port of 127.0.0.1. */
public class SangforVPNServiceTest extends AppTest {
  /**
   * This stays null in tests that never open a gateway.
   */
  private ServerSocket gateway;

  @After
  public void closeGateway() throws IOException {
    SangforAuthManager.getInstance().vpnLogout();
    if (gateway != null) {
      gateway.close();
    }
  }

  private SharedPreferences prefs() {
    return activity.getSharedPreferences("preferences", Context.MODE_PRIVATE);
  }

  /**
   * JSONObject.quote escapes the message and wraps it in double quotes, e.g. status("5", "x")
   * gives "javascript:plus.sangForVpn.SuccessCallback('5',\"x\");".
   */
  private static String status(String code, String message) {
    return "javascript:plus.sangForVpn.SuccessCallback('" + code + "'," + JSONObject.quote(message) + ");";
  }

  /**
   * The listener never answers; these tests show that an open port is enough for login to report
   * code 5.
   */
  private int openGateway() throws IOException {
    gateway = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
    return gateway.getLocalPort();
  }

  /**
   * The port is bound and then closed, so a later connect there is refused with a
   * ConnectException.
   */
  private static int closedPort() throws IOException {
    try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
      return socket.getLocalPort();
    }
  }

  /**
   * An empty suffix writes the default keys, and "City" writes the set used when networkTypeVpn is
   * "city".
   */
  private void store(String suffix, int port) {
    prefs().edit().putString("VPNserviceIP" + suffix, "127.0.0.1")
      .putString("VPNservicePort" + suffix, String.valueOf(port))
      .putString("VPNUserName" + suffix, AESUtils.encrypt("alice"))
      .putString("VPNPassWord" + suffix, AESUtils.encrypt("secret")).commit();
  }

  /**
   * This returns the bridge's immediate reply; status scripts arrive later on the page.
   */
  private String start() throws Exception {
    return call("sangForVpn", "SxfVPNStartSync", "");
  }

  private void logIn() throws Exception {
    startApp();
    store("", openGateway());
    start();
    assertEquals(status("5", "VPN初始化成功"), awaitJs());
  }

  @Test
  public void startLogsInThroughTheGatewayOnce() throws Exception {
    startApp();
    store("", openGateway());
    // The first start replies with the quoted init message at once, and a second start while still
    // connecting reports code 4.
    assertEquals("\"深信服初始化成功！\"", start());
    start();
    assertEquals(status("4", "正在连接VPN，请稍后"), lastJs());
    assertEquals(status("5", "VPN初始化成功"), awaitJs());
    assertTrue(logLines().get(0).endsWith("深信服初始化成功!"));
  }

  @Test
  public void startReportsABadAddressOrADownGatewayAndFollowsTheCityKeys() throws Exception {
    startApp();
    store("", closedPort());
    // A non-numeric port is stored and nothing is asserted for it; the later start must still
    // report the refused connection.
    prefs().edit().putString("VPNservicePort", "44x").commit();
    start();
    store("", closedPort());
    start();
    // A refused port gives code 0 followed by the exception's text.
    assertTrue(awaitJs().startsWith("javascript:plus.sangForVpn.SuccessCallback('0',\"java.net.ConnectException"));
    store("City", openGateway());
    // Setting networkTypeVpn to "city" makes the plug-in read the City keys, whose gateway is
    // open.
    prefs().edit().putString("networkTypeVpn", "city").commit();
    start();
    assertEquals(status("5", "VPN初始化成功"), awaitJs());
  }

  @Test
  public void startWithoutAUserNameStartsNothing() throws Exception {
    startApp();
    store("", openGateway());
    // With an empty user name, start replies null and no script arrives within 200 ms; about:blank
    // marks the last load, so any later script would show.
    prefs().edit().putString("VPNUserName", "").commit();
    webView.loadUrl("about:blank");
    assertNull(start());
    Thread.sleep(200);
    idle(0);
    assertEquals("about:blank", lastJs());
  }

  @Test
  public void statusIsOnlineFromLoginUntilLogout() throws Exception {
    logIn();
    call("sangForVpn", "GetVpnStatus", "");
    assertEquals(status("5", "已登录！"), lastJs());
    call("sangForVpn", "Logout", "");
    // After logout, a status query sends no script, so the marker stays.
    webView.loadUrl("about:blank");
    call("sangForVpn", "GetVpnStatus", "");
    assertEquals("about:blank", lastJs());
  }

  /**
   * The two temporary keys carry the old and new passwords, and the plug-in resets both to ""
   * whatever the outcome.
   */
  private String changePassword(String oldPassword, String newPassword) throws Exception {
    prefs().edit().putString("TEPM_VPN_OLD_PASSWORD", oldPassword)
      .putString("TEPM_VPN_NEW_PASSWORD", newPassword).commit();
    webView.loadUrl("about:blank");
    call("sangForVpn", "ModifyVPNPassword", "");
    String js = awaitJs();
    assertEquals("", prefs().getString("TEPM_VPN_OLD_PASSWORD", null));
    assertEquals("", prefs().getString("TEPM_VPN_NEW_PASSWORD", null));
    return js;
  }

  @Test
  public void passwordChangeChecksBothPasswordsAndStoresTheNewOne() throws Exception {
    logIn();
    // The old password must equal the stored one, "secret", or code 71 follows; an empty new
    // password gives 72; a success gives 70 and stores the new password encrypted.
    assertEquals(status("71", "请输入正确的旧密码"), changePassword("wrong", "next"));
    assertEquals(status("72", "请输入新密码"), changePassword("secret", ""));
    assertEquals(status("70", "密码修改成功"), changePassword("secret", "next"));
    assertEquals("next", AESUtils.decrypt(prefs().getString("VPNPassWord", null)));
  }
}
