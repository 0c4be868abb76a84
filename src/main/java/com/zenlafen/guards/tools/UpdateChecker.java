/*
 * Runs the update flow through shared preferences: checkForUpdate asks the server and
 * UpdateCallback stores the result, checkPendingUpdate later turns a stored path into a full URL
 * and calls showUpdateDialog, and its button hands the URL to UpdateDownloadListener.
 * checkForUpdate only fires the request, so the stored path only becomes visible to later
 * checkPendingUpdate calls.
 */
package com.zenlafen.guards.tools;

import android.content.Context;
import android.text.TextUtils;

import com.zenlafen.guards.ui.dialog.ConfirmDialog;
import com.zhy.http.okhttp.OkHttpUtils;

public class UpdateChecker {

    public void showUpdateDialog(Context context, String downloadPath) {
        // Clearing the flag before showing means each stored path opens the dialog once, even if
        // the user never downloads.
        PrefsUtil.putString(context, "is_update", "");

        ConfirmDialog dialog = new ConfirmDialog(context);
        // Falls back to the built-in notice text when the server sent no update log.
        dialog.setMessage(PrefsUtil.getString(context, "update_log", "发现新版本，请更新"));
        dialog.setCanceledOnTouchOutside(false);
        dialog.setPositiveButton(null, new UpdateDownloadListener(this, context, downloadPath, dialog));
        dialog.show();
        dialog.setType(3);
    }

    public void checkPendingUpdate(Context context) {
        String downloadPath = PrefsUtil.getString(context, "is_update", "");

        if (!TextUtils.isEmpty(downloadPath)) {
            DebugLog.logKeyValue("updateulrl", downloadPath + " " + downloadPath.length());
            // A fresh instance behaves the same as this one, since the class keeps no fields.
            UpdateChecker checker = new UpdateChecker();
            // The stored value is a path relative to the release base URL, so it is appended here.
            checker.showUpdateDialog(context, "http://release-server.example/release/" + downloadPath);
        }
    }

    public void checkForUpdate(Context context) {
        // The default of 0 makes the first run always pass the interval test.
        long last = PrefsUtil.getLong(context, "update_time", 0L);
        long delta = System.currentTimeMillis() - last;
        // Allows at most one request per 1,000 ms; the time is saved before sending, so a failed
        // request still counts.
        if(delta > 1000) {
            PrefsUtil.putLong(context, "update_time", System.currentTimeMillis());
            String url = "http://release-server.example/release/checkVersion";
            OkHttpUtils.get()
                    .url(url)
                    .addParams("name", "guards")
                    .addParams("version", ActivityUtil.getVersionName(context))
                    .build()
                    .execute(new UpdateCallback(this, context));
        }
    }
}
