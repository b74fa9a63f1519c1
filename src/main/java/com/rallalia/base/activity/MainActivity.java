/*
 * Hosts a web game in a full-screen X5WebView and connects it to a login and payment SDK reached
 * through JyslSDK. onCreate runs in a fixed order: immersive mode, layout, view lookup, listener
 * wiring, then SDK init. The SDK result callback drives everything after that. Init success starts
 * SDK login, and login success stores credentials in static Constants fields and calls loginGame.
 * loginGame rewrites the server reply and hands it to the web view. Page calls arrive through
 * IMainActivity (charge, role data, text input), and a native text overlay sits above the keyboard
 * and sends typed text back to the page by JavaScript.
 */
package com.rallalia.base.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dcproxy.framework.bean.DcPayParam;
import com.dcproxy.framework.callback.DcResultCallback;
import com.dcproxy.openapi.JyslSDK;
import com.rallalia.base.R;
import com.rallalia.base.bean.RoleInfo;
import com.rallalia.base.bean.SubmitGameRoleInfoUtils;
import com.rallalia.base.common.Constants;
import com.rallalia.base.http.HttpParam;
import com.rallalia.base.http.RequestManager;
import com.rallalia.base.listener.IMainActivity;
import com.rallalia.base.listener.KeyboardHeightObserver;
import com.rallalia.base.listener.KeyboardHeightProvider;
import com.rallalia.base.tools.CommonTools;
import com.rallalia.base.tools.NetTool;
import com.rallalia.base.tools.PrintLog;
import com.rallalia.base.tools.Utils;
import com.rallalia.base.view.CustomEditText;
import com.rallalia.base.view.X5WebView;

import java.text.NumberFormat;

import org.json.JSONException;
import org.json.JSONObject;

import static com.rallalia.base.common.Constants.BASE_URL;
import static com.rallalia.base.common.Constants.LOG_TAG;
import static com.rallalia.base.common.Constants.clientUserId;
import static com.rallalia.base.common.Constants.defaultUrl;
import static com.rallalia.base.common.Constants.gameIsLogin;
import static com.rallalia.base.common.Constants.mChannelUid;
import static com.rallalia.base.common.Constants.sdkIsLogin;
import static com.rallalia.base.common.Constants.tokenId;
import static com.rallalia.base.common.Constants.uid;

public class MainActivity extends Activity implements IMainActivity, KeyboardHeightObserver {
  private X5WebView mWebView;
  private FrameLayout mContentView;// web容器布局

  private RoleInfo mInfo;// 角色信息
  private RelativeLayout mRootView;//主布局
  private RelativeLayout mEditLayout;//输入框布局
  private CustomEditText mEditText;//输入框
  /**
   * True while the last keyboard height reported to onKeyboardHeightChanged was above zero.
   * hideSoftInput uses it to choose between asking the input method to close and hiding the
   * overlay directly.
   */
  private boolean isKbShow = false;
  /**
   * Becomes true only when the SDK reports flag 1. It gates the re-login button and stops the flag
   * 2 handler from calling init again once init has succeeded.
   */
  private boolean isInitSuccess = false;

  private KeyboardHeightProvider mKeyboardHeightProvider;
  private Button mButton;
  /**
   * Kept so the anonymous DcResultCallback can pass the activity to init, since `this` inside that
   * callback is the callback itself.
   */
  private MainActivity mActivity;

  @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    hideBottomUIMenu();
    // The layout must be set before initView, because initView looks views up by id.
    setContentView(R.layout.webview_layout);
    Utils.init(this);
    mActivity = this;
    Utils.showLoadingDialog("正在加载游戏");
    initView();
    // initEvent dereferences mKeyboardHeightProvider, so it must follow initView, which creates
    // it.
    initEvent();
    initSDK(savedInstanceState);
  }

  private void initEvent() {
    mKeyboardHeightProvider.setKeyboardHeightObserver(this);
    mEditText.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        Utils.showSoftInputFromWindow(mEditText);
      }
    });
    // The overlay is hidden before the keyboard closes. The later zero-height report therefore
    // finds it invisible and sends nothing, so backing out discards the typed text.
    mEditText.setBackListener(new CustomEditText.BackListener() {
      @Override public void back(EditText textView) {
        if (mEditLayout != null) {
          mEditLayout.setVisibility(View.INVISIBLE);
        }
        Utils.hideInputManager(mEditText);
      }
    });
    mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

      @Override public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // IME_NULL and IME_ACTION_UNSPECIFIED share the value 0, so this accepts Done and the zero
        // id that a plain Enter key reports.
        if (actionId == EditorInfo.IME_NULL
            || actionId == EditorInfo.IME_ACTION_DONE
            || actionId == EditorInfo.IME_ACTION_UNSPECIFIED) {
          String result = mEditText.getText().toString().trim();
          if (TextUtils.isEmpty(result)) {
            result = "";
          }
          // 转义后放入 JS 字符串字面量
          mWebView.loadUrl("javascript:androidSendText2Egret('"
              + result.replace("\\", "\\\\").replace("'", "\\'") + "')");
          // Hiding the overlay before the keyboard keeps onKeyboardHeightChanged from sending the
          // same text a second time when the height drops to zero.
          if (mEditLayout != null) {
            mEditLayout.setVisibility(View.INVISIBLE);
          }

          Utils.hideInputManager(mEditText);
        }
        // Returns true for every action id, so the editor's default handling is always consumed,
        // even for ids this branch ignores.
        return true;
      }
    });
    mButton.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        // Taps do nothing until SDK init succeeds. Once logged in, a tap shows a toast instead of
        // starting a second login.
        if (isInitSuccess) {
          if (sdkIsLogin) {
            Utils.showToastTips("请勿重复登录");
          } else {
            JyslSDK.getInstance().login();
          }
        }
      }
    });
  }

  @Override public boolean dispatchTouchEvent(MotionEvent ev) {
    if (ev.getAction() == MotionEvent.ACTION_DOWN) {
      //获得当前得到焦点的View
      View v = getCurrentFocus();
      // If nothing has focus, v is null and isShouldHideInput returns false, so v.getWindowToken
      // is never reached.
      if (isShouldHideInput(v, ev)) {
        hideSoftInput(v.getWindowToken());
      }
      return super.dispatchTouchEvent(ev);
    }
    // 必不可少，否则所有的组件都不会有TouchEvent了
    if (getWindow().superDispatchTouchEvent(ev)) {
      return true;
    }
    return onTouchEvent(ev);
  }

  /**
   * Returns true only when v is an EditText and the touch is not strictly inside its window
   * rectangle, so a touch on the border counts as outside. Example: left 100 and width 200 give
   * right 300, and x = 300 fails `< right`, so the input is hidden.
   */
  private boolean isShouldHideInput(View v, MotionEvent event) {
    if (v != null && (v instanceof EditText)) {
      int[] l = { 0, 0 };
      v.getLocationInWindow(l);
      int left = l[0],
          top = l[1],
          bottom = top + v.getHeight(),
          right = left + v.getWidth();
      return !(event.getX() > left && event.getX() < right && event.getY() > top &&
          event.getY() < bottom);
    }
    return false;
  }

  private void hideSoftInput(IBinder token) {
    // When the keyboard is up, only the input method is asked to close. The overlay is then
    // hidden, and its text sent, by onKeyboardHeightChanged when it sees height zero.
    if (token != null && isKbShow) {
      InputMethodManager im =
          (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
      im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    //隐藏文本框的布局
    if (!isKbShow && mEditLayout != null &&
        mEditLayout.getVisibility() == View.VISIBLE) {
      mEditLayout.setVisibility(View.INVISIBLE);
    }
  }

  private void initView() {
    mContentView = findViewById(R.id.content_view);
    mRootView = findViewById(R.id.root_view);
    mEditText = findViewById(R.id.edit_input);
    mEditLayout = findViewById(R.id.edit_root_view);
    mButton = findViewById(R.id.btn_reLogin);
    mKeyboardHeightProvider = new KeyboardHeightProvider(this);
    mKeyboardHeightProvider.setKeyboardHeightObserver(this);
    // View.post defers start until the root view is attached and onCreate has returned, rather
    // than running it during creation.
    mRootView.post(new Runnable() {
      public void run() {
        mKeyboardHeightProvider.start();
      }
    });

    addWebView();
  }

  private void addWebView() {
    mWebView = new X5WebView(this);
    mWebView.loadDefault(this);//加载默认地址;
    mContentView.addView(mWebView, new RelativeLayout.LayoutParams(
        FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    // Keeps the display awake while the game's container is on screen.
    mContentView.setKeepScreenOn(true);
  }

  /**
   * Closes the loading dialog and hides the re-login button; webViewLoadComplete is the matching
   * call that shows the button again.
   */
  public void hideView() {
    Utils.hideLoadingDialog();
    if (mButton != null && mButton.isShown()) {
      mButton.setVisibility(View.INVISIBLE);
    }
  }

  private void initSDK(Bundle savedInstanceState) {
    JyslSDK.getInstance().setResultCallback(callback);
    JyslSDK.getInstance().init(this);
    JyslSDK.getInstance().onCreate(savedInstanceState);
  }

  public void webViewLoadComplete() {
    if (mButton != null && !mButton.isShown()) {
      mButton.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Builds the request from the static credentials that callback case 3 stores, with the game id
   * fixed at "119". The URL is BASE_URL + "/yiwanH5/login?" + query, and the log line omits the
   * query. Both failure paths reset sdkIsLogin and show the re-login button when the dialog is
   * confirmed or cancelled, so SDK login can be started again.
   */
  @Override public void loginGame() {
    Utils.showLoadingDialog("正在进入游戏...");
    HttpParam httpParam = new HttpParam();
    httpParam.addParam("channelUID", mChannelUid);
    httpParam.addParam("gameid", "119");
    httpParam.addParam("userid", clientUserId);
    httpParam.addParam("token", tokenId);
    httpParam.addParam("uid", uid);
    String requestUrl = String.format("%s/%s?%s", BASE_URL, "yiwanH5/login", httpParam.getQueryString());
    PrintLog.e(LOG_TAG, "requestUrl ===>> Login :" + String.format("%s/%s", BASE_URL, "yiwanH5/login"));
    RequestManager.getAsync(requestUrl, new RequestManager.IHttpReqCallback<String>() {
      @Override public void onHttpFailure(String errorMsg) {
        PrintLog.e(LOG_TAG, "errorMsg:" + errorMsg);
        Utils.showDialog("提示", errorMsg, new Utils.OnDialogClickListener() {
          @Override public void onConfirm(DialogInterface dialogInterface) {
            mButton.setVisibility(View.VISIBLE);
          }

          @Override public void onCancel(DialogInterface dialogInterface) {
            mButton.setVisibility(View.VISIBLE);
          }
        });
        sdkIsLogin = false;
        Utils.hideLoadingDialog();
      }

      @Override public void onHttpSuccess(String response) {
        PrintLog.e(LOG_TAG, "response:" + response);
        try {
          JSONObject jsonObject = new JSONObject(response);
          String tempUrl = jsonObject.getString("clientUrl");
          defaultUrl = tempUrl.substring(0, tempUrl.lastIndexOf("/") + 1);
          gameIsLogin = true;
          // The JSON passed to the page is the server reply with clientUrl cut to its directory,
          // plus notice and server-list endpoints and a device id.
          jsonObject.put("placardURL", Constants.BASE_URL + "dot/channelNotice.do?");
          jsonObject.put("servers", Constants.BASE_URL + "yiwanH5/servers?");
          jsonObject.put("clientUrl", defaultUrl);
          String phoneIMEI = NetTool.getPhoneIMEI(CommonTools.getContext());
          // When no device IMEI is available, the SDK user id is sent in the "imei" field instead.
          if (TextUtils.isEmpty(phoneIMEI)) {
            phoneIMEI = clientUserId;
          }
          jsonObject.put("imei", phoneIMEI);
          String responseJson = jsonObject.toString();
          PrintLog.e(LOG_TAG, responseJson);
          mWebView.loadGame(responseJson);
        } catch (Exception e) {
          PrintLog.e(LOG_TAG, e.getMessage());
          // An answer that cannot be read fails like an unreachable server, so login can be retried.
          onHttpError(e);
        }
      }

      @Override public void onHttpError(Exception errorMsg) {
        PrintLog.e(LOG_TAG, "errorMsg:" + errorMsg);
        Utils.showDialog("提示", "请求服务器异常, 请稍后重试", new Utils.OnDialogClickListener() {
          @Override public void onConfirm(DialogInterface dialogInterface) {
            mButton.setVisibility(View.VISIBLE);
          }

          @Override public void onCancel(DialogInterface dialogInterface) {
            mButton.setVisibility(View.VISIBLE);
          }
        });
        sdkIsLogin = false;
        Utils.hideLoadingDialog();
      }
    });
  }

  /**
   * Formats num/totalNum as a percentage with at least two decimals, e.g. 1 and 3 give 0.3333,
   * formatted as "33.33%" in a US locale. The output depends on the default locale. A zero total
   * divides to infinity or NaN instead of throwing.
   */
  public String getNumber(Integer num, Integer totalNum) {
    Double current = Double.parseDouble(num.toString());
    Double total = Double.parseDouble(totalNum.toString());
    double percent = current / total;
    NumberFormat percentFormat = NumberFormat.getPercentInstance();
    percentFormat.setMinimumFractionDigits(2);//百分比格式，后面不足2位的用0补齐
    return percentFormat.format(percent);
  }

  public void reload() {
    // Goes through CommonTools.runOnUiThread before touching the web view; the null check covers
    // calls made after onDestroy has cleared it.
    CommonTools.runOnUiThread(new Runnable() {
      public void run() {
        if (mWebView != null) {
          mWebView.reload();
        }
      }
    });
  }

  /**
   * Sends every page-supplied value, plus the SDK user id as openid and the channel uid, to the
   * charge endpoint. The returned order JSON goes to gamePay. A reply that cannot be parsed or
   * paid is only logged, so the player sees no dialog in that case.
   */
  @Override public void jsCallCharge(final String serverId,
      final String serverName,
      final String roleId,
      final String roleName,
      final String itemId,
      final String itemName,
      final String money,
      final String itemDesc,
      final String roleLevel,
      final String roleVip) {
    HttpParam httpParam = new HttpParam();
    httpParam.addParam("money", money);
    httpParam.addParam("openid", clientUserId);
    httpParam.addParam("channelUID", mChannelUid);
    httpParam.addParam("serverID", serverId);
    httpParam.addParam("serverName", serverName);
    httpParam.addParam("roleId", roleId);
    httpParam.addParam("roleName", roleName);
    httpParam.addParam("itemId", itemId);
    httpParam.addParam("itemName", itemName);
    httpParam.addParam("itemDesc", itemDesc);
    httpParam.addParam("roleLevel", roleLevel);
    httpParam.addParam("roleVip", roleVip);
    String requestUrl = String.format("%s/%s?%s", BASE_URL, "yiwanH5/charge", httpParam.getQueryString());
    RequestManager.getAsync(requestUrl, new RequestManager.IHttpReqCallback<String>() {
      @Override public void onHttpFailure(String errorMsg) {
        Utils.showDialog(errorMsg);
      }

      @Override public void onHttpSuccess(String response) {
        try {
          JSONObject jsonObject = new JSONObject(response);
          gamePay(jsonObject);
        } catch (Exception e) {
          PrintLog.e(LOG_TAG, "errorMsg:" + e.getMessage());
          e.printStackTrace();
        }
      }

      @Override public void onHttpError(Exception errorMsg) {
        PrintLog.e(LOG_TAG, "errorMsg:" + errorMsg);
        Utils.showDialog("请求服务器异常, 请稍后重试");
      }
    });
  }

  /**
   * Every pay field comes from the server's order reply, not from the page's arguments. Any
   * missing key or a bad split throws, and the exception is caught and logged by jsCallCharge's
   * onHttpSuccess.
   */
  private void gamePay(JSONObject jsonObject) throws Exception {
    String pDesc = jsonObject.getString("itemDesc");
    // Only the part after the first underscore is used: "1_60 gems" gives "60 gems". A description
    // with no underscore yields a one-element array, so strDes[1] throws
    // ArrayIndexOutOfBoundsException.
    String[] strDes = pDesc.split("_");
    String money = jsonObject.getString("money");
    // The Utils.priceF2Y result, computed with 2 as its second argument, is parsed to a float. A
    // non-numeric result throws NumberFormatException.
    float money_y = Float.valueOf(Utils.priceF2Y(money, 2));
    String cpOrderNo = jsonObject.getString("orderNo");
    DcPayParam payParam = new DcPayParam();
    payParam.setCpBill(jsonObject.getString("orderNo"));//游戏方订单号
    payParam.setProductId(jsonObject.getString("itemId"));//物品ID
    payParam.setProductName(jsonObject.getString("itemName"));//物品标题
    payParam.setProductDesc(strDes[1]);//物品描述
    payParam.setServerId(jsonObject.getString("serverID"));//游戏区服
    payParam.setServerName(jsonObject.getString("serverName"));//游戏区服名
    payParam.setRoleId(jsonObject.getString("roleId"));//角色ID
    payParam.setRoleName(jsonObject.getString("roleName"));//角色名
    // JSONObject.getInt also accepts a numeric string such as "12", but throws on non-numeric
    // text.
    payParam.setRoleLevel(jsonObject.getInt("roleLevel"));//角色等级
    payParam.setPrice(money_y);//充值金额
    // The order number is sent both as the bill id and as the extension.
    payParam.setExtension(cpOrderNo);
    JyslSDK.getInstance().pay(payParam);
  }

  /**
   * A single RoleInfo is created on first use, then overwritten on every call before being
   * submitted and stored.
   */
  @Override public void jsSubmitRoleData(String serverId, String serverName, String playerId, String playerName,
      String roleLevel, String curServerTime, String vipLevel, String createRoleTime, String dataType) {
    if (mInfo == null) {
      mInfo = new RoleInfo();
    }
    mInfo.setServerId(serverId);//区服ID
    mInfo.setServerName(serverName);//区服名称
    mInfo.setPlayerId(playerId);//玩家角色ID
    mInfo.setPlayerName(playerName);//玩家角色昵称
    mInfo.setRoleLevel(roleLevel);//玩家等级
    mInfo.setCurServerTime(curServerTime);
    mInfo.setVipLevel(vipLevel);//玩家VIP等级
    mInfo.setDataType(dataType);
    mInfo.setCreateRoleTime(createRoleTime);
    SubmitGameRoleInfoUtils.submit(this, mInfo);
    SubmitGameRoleInfoUtils.setRoleInfo(mInfo);
  }

  /**
   * Maps SDK flag codes to actions; any flag not listed here, such as 5, 6, 10 or 12, is ignored.
   */
  private DcResultCallback callback = new DcResultCallback() {
    @Override public void onResult(int flag, JSONObject result) {
      switch (flag) {
        case 1:
          PrintLog.e(LOG_TAG, "初始化成功");
          Utils.hideLoadingDialog();
          JyslSDK.getInstance().login();
          isInitSuccess = true;
          break;
        case 2:
          PrintLog.e(LOG_TAG, "初始化失败");
          // Each init failure retries immediately, with no retry limit, as long as no earlier init
          // has succeeded.
          if (!isInitSuccess) {
            JyslSDK.getInstance().init(mActivity);
          }
          break;
        case 3:
          // sdkIsLogin is set before the credentials are parsed. If any key is missing, the
          // JSONException skips loginGame while sdkIsLogin stays true.
          sdkIsLogin = true;
          mButton.setVisibility(View.INVISIBLE);
          PrintLog.e(LOG_TAG, "登录成功");
          try {
            clientUserId = result.getString("userid");
            tokenId = result.getString("token");
            uid = result.getString("uid");
            PrintLog.e(LOG_TAG, "userid:" + clientUserId + "\n Uid:" + uid);
            loginGame();
          } catch (JSONException e) {
            e.printStackTrace();
          }
          break;
        case 4:
          PrintLog.e(LOG_TAG, "登录失败");
          sdkIsLogin = false;
          break;
        case 7:
          PrintLog.e(LOG_TAG, "注销成功");
          sdkIsLogin = false;
          // After logout the page reloads, and SDK login reopens 800 ms later.
          reload();
          CommonTools.getHandler().postDelayed(new Runnable() {
            @Override public void run() {
              JyslSDK.getInstance().login();
            }
          }, 800);
          break;
        case 8:
          PrintLog.e(LOG_TAG, "注销失败");
          break;
        case 9:
          try {
            // optInt returns 0 when "state" is missing; the value is only logged, and the dialog
            // shows success either way.
            int state = result.optInt("state");
            PrintLog.e(LOG_TAG, "state:" + state);
          } catch (Exception e) {
            e.printStackTrace();
          }

          Utils.showDialog("支付成功");
          PrintLog.e(LOG_TAG, "支付成功:" + result.toString());
          break;
        case 11:
          Utils.showDialog("支付失败");
          break;
        case 13:
          Utils.showDialog("支付取消");
          break;
        case 14:
          Utils.showToastTips("未登录情况下回调关闭退出游戏框");
          break;
      }
    }
  };

  @Override public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Only the first back press opens the dialog, so holding the key does not stack dialogs.
    // Returning true stops the default back handling from finishing the activity.
    if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
      PrintLog.d(LOG_TAG, "-->main onKeyDown");
      Utils.showDialog("退出游戏", "确定要退出游戏吗？", new Utils.OnDialogClickListener() {
        @Override public void onConfirm(DialogInterface dialogInterface) {
          dialogInterface.dismiss();
          // The dialog is dismissed first, and finish runs 500 ms later.
          CommonTools.getHandler().postDelayed(new Runnable() {
            @Override public void run() {
              exit();
            }
          }, 500);
        }

        @Override
        public void onCancel(DialogInterface dialogInterface) {

        }
      });
      return true;
    }
    return super.onKeyDown(keyCode, event);
  }

  public void exit() { // exit game interface
    PrintLog.d(LOG_TAG, "-->Game exit.");
    finish();
  }

  @Override protected void onStart() {
    super.onStart();
    PrintLog.d(LOG_TAG, "-->main onStart");
    JyslSDK.getInstance().onStart();
  }

  @Override protected void onResume() {
    super.onResume();
    PrintLog.d(LOG_TAG, "-->main onResume");
    if (mWebView != null) {
      mWebView.onResume();
      // The page is told about resume and pause through the global functions onJavaResume and
      // onJavaPause.
      mWebView.loadUrl("javascript:onJavaResume()");
    }
    JyslSDK.getInstance().onResume();
  }

  @Override protected void onPause() {
    super.onPause();
    PrintLog.d(LOG_TAG, "-->main onPause");
    if (mWebView != null) {
      mWebView.onPause();
      mWebView.loadUrl("javascript:onJavaPause()");
    }
    JyslSDK.getInstance().onPause();
  }

  @Override protected void onStop() {
    super.onStop();
    PrintLog.d(LOG_TAG, "-->main onStop");
    JyslSDK.getInstance().onStop();
  }

  @Override protected void onRestart() {
    super.onRestart();
    PrintLog.d(LOG_TAG, "-->main onRestart");
    JyslSDK.getInstance().onRestart();
  }

  /**
   * Tears down the web view by detaching its clients, stopping it, pausing timers and destroying
   * it, and only then removes it from the container. The last step kills the whole process, so
   * static state such as sdkIsLogin or the credentials does not carry over into the next launch.
   */
  @Override protected void onDestroy() {
    super.onDestroy();
    PrintLog.d(LOG_TAG, "-->main onDestroy");
    JyslSDK.getInstance().onDestroy();
    if (mWebView != null) {
      mWebView.setWebChromeClient(null);
      mWebView.setWebViewClient(null);
      mWebView.clearHistory();
      mWebView.stopLoading();
      mWebView.pauseTimers();
      mWebView.destroy();
      mContentView.removeView(mWebView);
      mWebView = null;
      mContentView = null;
    }
    if (mKeyboardHeightProvider != null) {
      mKeyboardHeightProvider.setKeyboardHeightObserver(null);
      mKeyboardHeightProvider.close();
      mKeyboardHeightProvider = null;
    }

    android.os.Process.killProcess(android.os.Process.myPid());
  }

  /**
   * Shows the overlay pre-filled with the page's text and the cursor at the end. callOnClick fires
   * the click listener from initEvent, which brings up the soft keyboard.
   */
  @Override public void onClickEgretInput(final String text) {
    CommonTools.runOnUiThread(new Runnable() {
      @Override public void run() {
        String str = "";
        if (!"".equals(text)) {
          str = text;
        }
        mEditLayout.setVisibility(View.VISIBLE);
        mEditText.setText(str);
        mEditText.setSelection(mEditText.length());
        mEditText.callOnClick();
      }
    });
  }

  @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    PrintLog.d(LOG_TAG, "-->main onActivityResult");
    JyslSDK.getInstance().onActivityResult(requestCode, resultCode, data);
  }

  @Override protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    PrintLog.d(LOG_TAG, "-->main onNewIntent");
    JyslSDK.getInstance().onNewIntent(intent);
  }

  @Override protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    JyslSDK.getInstance().onSaveInstanceState(outState);
  }

  @Override public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    JyslSDK.getInstance().onConfigurationChanged(newConfig);
  }

  /**
   * Immersive flags are re-applied every time the window regains focus, such as after a dialog
   * closes.
   */
  @Override public void onWindowFocusChanged(boolean hasFocus) {
    super.onWindowFocusChanged(hasFocus);
    if (hasFocus) {
      hideBottomUIMenu();
    }
  }

  public void hideBottomUIMenu() {
    // Sticky immersive mode needs KitKat, so older versions only hide navigation and go
    // fullscreen. The else-if condition is always true whenever it is reached.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
      // lower api
      View v = this.getWindow().getDecorView();
      v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
      View decorView = getWindow().getDecorView();
      int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
          | View.SYSTEM_UI_FLAG_FULLSCREEN
          | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
      decorView.setSystemUiVisibility(uiOptions);
    }
  }

  @Override public void onKeyboardHeightChanged(int height, int orientation) {
    String orientationName = orientation == Configuration.ORIENTATION_PORTRAIT ? "portrait" : "landscape";
    PrintLog.i(LOG_TAG,
        "onKeyboardHeightChanged in pixels: " + height + " " + orientationName);

    int rootHeight = getWindow().getDecorView().getRootView().getHeight();
    int lpHeight = mEditLayout.getHeight();
    // Places the overlay so its bottom meets the keyboard's top: root 1920, keyboard 800 and
    // overlay 120 give y = 1000. Height 0 puts the overlay at the bottom of the screen.
    int y = rootHeight - (height + lpHeight);
    mEditLayout.setY(y);
    isKbShow = height > 0;

    // The keyboard closing while the overlay is still visible means it was dismissed from outside
    // the editor, for example by a tap outside. The typed text is therefore sent here.
    if (height <= 0 && mEditLayout.getVisibility() == View.VISIBLE) {
      mEditLayout.setVisibility(View.INVISIBLE);
      String result = mEditText.getText().toString().trim();
      if (TextUtils.isEmpty(result)) {
        result = "";
      }
      //将输入内容发送给 egret
      mWebView.loadUrl("javascript:androidSendText2Egret('"
          + result.replace("\\", "\\\\").replace("'", "\\'") + "')");
    }
  }
}
