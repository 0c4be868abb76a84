/*
 * Turns the register reply into a message for InformationActivity's handler, so the toasts,
 * navigation and dialog dismissal all happen in RegisterHandler. On success it first saves the
 * session id, phone, nickname and sex into preferences.
 */
package com.zenlafen.guards.ui.activity;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.zenlafen.guards.model.Result;
import com.zenlafen.guards.tools.PrefsUtil;
import com.zenlafen.guards.tools.ToastUtil;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

class RegisterCallback extends StringCallback {
    final InformationActivity activity;
    final String phone;

    RegisterCallback(InformationActivity activity, String phone) {
        this.activity = activity;
        this.phone = phone;
    }

    @Override public void onResponse(String response) {
        handleResponse(response);
    }

    /**
     * Network failures share code 2 with unreadable replies, so both show the same registration
     * error.
     */
    @Override public void onError(Call call, Exception e) {
        activity.handler.sendEmptyMessage(2);
    }

    /**
     * Gson returns null for an empty body and throws on malformed JSON, and both cases end as code
     * 2. An isSuccess of 1 stores the session and profile, then sends 1. Any other value shows the
     * server's error text and sends 100021, which RegisterHandler uses only to dismiss the
     * progress dialog.
     */
    public void handleResponse(String response) {
        Result result = null;
        try {
            result = new Gson().fromJson(response, Result.class);
        } catch (JsonParseException e) {
            // an error page or a broken reply: told as a failed registration below
        }
        if (result == null) {
            activity.handler.sendEmptyMessage(2);
        } else if (result.getIsSuccess() == 1) {
            PrefsUtil.putValue(activity, "sessionid", result.getSessionId());
            PrefsUtil.putValue(activity, "myusername", phone);
            // The nickname is read from the edit field when the reply arrives, not when the
            // request was sent.
            PrefsUtil.putValue(activity, "mynickname", activity.nicknameEdit.getText().toString());
            PrefsUtil.putInt(activity, "mysex", activity.isMale ? 1 : 0);
            activity.handler.sendEmptyMessage(1);
        } else {
            ToastUtil.showLongToast(activity, result.getError());
            activity.handler.sendEmptyMessage(100021);
        }
    }
}
