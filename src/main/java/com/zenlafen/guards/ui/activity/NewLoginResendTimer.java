/*
 * Counts down on the login screen's captcha button, showing the whole seconds left with an S
 * suffix and disabling it on each tick. At the end it restores the resend label and enables it.
 */
package com.zenlafen.guards.ui.activity;

import android.os.CountDownTimer;

import com.zenlafen.guards.R;

class NewLoginResendTimer extends CountDownTimer {

    final New_LoginActivity activity;

    public NewLoginResendTimer(New_LoginActivity activity, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.activity = activity;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        activity.captchaButton.setText(millisUntilFinished / 1000 + "S");
        activity.captchaButton.setEnabled(false);
    }

    @Override
    public void onFinish() {
        activity.captchaButton.setText(R.string.login_click_resend);
        activity.captchaButton.setEnabled(true);
    }
}
