/*
 * Bridges page script to native download, version lookup and APK install. The web runtime calls
 * execute with an action name and string params, and answers reach the page as JavaScript injected
 * into the webview. execute stores the webview in the static mIWebview, which all three callback
 * methods read, so execute must run before any callback is used. Each download or install uses a
 * new DownloadUtil.
 */
package com.pelvaro.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.pelvaro.utils.DownloadUtil;
import com.pelvaro.utils.FileUtils;

import io.dcloud.common.DHInterface.AbsMgr;
import io.dcloud.common.DHInterface.IFeature;
import io.dcloud.common.DHInterface.IWebview;

public class DownloadService extends Service implements IFeature{
    private static final String LOG_TAG = "@@DownloadService";

    /**
     * Static and shared by every instance and by the static callbacks; each execute overwrites it,
     * so callbacks go to the webview that called last.
     */
    private static IWebview mIWebview;

    /**
     * Inserted between the base URL and the file name; for example, base B and name a.zip give
     * B/mobplat/mobH5Update/getFile/a.zip.
     */
    private String site="/mobplat/mobH5Update/getFile/";
    private DownloadUtil downloadUtil;
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void dispose(String pAppid) {
    }

    @Override
    public void init(AbsMgr pFeatureMgr, String pFeatureName) {
    }

    @Override
    public String execute(IWebview pWebview, String action, String[] params) {

        mIWebview = pWebview;
        if ("downloadFile".equals(action)){
            // The params order is file name, save folder, save name, base URL; fewer than four
            // entries throws ArrayIndexOutOfBoundsException.
            String fileName = params[0];
            String savePath = params[1];
            String saveName = params[2];
            String url = params[3];
            String fileUrl = url+site+fileName;
            downloadUtil = new DownloadUtil(pWebview.getContext());
            downloadUtil.downloadFile(pWebview,fileUrl,savePath,saveName);
        }else if("getVersion".equals(action)){
            String version = FileUtils.getVersion(pWebview.getContext());
            callbackVersion(version);
        }else if("installAPK".equals(action)){
            // installAPK reads no params; it always installs app-release.apk from the fixed folder
            // below.
            downloadUtil = new DownloadUtil(pWebview.getContext());
            String filePath = "/storage/emulated/0/Android/data/com.pelvaro.mobapprove.gd/apps/main/www/";
            String fileName = "app-release.apk";
            downloadUtil.installAPK(filePath,fileName);
        }
        // Always null, so the script gets no direct value; results come only through the injected
        // callbacks.
        return null;
    }

    /**
     * Static, so it can be called without a service instance, but it needs mIWebview from an
     * earlier execute.
     */
    public static void callback(String msg){
        final String js = String.format("plus.downloadPlugin.successCallback('%s');",msg);
        Log.d(LOG_TAG,js);
        // loadUrl is posted to the activity's UI thread, where WebView calls belong.
        mIWebview.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mIWebview.loadUrl("javascript:" + js);
            }
        });
    }

    public void callbackVersion(String msg){
        final String js = String.format("plus.downloadPlugin.successGetVersion('%s');",msg);
        Log.d(LOG_TAG,js);
        mIWebview.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mIWebview.loadUrl("javascript:" + js);
            }
        });
    }

    public static void callbackInstall(String msg){
        final String js = String.format("plus.downloadPlugin.successInstall('%s');",msg);
        Log.d(LOG_TAG,js);
        mIWebview.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mIWebview.loadUrl("javascript:" + js);
            }
        });
    }
}
