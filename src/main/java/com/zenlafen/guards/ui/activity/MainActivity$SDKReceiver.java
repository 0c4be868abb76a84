/*
 * Reacts to a broadcast whose action is "permission check error" by showing a toast on its
 * activity and unregistering the activity's sdkReceiver, so that receiver gets no later
 * broadcasts.
 */
package com.zenlafen.guards.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

public class MainActivity$SDKReceiver extends BroadcastReceiver {
    MainActivity activity;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if(action.equals("permission check error")) {
            Toast.makeText(this.activity, "key错误", Toast.LENGTH_SHORT).show();
            this.activity.unregisterReceiver(this.activity.sdkReceiver);
        }

    }
}
