/*
 * Drives a VPN session for page script through the SangforAuthManager singleton. Each execute call
 * rereads the server address and credentials from the "preferences" store, picking the city or
 * default keys by networkTypeVpn, and decrypts them with AESUtils. The actions start a login on
 * the UI thread, log out, query status, or change the password on a background thread. Results
 * arrive later: the SDK calls onLoginSuccess, onLoginFailed or onLoginProcess, and these, like the
 * password thread, report to the page through callbackVPNStatus. isConnecting is set when a dial
 * starts and cleared by its failure or result, which blocks overlapping dials.
 */
package com.pelvaro.service;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.IBinder;
import android.util.Log;

import com.pelvaro.mobplatappdroidplus.MainActivity;
import com.pelvaro.utils.AESUtils;
import com.pelvaro.utils.SystemUtil;
import com.sangfor.ssl.BaseMessage;
import com.sangfor.ssl.ChangePasswordResult;
import com.sangfor.ssl.IConstants;
import com.sangfor.ssl.LoginResultListener;
import com.sangfor.ssl.RandCodeListener;
import com.sangfor.ssl.SFException;
import com.sangfor.ssl.SangforAuthManager;
import com.sangfor.ssl.common.ErrorCode;

import io.dcloud.common.DHInterface.AbsMgr;
import io.dcloud.common.DHInterface.IFeature;
import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.common.util.JSUtil;

import java.net.MalformedURLException;
import java.net.URL;

public class SangforVPNService extends Service implements LoginResultListener, RandCodeListener, IFeature{
    private static final String TAG = "SFSDK_" + SangforVPNService.class.getSimpleName();

    /**
     * Static and overwritten by each execute; every callback to the page goes through the webview
     * stored here.
     */
    private static IWebview mIWebview;

    //VPN服务IP
    private String VPNserviceIP;

    //VPN服务port
    private String VPNservicePort;

    //VPN管理器实例化
    private SangforAuthManager mSFManager = null;

    //VPN模式
    private IConstants.VPNMode mVpnMode = IConstants.VPNMode.EASYAPP;
    //VPN地址
    private String mVpnAddress = "";
    //VPN参数值
    private URL mVpnAddressURL = null;
    //VPN用户名
    private String mUserName = "";
    //VPN用户密码
    private String mUserPassword = "";
    //VPN证书路径
    private String mCertPath = "";
    //VPN证书密码
    private String mCertPassword = "";
    //VPN认证
    private int mAuthMethod = 1;
    /**
     * Incremented once for each dial request that passes the credential check.
     */
    private int num = 0;
    /**
     * Holds the result of the last getVpnStatus; GetVpnStatus reports only when this is true.
     */
    boolean status = false;
    /**
     * True from the moment the dial runnable starts until a failure or a login callback clears it;
     * meanwhile further dial requests get code 4.
     */
    boolean isConnecting = false;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void dispose(String pAppid) {

    }

    @Override
    public void init(AbsMgr pFeatureMgr, String pFeatureName) {

    }

    @Override
    public String execute(IWebview pWebview, String action, String[] params) {

        Log.i(TAG, "vpnlog.execute: action=>"+action+",isConnecting=>"+isConnecting);
        mIWebview = pWebview;
        // Settings are reread on every call, so a changed server or credential takes effect on the
        // next action.
        SharedPreferences userinfo  = pWebview.getContext().getSharedPreferences("preferences",MODE_PRIVATE);
        String networkType = userinfo.getString("networkTypeVpn", "");
        // Only the value city selects the *City keys; a missing or other value uses the default
        // keys.
        if ("city".equals(networkType)){
            VPNserviceIP = userinfo.getString("VPNserviceIPCity", "");
            VPNservicePort = userinfo.getString("VPNservicePortCity", "");
            this.mUserName = userinfo.getString("VPNUserNameCity", "");
            this.mUserPassword = userinfo.getString("VPNPassWordCity", "");
        }else{
            VPNserviceIP = userinfo.getString("VPNserviceIP", "");
            VPNservicePort = userinfo.getString("VPNservicePort", "");
            this.mUserName = userinfo.getString("VPNUserName", "");
            this.mUserPassword = userinfo.getString("VPNPassWord", "");
        }
        this.mVpnAddress = "https://"+ VPNserviceIP +":"+ VPNservicePort;
        // The stored credentials are encrypted; the plain values are kept for login and for the
        // old-password check in ChangePwdThread.
        this.mUserName = AESUtils.decrypt(this.mUserName);
        this.mUserPassword =AESUtils.decrypt(this.mUserPassword);
        // The manager and its result listener are set up once per service instance, before any
        // action uses mSFManager.
        if(mSFManager == null){
            this.initLoginParams();
        }
        if("SxfVPNStartSync".equals(action)){ //VPN拨号
        	if (isConnecting) {
				callbackVPNStatus(4, "正在连接VPN，请稍后");
				return null;
			}
    		// If the user name or password is null or empty, nothing is dialed and the page gets
    		// no callback.
    		if(this.mUserName != null && this.mUserName.length() != 0 && this.mUserPassword != null && this.mUserPassword.length() != 0){
            	 ((MainActivity) pWebview.getContext()).runOnUiThread(new Runnable() {
                     @Override
					public void run() {
						try {
							Log.i(TAG, "vpnlog.run: 准备发起VPN拨号......");
            				isConnecting = true;
							mVpnAddressURL = new URL(mVpnAddress);
							switch (mAuthMethod) {
							case 0:
							    mSFManager.startCertificateAuthLogin(getApplication(),
							            mIWebview.getActivity(),
							            mVpnMode,
							            mVpnAddressURL,
							            mCertPath,
							            mCertPassword);
							    break;
							case 1:
								mSFManager.startPasswordAuthLogin(mIWebview.getActivity().getApplication(),
							            mIWebview.getActivity(),
							            mVpnMode,
							            mVpnAddressURL,
							            mUserName,
							            mUserPassword);
							    break;
							}
						} catch (SFException e) {
							Log.e(TAG, "SFException: ");
							isConnecting = false;
							e.printStackTrace();
						} catch (MalformedURLException e) {
							Log.e(TAG, "MalformedURLException: " );
							isConnecting = false;
							e.printStackTrace();
						} catch (Exception e) {
							Log.e(TAG, "Exception: ");
							isConnecting = false;
							e.printStackTrace();
						}
                     }
                 });
            	 // The runnable may not have run yet, so this return only says the request was
            	 // queued, not that login succeeded.
            	 ++this.num;
            	 try {
            		 SystemUtil.saveOperation2File(mIWebview,"深信服初始化成功!");
					return JSUtil.wrapJsVar("深信服初始化成功！",true);
				} catch (Exception e) {
					e.printStackTrace();
				}
            }
		}else if("Logout".equals(action)){
            mSFManager.vpnLogout();
			isConnecting = false;
        }else if ("GetVpnStatus".equals(action)){
        	try {
				getVpnStatus();//获取VPN状态
			} catch (Exception e) {
				Log.e(TAG, "UnHandledException: "+e);
				e.printStackTrace();
			}
        	// Only an online session is reported, with code 5; an offline one gets no callback.
        	if(status){
        		callbackVPNStatus(5,"已登录！");
			}
        }else if ("ModifyVPNPassword".equals(action)){
        	modifyVPNPassword();
        }
        return null;
    }

    /**
     * Registers this service for login results and sets a connect timeout of 3 in the SDK's unit.
     * A failed registration is only logged, and login results then never reach the page.
     */
    private void initLoginParams(){
        this.mSFManager = SangforAuthManager.getInstance();

        try {
            this.mSFManager.setLoginResultListener(this);
        } catch (Exception e) {
            Log.e(TAG, "UnHandledException: "+e);
        }
        this.mSFManager.setAuthConnectTimeOut(3);
    }

    /**
     * The code goes into single quotes as text, e.g. '5', and the message is quoted by
     * JSUtil.wrapJsVar. Codes used here: 0 login failed, 4 busy or error, 5 logged in, 70 password
     * changed, 71 wrong old password, 72 empty new password, 79 other change failure.
     */
    public void callbackVPNStatus(int statusCode,String statusMsg){
        final String js = String.format("plus.sangForVpn.SuccessCallback('%s',%s);",statusCode,JSUtil.wrapJsVar(statusMsg,true));
        mIWebview.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mIWebview.loadUrl("javascript:" + js);
            }
        });
    }

    /**
     * Frees isConnecting and passes the SDK's failure text to the page with code 0.
     */
    public void onLoginFailed(ErrorCode errorCode, String failStr) {
		try {
			Log.i(TAG, "vpnlog.RESULT_VPN_INIT_ERROR, current vpn status is onLoginFailed=>" + failStr);
			isConnecting = false;
            callbackVPNStatus(0,failStr);
		} catch (Exception e) {
			Log.e(TAG, "onLoginFailed: ",e);
			callbackVPNStatus(4,"VPN拨号异常，请联系管理员。");
		}
    }

    public void onLoginProcess(int processCode, BaseMessage message) {
    	try {
			Log.e(TAG,"vpnlog.RESULT_VPN_INIT_PROCESS, current vpn status is onLoginProcess=>"+processCode);
			// Every process code ends the pending dial with code 4: 22 gets a fixed message, 18
			// and 20 pass the SDK's error text as it is, and any other code shows itself with the
			// message's error code and text.
			if (22 == processCode) {
				callbackVPNStatus(4,"VPN用户名密码多次错误，请检查后再试");
				isConnecting = false;
			} else {
			    if (18 != processCode && 20 != processCode) {
					callbackVPNStatus(4,"VPN拨号失败(代码 "+processCode+")(errCode = " + message.getErrorCode() + "," + message.getErrorStr() + ")");
					isConnecting = false;
			    } else {
			        callbackVPNStatus(4,message.getErrorStr());
			        isConnecting = false;
			    }
			}
		} catch (Exception e) {
			Log.e(TAG, "onLoginProcess: ",e);
			callbackVPNStatus(4,"VPN拨号异常，请联系管理员。");
		}
    }

    /**
     * Reports code 5, the same code GetVpnStatus uses for an online session.
     */
    public void onLoginSuccess() {
        try {
			Log.i(TAG, "vpnlog.RESULT_VPN_INIT_SUCCESS, current vpn status is Success");
			isConnecting = false;
			callbackVPNStatus(5,"VPN初始化成功");
		} catch (Exception e) {
			Log.e(TAG, "onLoginSuccess: ",e);
			callbackVPNStatus(4,"VPN拨号异常，请联系管理员。");
		}
    }

    private void doVPNLogout() {
        SangforAuthManager.getInstance().vpnLogout();
        isConnecting = false;
    }

    /**
     * The drawable is only logged; nothing is passed to the page.
     */
    public void onShowRandCode(Drawable randCode) {
    	Log.i(TAG, "vpnlog.onShowRandCode: ");
    }

    /**
     * Also turns off the SDK's auto-login on each query; without a manager the status is false.
     */
    private boolean getVpnStatus() throws SFException {
        if(mSFManager != null){
        	IConstants.VPNStatus vpnStatus = mSFManager.queryStatus();
        	mSFManager.disableAutoLogin();
        	if (vpnStatus == IConstants.VPNStatus.VPNONLINE) {
        		status = true;
            }else {
            	status = false;
            }
        }else {
        	status = false;
        }
        return status;
    }
    
    public void modifyVPNPassword(){
    	(new ChangePwdThread()).start();
    }
    
    /**
     * Runs the synchronous changePassword call off the calling thread. Uncaught exceptions go to
     * CrashHandler and are only logged, so in that case the page gets no callback.
     */
    class ChangePwdThread extends Thread {
        ChangePwdThread() {
            setUncaughtExceptionHandler(new CrashHandler());
        }

        public void run() {
        	// 79 stays as the code when the SDK rejects the change, with the SDK's text as the
        	// message.
        	int resultCode = 79;
        	String msg = "密码修改失败";
        	SharedPreferences userinfo  = mIWebview.getContext().getSharedPreferences("preferences", MODE_PRIVATE);
        	String oldpass = userinfo.getString("TEPM_VPN_OLD_PASSWORD","");
        	String newpass = userinfo.getString("TEPM_VPN_NEW_PASSWORD","");
        	//修改完成立即清空用户输入的密码，定义规则为""
        	SharedPreferences.Editor editor = userinfo.edit();
    	    editor.putString("TEPM_VPN_OLD_PASSWORD", "");
    	    editor.putString("TEPM_VPN_NEW_PASSWORD", "");
    	    // commit writes synchronously, so the temporary entries are cleared even when the
    	    // change fails.
    	    editor.commit();
    	    // The old password is checked against the decrypted password loaded by the last
    	    // execute before the SDK is asked.
    	    if(mUserPassword.equals(oldpass)){//判断用户输入的旧密码是否正确
    	    	if(newpass.length() > 0){
    	    		ChangePasswordResult result = mSFManager.changePassword(oldpass, newpass);
    	    		if(result.isSuccess()){
    	    			String networkType = userinfo.getString("networkTypeVpn", "");
    	    			// Stored encrypted under the same key set that execute reads, so the next
    	    			// login uses the new password.
    	    			newpass = AESUtils.encrypt(newpass);
    	    			if ("city".equals(networkType)){
    	            		editor = userinfo.edit();
    	        			editor.putString("VPNPassWordCity", newpass);
    	        			editor.commit();
    	            	}else {
    	            		editor = userinfo.edit();
    	        			editor.putString("VPNPassWord", newpass);
    	        			editor.commit();
    	            	}
        	    		resultCode = 70;
        	    		msg = "密码修改成功";
    	    		}else{
    	    			msg = result.getResultStr();
    	    		}
    	    	}else {
    	    		resultCode = 72;
    	    		msg = "请输入新密码";
				}
    	    }else {
    	    	resultCode = 71;
    	    	msg = "请输入正确的旧密码";
			}
    	    // Removes line breaks, which may come from the SDK's result text, before the message
    	    // is sent to the page.
    	    msg = msg.replaceAll("\r", "").replaceAll("\n", "");
    	    callbackVPNStatus(resultCode, msg);
        }
    }
        
    /**
     * Only logs and prints the throwable; the thread still ends.
     */
    public static class CrashHandler implements Thread.UncaughtExceptionHandler {
        public void uncaughtException(Thread thread, Throwable ex) {
        	Log.d(TAG, "UnHandledException: ");
            ex.printStackTrace();
        }
    }
}
