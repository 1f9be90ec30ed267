/*
 * Bridges fingerprint authentication to page scripts in the web runtime. `execute` handles two
 * actions: it either reports the device check result through `identifyWindow`, or starts or
 * cancels system authentication using the shared `cancellationSignal`. Each system authentication
 * outcome is passed to `callback`, which calls a page function on the UI thread. `mIWebview` is
 * static and reassigned on every `execute`, so `identifyWindow`, `callback` and `showToast` need
 * `execute` to have run first.
 */
package com.pelvaro.mobplatappdroidplus;

import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;
import android.widget.Toast;

import com.pelvaro.utils.FingerprintUtil;

import io.dcloud.common.DHInterface.AbsMgr;
import io.dcloud.common.DHInterface.IFeature;
import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.common.util.JSUtil;

public class FingerprintIdentify implements IFeature {
  private static IWebview mIWebview;
  private static final String LOG_TAG = "@@FingerprintIdentify";
  /**
   * A cancelled signal cannot be reused, so `execute` replaces it before starting a new
   * authentication.
   */
  public static CancellationSignal cancellationSignal = new CancellationSignal();  // 声明取消验证控制器

  /**
   * Status codes sent to the page are 0 for success, 1 for an unrecognised finger, and otherwise
   * the system's own error or help id.
   */
  private static FingerprintManager.AuthenticationCallback callback = new FingerprintManager.AuthenticationCallback() { //声明回调对象
    @Override
    //验证成功的时候调用
    public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
      callback("指纹验证成功", 0);
    }

    //验证错误的时候调用
    @Override
    public void onAuthenticationError(int errMsgId, CharSequence errString) {
      callback("指纹验证失败，不可再验", errMsgId);
    }

    //验证帮助的时候调用
    @Override
    public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
      callback("指纹验证失败", helpMsgId);
    }

    //每次验证都验证失败，返回msg值
    @Override
    public void onAuthenticationFailed() {
      callback("该指纹不能识别", 1);
    }
  };

  @Override
  public String execute(IWebview pWebview, String action, String[] args) {
    mIWebview = pWebview;
    String data = null;
    // Read before the action is checked, so every action must pass at least one argument.
    String isStart = args[0];
    if ("fingerprintBasedCheck".equals(action)) {
      data = String.valueOf(FingerprintUtil.fingerprintBasedCheck(mIWebview.getContext()));
      identifyWindow(data);
    } else if ("fingerprintIdentify".equals(action)) {
      // Only the exact string "true" starts authentication; any other value cancels the pending
      // one.
      if (isStart.equals("true")) {
        if (cancellationSignal.isCanceled()) {
          cancellationSignal = new CancellationSignal();
        }
        FingerprintManager fingerprintManager = FingerprintUtil.getFingerprintManager(mIWebview.getContext());
        // A null crypto object authenticates without binding a key, and a null handler leaves
        // callbacks on the main looper.
        fingerprintManager.authenticate(null, cancellationSignal, 0, callback, null);//认证对象 ，控制器 ,标志码 ，回调对象，默认是null
      } else {
        cancellationSignal.cancel();
      }
    }
    // Returns the same wrapped empty value for every action; real results reach the page later
    // through `identifyWindow` or `callback`.
    return JSUtil.wrapJsVar("", true);
  }

  @Override
  public void dispose(String pAppid) {
  }

  @Override
  public void init(AbsMgr pFeatureMgr, String pFeatureName) {
  }

  //系统提示指纹
  public static void identifyWindow(String data) {
    final String js = String.format("plus.fingerprint.identifyWindow('%s');", data);
    // `loadUrl` must run on the UI thread, while this may be called from the runtime's calling
    // thread.
    mIWebview.getActivity().runOnUiThread(new Runnable() {
      @Override
      public void run() {
        mIWebview.loadUrl("javascript:" + js);
      }
    });
  }

  //指纹验证反馈状态
  public static void callback(String data, int status) {
    // Both values are placed inside quotes, so the page receives the status as a string, e.g.
    // status 0 arrives as '0'.
    final String js = String.format("plus.fingerprint.callback('%s','%s');", data, status);
    mIWebview.getActivity().runOnUiThread(new Runnable() {
      @Override
      public void run() {
        mIWebview.loadUrl("javascript:" + js);
      }
    });
  }

  public static void showToast(String msg) {
    Toast.makeText(mIWebview.getContext(), msg, Toast.LENGTH_SHORT).show();
  }

}
