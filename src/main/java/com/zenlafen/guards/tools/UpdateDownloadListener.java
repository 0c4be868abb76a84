/*
 * Positive-button handler for the update dialog: it starts UpdateService with an explicit intent
 * carrying the app name resource id and the download URL, shows a toast and dismisses the dialog.
 */
package com.zenlafen.guards.tools;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

import com.zenlafen.guards.R;
import com.zenlafen.guards.server.UpdateService;
import com.zenlafen.guards.ui.dialog.ConfirmDialog;

class UpdateDownloadListener implements DialogInterface.OnClickListener {
    final UpdateChecker owner;
    final Context context;
    final String downloadPath;
    final ConfirmDialog dialog;

    UpdateDownloadListener(UpdateChecker owner, Context context, String downloadPath, ConfirmDialog dialog) {
        this.owner = owner;
        this.context = context;
        this.downloadPath = downloadPath;
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {

        // The explicit class plus setPackage keeps the intent inside this app's own package.
        Intent updateIntent = new Intent(context, UpdateService.class);
        // Passes the string resource id, not the resolved name, so the service must look it up
        // itself.
        updateIntent.putExtra("titleId", R.string.app_name);
        updateIntent.setPackage(context.getPackageName());
        updateIntent.putExtra("downLoadPath", downloadPath);
        DebugLog.logKeyValue("updateurl", downloadPath);
        context.startService(updateIntent);
        // Shown as soon as the service is asked to start, not when the download succeeds.
        Toast.makeText(context, "已切换至后台下载", Toast.LENGTH_SHORT).show();

        // Dismissed only after the service request, so the dialog stays open if startService
        // throws.
        dialog.dismiss();
    }
}
