/*
 * Changes the user's security passcode using an SMS captcha. Tapping the captcha label sends a
 * code only when the typed phone matches GuardsAPP.getUserName, and it starts a 60-second resend
 * countdown first. A network error on that request ends the countdown at once. The submit button
 * validates the form in order and, when every check passes, posts phone, captcha and new passcode;
 * on success the screen closes, otherwise the server's error text is shown.
 */
package com.zenlafen.guards.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zenlafen.guards.R;
import com.zenlafen.guards.app.GuardsAPP;
import com.zenlafen.guards.net.ApiCallbacks;
import com.zenlafen.guards.net.HttpRequests;
import com.zenlafen.guards.net.ResultListener;
import com.zenlafen.guards.model.Result;
import com.zenlafen.guards.tools.PasswordUtil;
import com.zenlafen.guards.tools.ToastUtil;

import okhttp3.Call;

/**
 * 修改安全码
 */

public class ChangePwdActivity extends BaseActivity {
    /**
     * A new timer is created on every accepted captcha tap. It is set before the request is sent,
     * so it is non-null when requestCaptcha's error callback runs.
     */
    private ChangePwdResendTimer captchaTimer;
    EditText captchaEdit;
    private EditText phoneEdit, passwordEdit, confirmPasswordEdit;
    TextView captchaText;
    private Button submitButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_pwd);
        setTitleText(getString(R.string.changepwd_changepwd));
        initViews();
        setListeners();
    }

    private void initViews() {
        phoneEdit = (EditText) findViewById(R.id.et_chg_phone);
        captchaEdit = (EditText) findViewById(R.id.et_chg_captcha);
        passwordEdit = (EditText) findViewById(R.id.et_chg_pwd);
        confirmPasswordEdit = (EditText) findViewById(R.id.et_chg_confirm_pwd);
        captchaText = (TextView) findViewById(R.id.tv_chg_captcha);
        submitButton = (Button) findViewById(R.id.btn_chg_price);
    }


    /**
     * 监听
     */
    private void setListeners() {
        captchaText.setOnClickListener(this);
        submitButton.setOnClickListener(this);
    }

    /**
     * 点击事件
     */
    @Override
    public void onClick(View view) {
        // Lets the base class close the screen on the back button; all four fields are read on
        // every click.
        super.onClick(view);
        String phone = phoneEdit.getText().toString();
        String captcha = captchaEdit.getText().toString();
        String newPasscode = passwordEdit.getText().toString();
        String confirmPasscode = confirmPasswordEdit.getText().toString();
        switch (view.getId()) {
            case R.id.tv_chg_captcha:
                // A code is requested only for the phone equal to the stored user name; any other
                // phone gets a mismatch message.
                if (phone.equals(GuardsAPP.getUserName(this))) {
                    // The timer starts before the request is sent, so the countdown runs while the
                    // request is in flight.
                    startCaptchaTimer();//开始倒计时
                    requestCaptcha(phone);
                } else {
                    ToastUtil.showShortToast(this, getString(R.string.changepwd_phone_not_same));
                }
                break;
            case R.id.btn_chg_price:
                if (phone.isEmpty()) {
                    Toast.makeText(this, R.string.change_enter_phone, Toast.LENGTH_SHORT).show();
                } else if (captcha.isEmpty()) {
                    Toast.makeText(this, R.string.change_get_captcha, Toast.LENGTH_SHORT).show();
                } else if (confirmPasscode.isEmpty()) {
                    Toast.makeText(this, R.string.change_enter_captcha_again, Toast.LENGTH_SHORT).show();
                } else if (!newPasscode.equals(confirmPasscode)) {
                    Toast.makeText(this, R.string.change_captcha_not_same, Toast.LENGTH_SHORT).show();
                } else if (!PasswordUtil.isValidPasscode(newPasscode)) {
                    Toast.makeText(this, R.string.change_captcha_length_error, Toast.LENGTH_SHORT).show();
                } else {
                    submitChange(phone,captcha,newPasscode);//提交修改
                }
                break;
            default:
                break;
        }
    }

    /**
     * 开始倒计时
     */
    private void startCaptchaTimer() {
        // 60000 ms with 1000 ms steps gives sixty one-second ticks.
        captchaTimer = new ChangePwdResendTimer(this, 60000, 1000);
        captchaTimer.start();
    }


    /**
     * 请求短信验证码
     */
    private void requestCaptcha(String phone) {
        HttpRequests
        .postRequest("http://api.example/guards/api/smscode")
        .addParams("userName", phone)
                .build()
                .execute(new ApiCallbacks().resultCallback(new ResultListener() {
                    @Override
                    public void onResult(Result result) {
                        // A null result is ignored, and success (isSuccess equal to 1) shows
                        // nothing because the countdown is already running.
                        if (result != null && result.getIsSuccess() != 1) {
                            ToastUtil.showShortToast(ChangePwdActivity.this, result.getError());
                        }
                    }

                    @Override
                    public void onRequestError(Call call, Exception e) {
                        // Stops the countdown, then runs its finish handling right away instead of
                        // after the full minute.
                        captchaTimer.cancel();
                        captchaTimer.onFinish();
                    }
                }));

    }

    /**
     * 发送修改申请
     */
    private void submitChange(String phone,String captcha,String passcode) {
        HttpRequests.postRequest("http://api.example/guards/api/setsecurity")
                .addParams("userName", phone)
                .addParams("password", captcha)
                .addParams("security", passcode)
                .build()
                .execute(new ApiCallbacks().resultCallback(new ResultListener() {

                    @Override
                    public void onRequestError(Call call, Exception e) {
                        // Any transport failure shows the same generic failure message and leaves
                        // the screen open for another try.
                        Toast.makeText(ChangePwdActivity.this, R.string.change_change_fail, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResult(Result result) {
                        // isSuccess equal to 1 means success; any other value shows the server's
                        // error text.
                        if (result.getIsSuccess() == 1) {
                            Toast.makeText(ChangePwdActivity.this, R.string.change_change_success, Toast.LENGTH_SHORT).show();
                            // The screen closes only on success, so the entered values stay in
                            // place for a retry after an error.
                            ChangePwdActivity.this.finish();
                        } else {
                            ToastUtil.showShortToast(ChangePwdActivity.this, result.getError());
                        }
                    }
                }));
    }

}
