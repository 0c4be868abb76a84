/*
 * Receives the version-check response from UpdateChecker.checkForUpdate, parses it into
 * UpdateModel and stores its path and log under "is_update" and "update_log", which
 * checkPendingUpdate and showUpdateDialog read later. Request errors only reach DebugLog.
 */
package com.zenlafen.guards.tools;

import android.content.Context;

import com.zenlafen.guards.model.UpdateModel;
import com.zenlafen.guards.ui.comm.JsonParser;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

class UpdateCallback extends StringCallback {
    final UpdateChecker owner;
    final Context context;

    UpdateCallback(UpdateChecker owner, Context context) {
        this.owner = owner;
        this.context = context;
    }

    @Override
    public void onResponse(String response) {
        handleUpdateResponse(response);
    }

    @Override
    public void onError(Call call, Exception e) {
        DebugLog.logMessage(UpdateChecker.class, "error");
    }

    public void handleUpdateResponse(String response) {
        UpdateModel model = new JsonParser().fromJson(response, UpdateModel.class);
        // When the parser returns null, both stored keys keep their earlier values.
        if(model != null) {
            // A non-empty path here is what makes checkPendingUpdate show the update dialog on a
            // later call.
            PrefsUtil.putString(context, "is_update", model.getPath());
            PrefsUtil.putString(context, "update_log", model.getLog());
            DebugLog.logMessage(UpdateChecker.class, model.toString());
        }
    }
}
