/*
 * Takes log requests from page script and appends each message to a file through
 * SystemUtil.saveOperation2File. It then completes the script's callback with an empty JSON array
 * and OK status. An error log differs only by the "ERROR - " prefix on its text.
 */
package com.pelvaro.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.pelvaro.utils.SystemUtil;

import io.dcloud.common.DHInterface.AbsMgr;
import io.dcloud.common.DHInterface.IFeature;
import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.common.util.JSUtil;

import org.json.JSONArray;

public class LogService extends Service implements IFeature{
    private static final String LOG_TAG = "@@LogService";
    private static IWebview mIWebview;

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

        //保存到日志文件
        mIWebview = pWebview;
        // params[0] is read as the callback id before the action is checked, so params must be
        // non-empty even for unknown actions.
        String callbackId = params[0];
        JSONArray jsonArray = new JSONArray();
        if ("saveOperationLog".equals(action)){
            SystemUtil.saveOperation2File(pWebview,params[1]);
            JSUtil.execCallback(pWebview,callbackId,jsonArray, JSUtil.OK,false);
        }else if("saveErrorLog".equals(action)) {
            SystemUtil.saveOperation2File(pWebview, "ERROR - "+params[1]);
            JSUtil.execCallback(pWebview,callbackId,jsonArray, JSUtil.OK,false);
        }

        // Always null; the page learns the outcome only from execCallback.
        return null;
    }

    /**
     * Needs mIWebview from an earlier execute and runs the injected script on the activity's UI
     * thread.
     */
    public void callback(String msg){
        final String js = String.format("plus.logPlugin.successCallback('%s');",msg);
        Log.d(LOG_TAG,js);
        mIWebview.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mIWebview.loadUrl("javascript:" + js);
            }
        });
    }
}
