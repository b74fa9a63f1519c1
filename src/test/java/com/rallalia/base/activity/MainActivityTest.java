/*
 * Tests MainActivity's WebView game shell against a local CdnServer and GameServer. Tests call the
 * page's JsBridge directly in place of the game page. They read the results back through several
 * channels: the last URL loaded into the WebView, the payment and role data recorded by JyslSDK,
 * dialogs, log lines, and view visibility. setUp points Constants at the servers and clears the
 * static login flags and the SDK's paid flag, which would otherwise carry over between tests. With
 * paid set to false, every charge ends in a failure dialog.
 */
package com.rallalia.base.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebResourceResponse;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.dcproxy.framework.bean.DcPayParam;
import com.dcproxy.openapi.JyslSDK;
import com.rallalia.base.Idle;
import com.rallalia.base.R;
import com.rallalia.base.common.Constants;
import com.rallalia.base.view.CustomEditText;
import com.rallalia.base.view.X5WebView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import standin.CdnServer;
import standin.GameServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Rule
    public TemporaryFolder cdnDir = new TemporaryFolder();
    private CdnServer cdn;
    private GameServer game;
    private MainActivity activity;
    private X5WebView web;
    private X5WebView.JsBridge page;
    private CustomEditText edit;
    private View bar;
    private InputMethodManager imm;
    /**
     * The SDK is one shared instance across all tests, which is why setUp resets its paid flag
     * every time.
     */
    private final JyslSDK sdk = JyslSDK.getInstance();

    @Before
    public void setUp() throws Exception {
        cdn = new CdnServer(cdnDir.getRoot());
        game = new GameServer(cdn.url());
        Constants.BASE_URL = game.url();
        Constants.defaultUrl = cdn.url();
        Constants.gameIsLogin = false;
        Constants.sdkIsLogin = false;
        sdk.setPayPaid(false);
    }

    @After
    public void tearDown() {
        cdn.stop();
        game.stop();
    }

    private String lastUrl() {
        return shadowOf(web).getLastLoadedUrl();
    }

    /** Launches MainActivity and waits until the page has the game login. */
    private void launchAndLogin() throws Exception {
        activity = Robolectric.setupActivity(MainActivity.class);
        web = (X5WebView) ((FrameLayout) activity.findViewById(R.id.content_view)).getChildAt(0);
        // This is the object the activity registered under JS_NAME, so tests can call exactly what
        // the page would call.
        page = (X5WebView.JsBridge) shadowOf(web).getJavascriptInterface(X5WebView.JS_NAME);
        // Login has happened once the activity loads a javascript:androidLoginGame(...) URL into
        // the WebView.
        Idle.until("the game login", () -> lastUrl().startsWith("javascript:androidLoginGame("));
        edit = activity.findViewById(R.id.edit_input);
        bar = activity.findViewById(R.id.edit_root_view);
        imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    private DcPayParam charge(String money, String itemDesc) throws Exception {
        DcPayParam before = sdk.getLastPay();
        page.jsCallCharge("1", "S1", "r1", "Hero", "gem", "Gems", money, itemDesc, "30", "2");
        // The comparison is by identity: the wait ends once the SDK has recorded a new DcPayParam
        // and a dialog is showing.
        Idle.until("the payment", () -> sdk.getLastPay() != before && Idle.shownDialog() != null);
        assertEquals("支付失败", shadowOf((AlertDialog) Idle.shownDialog()).getMessage());
        // Dismissing the dialog makes Idle.shownDialog() null again, so the next charge's wait
        // sees its own dialog.
        Idle.shownDialog().dismiss();
        return sdk.getLastPay();
    }

    @Test
    public void signsInLogsInToTheGameChargesReportsTheRoleAndExits() throws Exception {
        // Only create() has run so far, so the loading dialog and the first URL are checked before
        // start() and resume().
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
        ProgressDialog loading = (ProgressDialog) ShadowDialog.getShownDialogs().get(0);
        assertEquals("正在加载游戏", shadowOf(loading).getMessage());
        web = (X5WebView) ((FrameLayout) controller.get().findViewById(R.id.content_view)).getChildAt(0);
        // create() has already loaded index.html from defaultUrl, which is the CDN.
        assertEquals(cdn.url() + "index.html", lastUrl());
        controller.start().resume().visible();
        activity = controller.get();
        page = (X5WebView.JsBridge) shadowOf(web).getJavascriptInterface(X5WebView.JS_NAME);
        Idle.until("the game login", () -> lastUrl().startsWith("javascript:androidLoginGame("));

        String url = lastUrl();
        // The login JSON is the text between the first '(' and the last ')' of the javascript:
        // URL.
        JSONObject login = new JSONObject(url.substring(url.indexOf('(') + 1, url.lastIndexOf(')')));
        assertEquals("standin-user", login.getString("userid"));
        // clientUrl is built on defaultUrl, while the notice and server-list URLs are built on
        // BASE_URL.
        assertEquals(cdn.url() + "game/", login.getString("clientUrl"));
        assertEquals(game.url() + "dot/channelNotice.do?", login.getString("placardURL"));
        assertEquals(game.url() + "yiwanH5/servers?", login.getString("servers"));
        assertFalse(login.getString("imei").isEmpty());
        assertTrue(Constants.gameIsLogin);

        DcPayParam first = charge("600", "gem_60 gems_bonus");
        // The money "600" becomes a price of 6.0, so money is read as hundredths. The product
        // description is the second underscore-separated part of itemDesc: "gem_60 gems_bonus"
        // gives "60 gems".
        assertEquals(6.0f, first.getPrice(), 0);
        assertEquals("60 gems", first.getProductDesc());
        // "1250" gives 12.5, and "vip_month", with only two parts, gives "month".
        DcPayParam second = charge("1250", "vip_month");
        assertEquals(12.5f, second.getPrice(), 0);
        assertEquals("month", second.getProductDesc());
        // assertNotSame compares references only: it shows that each charge builds its own cpBill
        // object, not that the two values differ.
        assertNotSame(first.getCpBill(), second.getCpBill());

        // The role report passes its fields through to the SDK, which keeps roleId and dataType as
        // given.
        page.jsSubmitRoleData("1", "S1", "r1", "Hero", "30", "1700000000", "2", "1690000000", "levelUp");
        assertEquals("r1", sdk.getLastRoleData().getString("roleId"));
        assertEquals("levelUp", sdk.getLastRoleData().getString("dataType"));

        // onKeyDown returns true, so Back is consumed and opens the exit dialog instead of closing
        // the activity.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        AlertDialog exit = (AlertDialog) Idle.shownDialog();
        assertEquals("退出游戏", shadowOf(exit).getTitle());
        exit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Idle.until("the exit", activity::isFinishing);
    }

    /** Waits for the login's failure dialog, checks its message, confirms it and finds the button back. */
    private void confirmLoginFailure(String message, View button) throws Exception {
        Idle.until("the failure", () -> Idle.shownDialog() instanceof AlertDialog && !(Idle.shownDialog() instanceof ProgressDialog));
        AlertDialog failure = (AlertDialog) Idle.shownDialog();
        assertEquals("提示", shadowOf(failure).getTitle());
        assertEquals(message, shadowOf(failure).getMessage());
        assertFalse(Constants.sdkIsLogin);
        failure.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Running the looper lets the work posted by the click bring the button back into view.
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, button.getVisibility());
    }

    @Test
    public void aRefusedOrUnreadableLoginShowsADialogAndBringsTheButtonBack() throws Exception {
        launchAndLogin();
        View button = activity.findViewById(R.id.btn_reLogin);
        // The re-login button stays hidden while the game is logged in.
        assertEquals(View.INVISIBLE, button.getVisibility());
        // An empty token makes the login fail, with the token message that is checked next.
        Constants.tokenId = "";
        page.loginGame();
        confirmLoginFailure("登录失败: 缺少 token", button);

        // An answer without clientUrl, taken through the button as a user retries.
        Constants.BASE_URL = cdn.url();
        // BASE_URL now points at the CDN, so the login request is served yiwanH5/login. That file
        // holds {}, which is valid JSON with no clientUrl.
        Files.write(cdnDir.newFolder("yiwanH5").toPath().resolve("login"), "{}".getBytes(StandardCharsets.UTF_8));
        button.performClick();
        confirmLoginFailure("请求服务器异常, 请稍后重试", button);
    }

    @Test
    public void anItemDescWithoutUnderscoreStartsNoPayment() throws Exception {
        launchAndLogin();
        DcPayParam before = sdk.getLastPay();
        // itemDesc "gems" has no underscore, so no payment is started and the activity's reply is
        // logged as an errorMsg line.
        page.jsCallCharge("1", "S1", "r1", "Hero", "gem", "Gems", "600", "gems", "30", "2");
        // The log is the only sign here that the charge was handled.
        Idle.until("the charge's answer", () -> ShadowLog.getLogsForTag(Constants.LOG_TAG).stream()
                .anyMatch(item -> item.msg.startsWith("errorMsg:")));
        // The SDK still holds the very same payment object as before the call.
        assertSame(before, sdk.getLastPay());
    }

    @Test
    public void thePageShowsTheLoginButtonUntilTheGameIsInAndIsServedFromTheFilesDir() throws Exception {
        launchAndLogin();
        WebViewClient client = shadowOf(web).getWebViewClient();
        View button = activity.findViewById(R.id.btn_reLogin);
        // When the game is not logged in, a finished page shows the re-login button; when it is
        // logged in, a finished page hides it.
        Constants.gameIsLogin = false;
        client.onPageFinished(web, cdn.url() + "index.html");
        assertEquals(View.VISIBLE, button.getVisibility());
        Constants.gameIsLogin = true;
        client.onPageFinished(web, cdn.url() + "game/index.html");
        assertEquals(View.INVISIBLE, button.getVisibility());
        // Neither page finish raises a dialog.
        assertNull(Idle.shownDialog());

        File filesDir = activity.getFilesDir();
        new File(filesDir, "game").mkdirs();
        Files.write(new File(filesDir, "game/main.js").toPath(), "run()".getBytes(StandardCharsets.UTF_8));
        // secret.txt is written next to the files dir, not inside it.
        Files.write(new File(filesDir.getParentFile(), "secret.txt").toPath(), "x".getBytes(StandardCharsets.UTF_8));
        // A URL under defaultUrl maps to the same path in the files dir and the query string is
        // dropped, so game/main.js?v=3 is served from filesDir/game/main.js.
        WebResourceResponse local = client.shouldInterceptRequest(web, Constants.defaultUrl + "game/main.js?v=3");
        assertEquals("run()", new String(local.getData().readAllBytes(), StandardCharsets.UTF_8));
        // null lets the WebView fetch the URL as usual. That happens for a file missing locally,
        // for a path climbing out of the files dir, and for a host other than defaultUrl.
        assertNull(client.shouldInterceptRequest(web, Constants.defaultUrl + "game/other.js"));
        assertNull(client.shouldInterceptRequest(web, Constants.defaultUrl + "../secret.txt"));
        assertNull(client.shouldInterceptRequest(web, "http://elsewhere.example/game/main.js"));
    }

    @Test
    public void theEditBarSendsTheTrimmedEscapedTextToThePage() throws Exception {
        launchAndLogin();

        page.onClickEgretInput("it's");
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals("it's", edit.getText().toString());
        // The cursor sits at the end of the 4-character text.
        assertEquals(4, edit.getSelectionStart());
        assertTrue(shadowOf(imm).isSoftInputVisible());
        edit.setText("  it's a \\ test ");
        edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // The text "  it's a \ test " is trimmed, and ' and \ each get a backslash before the text
        // goes inside the single-quoted JS call, giving 'it\'s a \\ test'.
        assertEquals("javascript:androidSendText2Egret('it\\'s a \\\\ test')", lastUrl());
        assertEquals(View.INVISIBLE, bar.getVisibility());
        assertFalse(shadowOf(imm).isSoftInputVisible());

        page.onClickEgretInput("second");
        // The keyboard rising to 600 and then falling to 0 sends the current text, just as Done
        // does, and hides the bar.
        activity.onKeyboardHeightChanged(600, Configuration.ORIENTATION_PORTRAIT);
        activity.onKeyboardHeightChanged(0, Configuration.ORIENTATION_PORTRAIT);
        assertEquals("javascript:androidSendText2Egret('second')", lastUrl());
        assertEquals(View.INVISIBLE, bar.getVisibility());
    }

    @Test
    public void backDropsTheTextAndATouchOutsideClosesTheKeyboard() throws Exception {
        launchAndLogin();
        String before = lastUrl();

        page.onClickEgretInput("dropped");
        // Back drops the typed text, so the keyboard closing afterwards sends nothing.
        edit.onKeyPreIme(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(View.INVISIBLE, bar.getVisibility());
        assertFalse(shadowOf(imm).isSoftInputVisible());
        activity.onKeyboardHeightChanged(0, Configuration.ORIENTATION_PORTRAIT);
        // The last URL is still the login one, so no text was sent.
        assertEquals(before, lastUrl());

        page.onClickEgretInput("typed");
        activity.onKeyboardHeightChanged(600, Configuration.ORIENTATION_PORTRAIT);
        // Robolectric keeps the window's focus apart from the views'.
        shadowOf(activity).setCurrentFocus(edit);
        long now = SystemClock.uptimeMillis();
        // A touch down at (1, 1) lands outside the edit field, and the activity hides the
        // keyboard.
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertFalse(shadowOf(imm).isSoftInputVisible());
    }
}
