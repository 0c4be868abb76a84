/*
 * Drives phone-number login: the captcha button starts a 60-second resend countdown and posts the
 * number to the SMS-code endpoint. The login button posts the phone and the typed code to the
 * login endpoint. The WeChat button shows a progress dialog and sends a WeChat authorization
 * request from a background thread. Login results arrive in a ResultListener: on success, session
 * and user data are stored through PrefsUtil before AppActivity opens, and a status of 3 routes to
 * InformationActivity instead. The shared progressDialog is dismissed by the handler after each
 * posted message, and by onResume.
 */
package com.zenlafen.guards.ui.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenlafen.guards.R;
import com.zenlafen.guards.model.Result;
import com.zenlafen.guards.net.ApiCallbacks;
import com.zenlafen.guards.net.HttpRequests;
import com.zenlafen.guards.net.ResultListener;
import com.zenlafen.guards.tools.PrefsUtil;
import com.zenlafen.guards.tools.ToastUtil;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import okhttp3.Call;

/**
 * 新登录界面
 */
public class New_LoginActivity extends BaseActivity {
    /**
     * 提示码
     */
    private final int msgNoticeCode = 2;
    /**
     * 登录成功提示码
     */
    private final int msgLoginSuccess = 3;
    /**
     * 登录失败提示码
     */
    private final int msgLoginFail = 4;
    /**
     * 错误提示码
     */
    private final int msgErrorCode = 100021;

    /**
     * 手机号输入框
     */
    private EditText phoneInput;
    /**
     * 验证码输入框
     */
    EditText captchaInput;
    /**
     * 验证码按钮
     */
    TextView captchaButton;
    /**
     * 登录按钮
     */
    private Button loginButton;
    /**
     * 微信登录
     */
    private LinearLayout weixinLoginButton;
    /**
     * 登录状态等待框
     */
    ProgressDialog progressDialog;
    /**
     * 计时器
     */
    private NewLoginResendTimer countDownTimer;

    /**
     * Created and registered in onCreate through registerWxApi; sendWxAuthRequest dereferences it,
     * so it must not run before onCreate.
     */
    private IWXAPI wxApi;

    /**
     * bindViews must come before bindListeners, because the listeners are set on the views it
     * looks up; registerWxApi runs last, before any click can reach sendWxAuthRequest.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_login);
        setTitleText(getString(R.string.login_login));
        bindViews();
        bindListeners();
        //注册微信API
        registerWxApi();
    }

    /**
     * Dismissing here clears a dialog still showing when the activity comes back to the
     * foreground, such as the one the WeChat branch opens, which posts no handler message.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    private void registerWxApi() {
        // The same id string is passed both when creating the API object and when registering the
        // app with it.
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
    }

    /**
     * 发起微信授权登录请求
     */
    final void sendWxAuthRequest() {
        // Builds an authorization request with the scope and state set below and hands it to
        // wxApi; this class contains no callback for the reply.
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "wechat_sdk_demo_test";
        wxApi.sendReq(req);
    }

    private void bindViews() {
        phoneInput = (EditText) findViewById(R.id.et_ac_login_phone);
        captchaInput = (EditText) findViewById(R.id.et_ac_login_captcha);
        captchaButton = (TextView) findViewById(R.id.btn_ac_login_captcha);
        loginButton = (Button) findViewById(R.id.btn_ac_login);
        weixinLoginButton = (LinearLayout) findViewById(R.id.ll_weixin_login);
        // Writes is_open_first = true every time views are bound, that is, on each onCreate.
        PrefsUtil.putBoolean(this, "is_open_first", true);
    }

    /**
     * The activity itself listens to all three views; onClick tells them apart by view id.
     */
    private void bindListeners() {
        captchaButton.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        weixinLoginButton.setOnClickListener(this);
    }

    /**
     * 处理view的点击事件
     *
     * @param view view
     */
    @Override
    public void onClick(View view) {
        // The phone text is read on every click, though only the captcha and login branches use
        // it.
        super.onClick(view);
        String phone = phoneInput.getText().toString();
        switch (view.getId()) {
            case R.id.btn_ac_login_captcha:
                // Only the length is checked: exactly 11 characters passes, while a 10-digit entry
                // shows the toast and starts neither the countdown nor the request. startCountdown
                // runs first so that countDownTimer is set before requestSmsCode's error callback
                // can use it.
                if (phoneInput.length() == 11) {
                    //倒计时开启
                    startCountdown();
                    //请求获取验证码
                    requestSmsCode(phone);
                } else {
                    ToastUtil.showShortToast(this, R.string.all_enter_the_corrent_phone_number);
                }
                break;
            case R.id.btn_ac_login:
                // Only the code field is checked here; an empty phone is caught inside login,
                // after its dialog has already been shown.
                if (!captchaInput.getText().toString().isEmpty()) {
                    login(phone, captchaInput.getText().toString());
                } else {
                    ToastUtil.showShortToast(this, R.string.all_enter_the_corrent_phone_number_and_captcha);
                }
                break;
            case R.id.ll_weixin_login:
                // The dialog is kept in progressDialog so onResume can dismiss it later; the auth
                // request itself is sent off the UI thread.
                progressDialog = ProgressDialog.show(this, null, "loading...");
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        sendWxAuthRequest();
                    }
                }).start();
                break;
        }
    }


    /**
     * 发送请求检测帐号密码的程序，用缓存传值，提交AppActivity
     */
    private void login(final String username, final String password) {
        // The dialog opens before validation, so the else branch posts msgErrorCode. The handler
        // shows no toast for that code but still dismisses the dialog.
        progressDialog = ProgressDialog.show(this, null, getString(R.string.login_loading));
        if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password)) {
            // The typed SMS code is sent as the password parameter, with the phone number as
            // userName.
            HttpRequests.postRequest("http://app-server.example/guards/api/login")
                    .addParams("userName", username)
                    .addParams("password", password)
                    .build()
                    .execute(new ApiCallbacks()
                            .resultCallback(new ResultListener() {
                                @Override
                                public void onResult(Result result) {
                                    if (result != null) {
                                        // isSuccess selects the branch. A value of 1 with a user
                                        // logs in, and 1 without a user posts a failure. A value
                                        // of 3 opens InformationActivity, and any other value
                                        // shows the server's error text and posts msgErrorCode.
                                        if (result.getIsSuccess() == 1) {
                                            // password and sessionid are saved as soon as
                                            // isSuccess is 1, before the user object is checked.
                                            PrefsUtil.putString(New_LoginActivity.this, "mypassword", password);
                                            PrefsUtil.putString(New_LoginActivity.this, "sessionid", result.getSessionId());
                                            if (result.getUser() != null) {
                                                // AppActivity is opened before the remaining prefs
                                                // are written; the success message then shows a
                                                // toast and dismisses the dialog, and finish removes
                                                // this screen.
                                                openActivity(AppActivity.class);
                                                PrefsUtil.putString(New_LoginActivity.this, "myusername", username);
                                                PrefsUtil.putString(New_LoginActivity.this, "mynickname", result.getUser().getNickName());
                                                PrefsUtil.putInt(New_LoginActivity.this, "mysex", result.getUser().getSex());
                                                handler.sendEmptyMessage(msgLoginSuccess);
                                                finish();
                                            } else {
                                                handler.sendEmptyMessage(msgLoginFail);
                                            }
                                        }
                                        else if (result.getIsSuccess() == 3) {
                                            // Status 3 passes the phone number on as the phone
                                            // extra and closes this screen; no handler message is
                                            // posted on this path.
                                            Intent intent = new Intent(New_LoginActivity.this, InformationActivity.class);
                                            intent.putExtra("phone", username);
                                            startActivity(intent);
                                            finish();
                                        } else {
                                            // Appending "" turns a null error into the text null
                                            // rather than throwing.
                                            ToastUtil.showLongToast(New_LoginActivity.this, result.getError() + "");
                                            handler.sendEmptyMessage(msgErrorCode);

                                        }
                                    }
                                }

                                @Override
                                public void onRequestError(Call call, Exception e) {
                                    // Request failures get the generic failure toast, and the
                                    // dialog is dismissed through the handler.
                                    handler.sendEmptyMessage(msgLoginFail);
                                }
                            }));

        } else {
            ToastUtil.showLongToast(this, getString(R.string.login_phone_not_null));
            handler.sendEmptyMessage(msgErrorCode);
        }
    }

    /**
     * 发送验证码
     *
     * @param phone
     */
    private void requestSmsCode(String phone) {
        // Only a status other than 1 is reported, using the server's error text; success is silent
        // and the countdown keeps running.
        HttpRequests.postRequest("http://app-server.example/guards/api/smscode")
                .addParams("userName", phone)
                .build()
                .execute(new ApiCallbacks()
                        .resultCallback(new ResultListener() {
                            @Override
                            public void onResult(Result result) {
                                if (result != null && result.getIsSuccess() != 1) {
                                    ToastUtil.showLongToast(New_LoginActivity.this, result.getError() + "");
                                }
                            }

                            @Override
                            public void onRequestError(Call call, Exception e) {
                                // cancel is followed by a direct onFinish call, so the timer's
                                // finish logic runs at once rather than after the full countdown.
                                countDownTimer.cancel();
                                countDownTimer.onFinish();
                            }
                        }));
    }

    /**
     * 启动计时器
     */
    private void startCountdown() {
        // A new timer is built on every valid press, with 60000 ms in total and a 1000 ms
        // interval, replacing the previous instance in the field.
        countDownTimer = new NewLoginResendTimer(this, 60000L, 1000L);
        countDownTimer.start();
    }

    //消息处理
    Handler handler = new Handler() {

        // The Handler is created while the activity is constructed, so it runs messages on that
        // thread's looper. Success and failure get toasts; msgErrorCode and any other code only
        // reach the dismissal below.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case msgLoginSuccess:
                    ToastUtil.showLongToast(New_LoginActivity.this, getString(R.string.login_login_success));
                    break;
                case msgLoginFail:
                    ToastUtil.showLongToast(New_LoginActivity.this, getString(R.string.login_login_fail));
                    break;

            }
            // Dismissing after every message means each login path that posts a message also
            // closes the loading dialog.
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }
    };
}
