/*
 * Full-screen text input screen: the text passed in the "inputText" extra is shown for editing.
 * Pressing confirm returns the trimmed text as the "result" extra with result code 3. onCreate
 * builds the KeyboardHeightProvider, initView registers this activity as its observer and posts
 * start(), and onDestroy closes it. Each keyboard height report moves the vertical pivot of the
 * edit layout. Confirm and the edit field's back event both hide the parent layout at once and
 * finish 50 ms later with a fade.
 */
package com.rallalia.base.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.rallalia.base.R;
import com.rallalia.base.listener.KeyboardHeightObserver;
import com.rallalia.base.listener.KeyboardHeightProvider;
import com.rallalia.base.tools.CommonTools;
import com.rallalia.base.tools.PrintLog;
import com.rallalia.base.tools.Utils;
import com.rallalia.base.view.CustomEditText;

/**
 * 系统键盘弹起，输入框输入文字，操作UI界面
 */
public class CustomEditActivity extends Activity implements KeyboardHeightObserver {

    private static final String TAG = "CustomEditActivity";
    /**
     * 功能：管理键盘显示变化
     */
    private KeyboardHeightProvider mKeyboardHeightProvider;

    /**
     * 界面上的UI：输入框，确认按钮，界面可变化的布局
     */
    private CustomEditText mEditText;
    private Button mBtnConfirm;
    private RelativeLayout mParentLayout;
    private RelativeLayout mEditLayout;

    /**
     * 编辑框的返回码
     */
    private static final int RESULT_CODE = 3;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Between API 11 (exclusive) and KitKat (exclusive) only the hide-navigation and
        // fullscreen flags are set, because the immersive flags exist only from KitKat.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            View v = getWindow().getDecorView();
            v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //for new api versions.
            View decorView = getWindow().getDecorView();
            // LAYOUT_STABLE and LAYOUT_HIDE_NAVIGATION keep the layout size fixed while bars
            // appear or disappear; IMMERSIVE_STICKY lets a swipe show the bars only briefly.
            int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            decorView.setSystemUiVisibility(uiOptions);
        }

        // The layout must be set before initView, or findViewById returns null for every view.
        setContentView(R.layout.module_activity_edit);

        //键盘监听
        mKeyboardHeightProvider = new KeyboardHeightProvider(this);
        // initView must come first: it assigns mEditText and mBtnConfirm, which initData and
        // initEvent dereference.
        initView();
        initData();
        initEvent();
    }

    /**
     * 初始化UI元素
     */
    protected void initView() {

        mEditText = findViewById(R.id.edit_input);
        mBtnConfirm = findViewById(R.id.btn_confirm);
        mParentLayout = findViewById(R.id.parent);
        mEditLayout = findViewById(R.id.edit_root_view);

        //注册键盘监听
        mKeyboardHeightProvider.setKeyboardHeightObserver(this);

        // start() is posted to the parent layout's queue, so it runs after onCreate returns and
        // the view is attached rather than during setup.
        mParentLayout.post(new Runnable() {
            @Override
            public void run() {
                mKeyboardHeightProvider.start();
            }
        });


    }

    /**
     * 初始化事件
     */
    protected void initEvent() {
        mBtnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blank input gives an empty string, never null, in the "result" extra.
                String text = mEditText.getText().toString().trim();

                Intent intent = new Intent();
                intent.putExtra("result", text);
                // The result code is 3, not RESULT_OK, so the caller has to compare against 3.
                setResult(RESULT_CODE, intent);
                if (null != mParentLayout) {
                    mParentLayout.setVisibility(View.GONE);
                }

                CommonTools.getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                        // Called right after finish, this swaps the default exit animation for a
                        // fade.
                        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    }
                }, 50);
            }
        });

        //监听edittext手动回退事件
        mEditText.setBackListener(new CustomEditText.BackListener() {
            @Override
            public void back(EditText editText) {
                // This path never calls setResult, so the caller gets the default RESULT_CANCELED
                // with no data.
                if (null != mParentLayout) {
                    mParentLayout.setVisibility(View.GONE);
                }
                CommonTools.getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    }
                }, 50);
            }
        });
    }

    /**
     * 初始化数据
     */
    protected void initData() {
        String msg = getIntent().getStringExtra("inputText");
        if (null != mEditText) {
            // A missing extra gives null, which the EditText shows as empty; setSelection then
            // puts the cursor after the last character.
            mEditText.setText(msg);
            mEditText.setSelection(mEditText.length());
        }
    }

    /**
     * 键盘的回调
     *
     * @param height
     * @param orientation
     */
    @Override
    public void onKeyboardHeightChanged(int height, int orientation) {
        PrintLog.i(TAG, "onKeyboardHeightChanged in pixels: " + height + " " + (orientation == Configuration.ORIENTATION_PORTRAIT ? "portrait" : "landscape"));

        // A height of 0 or less, meaning no keyboard is reported, leaves the pivot where it was.
        if (height > 0) {
            int rootHeight = getWindow().getDecorView().getRootView().getHeight();
            int editHeight = mEditLayout.getHeight();

            // Example: with a root height of 1920, a keyboard of 800 and an edit layout of 200,
            // pivotY is 920. The pivot only affects scaling and rotation of mEditLayout.
            int pivotY = rootHeight - (height + editHeight);
            mEditLayout.setPivotY(pivotY);
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Setting the field to null makes the null checks in the delayed finish runnables and
        // click handlers skip the layout after destruction.
        if (mParentLayout != null) {
            mParentLayout.setVisibility(View.GONE);
            mParentLayout = null;
        }

        if (mKeyboardHeightProvider != null) {
            // Closing here pairs with the start() posted in initView.
            mKeyboardHeightProvider.close();
            mKeyboardHeightProvider = null;
        }
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        //将虚拟键隐藏
        if (hasFocus) {
            // The navigation bar is hidden again each time the window regains focus.
            Utils.hideNavigationBar(this);
        }
    }
}
