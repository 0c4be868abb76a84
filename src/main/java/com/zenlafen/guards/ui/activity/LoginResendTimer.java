/*
 * Drives the login screen's captcha button during a countdown. Each tick shows the whole seconds
 * left followed by S, in black, and disables the button. When the count ends it shows the
 * emergencycall_more string, also in black, and enables the button again.
 */
package com.zenlafen.guards.ui.activity;

import android.os.CountDownTimer;

import com.zenlafen.guards.R;

class LoginResendTimer extends CountDownTimer {

    final New_LoginActivity activity;

    public LoginResendTimer(New_LoginActivity activity, long millisInFuture,
                            long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.activity = activity;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Integer division truncates, so 4999 ms left shows 4S.
        activity.captchaButton
                .setText(millisUntilFinished / 1000 + "S");
        activity.captchaButton
                .setTextColor(activity.getResources().getColor(
                        android.R.color.black));
        activity.captchaButton.setEnabled(false);
    }

    @Override
    public void onFinish() {
        activity.captchaButton
                .setText(R.string.emergencycall_more);
        activity.captchaButton
                .setTextColor(activity.getResources().getColor(
                        android.R.color.black));
        activity.captchaButton.setEnabled(true);
    }
}
