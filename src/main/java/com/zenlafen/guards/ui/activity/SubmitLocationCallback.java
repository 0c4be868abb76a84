/*
 * Receives the reply to MainActivity.submitLocation and only logs it, or the error, under
 * MainActivity's class, touching no activity state.
 */
package com.zenlafen.guards.ui.activity;

import com.zenlafen.guards.tools.DebugLog;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

class SubmitLocationCallback extends StringCallback {
    final MainActivity activity;

    SubmitLocationCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override public void onResponse(String response) {
        handleResponse(response);
    }

    @Override public void onError(Call call, Exception e) {
        DebugLog.logMessage(MainActivity.class, "" + e);
    }

    public void handleResponse(String response) {
        DebugLog.logMessage(MainActivity.class, "" + response);
    }
}
