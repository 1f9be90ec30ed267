/*
 * Drives the fingerprint plug-in through the page bridge against Robolectric's fingerprint shadow
 * and checks the script the plug-in loads back into the page. sensor() must be called after
 * startApp, because it reads the running activity's system service.
 */
package com.pelvaro.mobplatappdroidplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.hardware.fingerprint.FingerprintManager;

import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.util.ReflectionHelpers;

public class FingerprintIdentifyTest extends AppTest {
  /**
   * Hardware is always reported as present; enrolled sets how many fingerprints exist, so 0 makes
   * hasEnrolledFingerprints false.
   */
  private ShadowFingerprintManager sensor(int enrolled) {
    ShadowFingerprintManager sensor = Shadow.extract(activity.getSystemService(FingerprintManager.class));
    sensor.setIsHardwareDetected(true);
    sensor.setDefaultFingerprints(enrolled);
    return sensor;
  }

  /**
   * Both arguments are quoted as strings, e.g. result("x", 1) gives
   * "javascript:plus.fingerprint.callback('x','1');".
   */
  private static String result(String message, int status) {
    return "javascript:plus.fingerprint.callback('" + message + "','" + status + "');";
  }

  @Test
  public void checkTellsThePageWhetherAFingerprintIsEnrolled() throws Exception {
    startApp();
    sensor(1);
    call("fingerprint", "fingerprintBasedCheck", "");
    assertEquals("javascript:plus.fingerprint.identifyWindow('true');", lastJs());
    sensor(0);
    call("fingerprint", "fingerprintBasedCheck", "");
    assertEquals("javascript:plus.fingerprint.identifyWindow('false');", lastJs());
  }

  @Test
  public void identifyReportsEachOutcomeAndCancels() throws Exception {
    startApp();
    ShadowFingerprintManager sensor = sensor(1);
    call("fingerprint", "fingerprintIdentify", "true");
    sensor.authenticationFails();
    assertEquals(result("该指纹不能识别", 1), lastJs());
    sensor.authenticationSucceeds();
    assertEquals(result("指纹验证成功", 0), lastJs());
    // The shadow's stored callback is taken by reflection so that an error code, here lockout, can
    // be delivered to the plug-in directly.
    FingerprintManager.AuthenticationCallback callback =
      ReflectionHelpers.getStaticField(ShadowFingerprintManager.class, "pendingCallback");
    callback.onAuthenticationError(FingerprintManager.FINGERPRINT_ERROR_LOCKOUT, "locked out");
    assertEquals(result("指纹验证失败，不可再验", FingerprintManager.FINGERPRINT_ERROR_LOCKOUT), lastJs());

    // Identifying with "false" leaves no pending authentication, so the shadow has no callback to
    // succeed and throws IllegalStateException.
    call("fingerprint", "fingerprintIdentify", "false");
    assertThrows(IllegalStateException.class, sensor::authenticationSucceeds);
    // After a cancel, a new identify with "true" works again.
    call("fingerprint", "fingerprintIdentify", "true");
    sensor.authenticationFails();
    assertEquals(result("该指纹不能识别", 1), lastJs());
  }
}
