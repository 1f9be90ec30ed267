package com.pelvaro.utils;

import android.util.Base64;
import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/** AES with the app's own key, as Base64 text that SharedPreferences can hold. */
public class AESUtils {
  private static final String LOG_TAG = "@@AESUtils";
  private static final SecretKeySpec KEY =
    new SecretKeySpec("pelvaroMobplat16".getBytes(StandardCharsets.UTF_8), "AES");

  private static Cipher cipher(int mode) throws GeneralSecurityException {
    Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
    cipher.init(mode, KEY);
    return cipher;
  }

  public static String encrypt(String text) {
    try {
      byte[] bytes = cipher(Cipher.ENCRYPT_MODE).doFinal(text.getBytes(StandardCharsets.UTF_8));
      return Base64.encodeToString(bytes, Base64.NO_WRAP);
    } catch (GeneralSecurityException e) {
      Log.e(LOG_TAG, e.toString());
      return null;
    }
  }

  /** The text that encrypt gave this cipher for, or null when it is not such a cipher. */
  public static String decrypt(String cipherText) {
    try {
      byte[] bytes = cipher(Cipher.DECRYPT_MODE).doFinal(Base64.decode(cipherText, Base64.NO_WRAP));
      return new String(bytes, StandardCharsets.UTF_8);
    } catch (Exception e) {
      return null;
    }
  }
}
