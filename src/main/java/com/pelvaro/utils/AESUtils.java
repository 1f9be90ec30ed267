package com.pelvaro.utils;

import android.util.Base64;
import android.util.Log;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/** AES with the app's own key, as Base64 text that SharedPreferences can hold. */
public class AESUtils {
  private static final String LOG_TAG = "@@AESUtils";
  private static final SecretKeySpec KEY =
    new SecretKeySpec("pelvaroMobplat16".getBytes(StandardCharsets.UTF_8), "AES");

  public static String encrypt(String text) {
    try {
      Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
      cipher.init(Cipher.ENCRYPT_MODE, KEY);
      return Base64.encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
    } catch (Exception e) {
      Log.e(LOG_TAG, e.toString());
      return null;
    }
  }

  /** The text that encrypt gave this cipher for, or null when it is not such a cipher. */
  public static String decrypt(String cipherText) {
    try {
      Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
      cipher.init(Cipher.DECRYPT_MODE, KEY);
      return new String(cipher.doFinal(Base64.decode(cipherText, Base64.NO_WRAP)), StandardCharsets.UTF_8);
    } catch (Exception e) {
      return null;
    }
  }
}
