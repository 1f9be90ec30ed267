/*
 * Drives the download plug-in through the page bridge. A local HTTP server serves one file: the
 * first download must save exactly its bytes and load the success script, and the second asks for
 * a path the server does not know, expecting a 404 report and no file. The other tests check the
 * version script and the installer intent with the page's notice.
 */
package com.pelvaro.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.pelvaro.mobplatappdroidplus.AppTest;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;

public class DownloadServiceTest extends AppTest {
  @Test
  public void downloadSavesTheServedFileOrReportsTheFailure() throws Exception {
    final byte[] body = "update package".getBytes(StandardCharsets.UTF_8);
    // Port 0 lets the system choose a free port, which is read back below to build the URL.
    HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    // Only this path is served, so any other path gets the server's default 404, which the second
    // download relies on.
    server.createContext("/mobplat/mobH5Update/getFile/app.apk", exchange -> {
      // The declared length matches the body, so the client reads exactly these 14 bytes.
      exchange.sendResponseHeaders(200, body.length);
      exchange.getResponseBody().write(body);
      exchange.close();
    });
    server.start();
    try {
      startApp();
      String url = "http://127.0.0.1:" + server.getAddress().getPort();
      File dir = new File(activity.getFilesDir(), "update");
      File saved = new File(dir, "saved.apk");
      // The arguments are the file name, save directory, save name and base URL. The request
      // reaches the served path, so the plug-in joins the base URL, that path prefix and the file
      // name.
      call("downloadPlugin", "downloadFile", "app.apk", dir.getPath(), "saved.apk", url);
      // awaitJs is used because the download finishes on a background thread and its script
      // arrives later.
      assertEquals("javascript:plus.downloadPlugin.successCallback('" + saved.getPath() + "');", awaitJs());
      assertArrayEquals(body, Files.readAllBytes(saved.toPath()));

      call("downloadPlugin", "downloadFile", "gone.apk", dir.getPath(), "gone.apk", url);
      // The failure text carries the "HTTP 404" status from the download's check.
      assertTrue(awaitJs().contains("404"));
      assertFalse(new File(dir, "gone.apk").exists());
    } finally {
      // Stopping in finally frees the port even when an assertion fails.
      server.stop(0);
    }
  }

  @Test
  public void getVersionSendsTheManifestVersion() throws Exception {
    startApp();
    call("downloadPlugin", "getVersion", "");
    // '1.0.0' is the versionName that getVersion reads from the package manager for this build.
    assertEquals("javascript:plus.downloadPlugin.successGetVersion('1.0.0');", lastJs());
  }

  @Test
  public void installApkStartsTheInstallerAndTellsThePage() throws Exception {
    startApp();
    // installAPK is given no path by the page; it always installs app-release.apk from the app's
    // www directory on external storage, so the expected path is fixed.
    call("downloadPlugin", "installAPK", "");
    String apk = "/storage/emulated/0/Android/data/com.pelvaro.mobapprove.gd/apps/main/www/app-release.apk";
    Intent installer = shadowOf(activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, installer.getAction());
    assertEquals("file://" + apk, installer.getDataString());
    assertEquals("application/vnd.android.package-archive", installer.getType());
    assertEquals("javascript:plus.downloadPlugin.successInstall('" + apk + "');", lastJs());
  }
}
