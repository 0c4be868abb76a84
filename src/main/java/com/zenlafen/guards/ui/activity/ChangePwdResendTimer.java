/*
 * Counts down on the password-change screen's captcha text: each tick shows the whole seconds left
 * with an S suffix and disables it, and the finish restores the resend label and enables it.
 */
package com.zenlafen.guards.ui.activity;

import android.os.CountDownTimer;

import com.zenlafen.guards.R;

class ChangePwdResendTimer extends CountDownTimer {

        final ChangePwdActivity activity;

        public ChangePwdResendTimer(ChangePwdActivity activity,long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.activity = activity;
        }

@Override
public void onTick(long millisUntilFinished) {
        // Integer division truncates, so 59999 ms left shows 59S.
        activity.captchaText.setText(millisUntilFinished / 1000 + "S");
        activity.captchaText.setEnabled(false);
        }

@Override
public void onFinish() {
        activity.captchaText.setText(R.string.login_click_resend);
        activity.captchaText.setEnabled(true);
        }
}
