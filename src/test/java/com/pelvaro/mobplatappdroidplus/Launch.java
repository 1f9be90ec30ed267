package com.pelvaro.mobplatappdroidplus;

import io.dcloud.feature.internal.sdk.SDK;

import org.junit.Test;

/** Starts the app under Robolectric (mvn -q test -Dtest=Launch) and says what it shows. */
public class Launch extends AppTest {
  @Test
  public void launch() {
    startApp();
    System.out.println("MainActivity shows " + SDK.obtainAllIWebview().get(0).obtainFullUrl()
                       + (webView.isShown() ? " (visible)" : " (hidden)"));
  }
}
