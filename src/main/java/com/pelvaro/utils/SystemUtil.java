/*
 * Appends timestamped lines to one log file under the app's external files area, in a folder
 * derived from it. Each write first measures the existing file and deletes it once it exceeds 1
 * GiB. It appends only when external storage is mounted, creating the folder as needed. Errors are
 * logged, not thrown.
 */
package com.pelvaro.utils;

import android.os.Environment;
import android.util.Log;

import io.dcloud.common.DHInterface.IWebview;

import java.io.File;
import java.io.FileOutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * @title 系统工具类
 * @describe 系统工具类
 */
public class SystemUtil {
	// debug
	private final static String LOG_TAG = "@@SystemUtil";
	/** 定义DateFormat变量 */
	private static DateFormat formatter = new SimpleDateFormat(
			"yyyy:MM:dd:HH:mm:ss", Locale.getDefault());

	public static void saveOperation2File(IWebview w, String data) {
		StringBuffer sb = new StringBuffer();
		// The timestamp and data are joined directly, with no separator.
		sb.append(formatter.format(new Date()) + data + "\n");
		try {
			File root = new File(getLogPath(w) + "mobplatAppLog.log");
			// A plain file makes listFiles return null, so this yields its length; a missing file
			// yields 0 and is kept.
			long size = getFolderSize(root);
			if (size > 1024 * 1024 * 1024) {// 如果文件大于1G就删除
				root.delete();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				String strIODir = getLogPath(w);
				Log.d("SystemUtil.getLogPath", strIODir);
				isDirExist(strIODir);
				// Append mode keeps earlier lines.
				FileOutputStream output = new FileOutputStream(strIODir
						+ "mobplatAppLog.log", true);//true增加模式写入流
				try {
					output.write(sb.toString().getBytes());
				} finally {
					output.close();
				}
			}
		} catch (Exception ioe) {
			Log.e(LOG_TAG, "an error occured while writing file...", ioe);
		}
	}
	public static String getLogPath(IWebview mWebview) {
		String externalFilePath = mWebview.getContext().getExternalFilesDir("").getPath();
		// The added separator lets "files/" match the last segment, so "<base>/files/" becomes
		// "<base>/apps/main/doc/"; every occurrence is replaced.
		String strIODir = (externalFilePath + File.separator).replace("files/", "apps/main/doc/");
		return strIODir;
	}
	// 取得文件夹大小
	public static long getFolderSize(File file) throws Exception {
		long size = 0;
		File[] fileList = file.listFiles();
		if (fileList != null) {
			for (int i = 0; i < fileList.length; i++) {
				if (fileList[i].isDirectory()) {
					size = size + getFolderSize(fileList[i]);

				} else {
					size = size + fileList[i].length();

				}
			}
		} else {
			size = file.length();

		}
		return size;
	}
	/**
	 * The mkdirs outcome is only logged, so callers still attempt the write after a failure.
	 */
	public static void isDirExist(String strIODir) {
		File systemFile = new File(strIODir);
		boolean result = false;
		if (!systemFile.exists()) {
			result = systemFile.mkdirs();
		} else {
			result = true;
		}
		if (result) {
			Log.d(LOG_TAG, "mkdir success!");
		} else {
			Log.d(LOG_TAG, "mkdir fail!");
		}
	}
}
