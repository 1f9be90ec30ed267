/*
 * Downloads one URL per call on its own thread and reports the outcome to DownloadService.callback
 * as one string: the saved file's path on success, or a prefixed error text on failure. installAPK
 * opens the system installer for a file already on disk and then reports that file's path through
 * DownloadService.callbackInstall. The Context given at construction is used only to start the
 * installer.
 */
package com.pelvaro.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.pelvaro.service.DownloadService;

import io.dcloud.common.DHInterface.IWebview;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Downloads files for the download plug-in and hands APKs to the installer. */
public class DownloadUtil {
  private static final String LOG_TAG = "@@DownloadUtil";
  private final Context context;

  public DownloadUtil(Context context) {
    this.context = context;
  }

  /**
   * Fetches fileUrl off the UI thread into savePath/saveName. The page hears the saved file's path,
   * or what failed, through DownloadService's callback.
   */
  public void downloadFile(IWebview webview, final String fileUrl, final String savePath, final String saveName) {
    // Each call gets a new thread, so concurrent downloads run independently and each reports
    // exactly once.
    new Thread(new Runnable() {
      @Override
      public void run() {
        String msg;
        try {
          HttpURLConnection connection = (HttpURLConnection) new URL(fileUrl).openConnection();
          try {
            int code = connection.getResponseCode();
            // A non-200 status, such as 404, becomes an IOException so it takes the same failure
            // path; this happens before the output file is created, so no file is left for it.
            if (code != HttpURLConnection.HTTP_OK) {
              throw new IOException("HTTP " + code);
            }
            File dir = new File(savePath);
            // The result of mkdirs is ignored; if the directory cannot be made, FileOutputStream
            // throws and that failure is reported.
            dir.mkdirs();
            File file = new File(dir, saveName);
            // Both streams are closed before the path is reported, so the page is only told about
            // a fully written file.
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
              byte[] buffer = new byte[8192];
              for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
              }
            }
            msg = file.getPath();
          } finally {
            // Disconnect runs whether the copy succeeds or throws.
            connection.disconnect();
          }
        } catch (IOException e) {
          // The reported text uses the exception's toString, so a 404 gives a message ending in
          // "java.io.IOException: HTTP 404".
          Log.e(LOG_TAG, fileUrl, e);
          msg = "下载失败：" + e;
        }
        // This sits outside both try blocks, so it runs once per download on the worker thread,
        // whichever way it ended.
        DownloadService.callback(msg);
      }
    }).start();
  }

  /** Hands filePath + fileName to the system's package installer. */
  public void installAPK(String filePath, String fileName) {
    File apk = new File(filePath, fileName);
    Intent intent = new Intent(Intent.ACTION_VIEW);
    intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
    // NEW_TASK lets the installer start from a context that need not be an activity.
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    context.startActivity(intent);
    // This is called right after the intent is handed over, so it means the installer was
    // launched, not that installation finished.
    DownloadService.callbackInstall(apk.getPath());
  }
}
