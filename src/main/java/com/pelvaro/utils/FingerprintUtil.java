package com.pelvaro.utils;

import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;

public class FingerprintUtil {
  public static FingerprintManager getFingerprintManager(Context context) {
    return (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
  }

  /** Whether a fingerprint can be checked now: the sensor is there and one is enrolled. */
  public static boolean fingerprintBasedCheck(Context context) {
    FingerprintManager manager = getFingerprintManager(context);
    return manager != null && manager.isHardwareDetected() && manager.hasEnrolledFingerprints();
  }
}
