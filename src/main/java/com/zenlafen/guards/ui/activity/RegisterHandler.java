/*
 * Runs the UI side of registration on InformationActivity's thread. Code 1 shows success, opens
 * AppActivity and finishes the form, and code 2 shows the registration error. Every code,
 * including 100021 and any other, then dismisses the progress dialog if one exists.
 */
package com.zenlafen.guards.ui.activity;

import android.os.Handler;
import android.os.Message;

import com.zenlafen.guards.R;
import com.zenlafen.guards.tools.ToastUtil;

class RegisterHandler extends Handler {
    final InformationActivity activity;

    RegisterHandler(InformationActivity activity) {
        this.activity = activity;
    }

    @Override public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                ToastUtil.showLongToast(activity,
                        activity.getString(R.string.infor_register_success));
                activity.openActivity(AppActivity.class);
                activity.finish();
                break;
            case 2:
                ToastUtil.showLongToast(activity, activity.getString(R.string.infor_register_error));
                break;
        }
        if (activity.progressDialog != null) {
            activity.progressDialog.dismiss();
        }
    }
}
