/*
 * Handles the server's answer to MsgActivity's last-help request. When the result holds a digest
 * and the activity is still alive, it calls ActivityUtil.alertHelpEvent and loads that digest
 * user's avatar into the activity's head image.
 */
package com.zenlafen.guards.ui.activity;

import com.bumptech.glide.Glide;
import com.zenlafen.guards.model.Digest;
import com.zenlafen.guards.model.Result;
import com.zenlafen.guards.net.ResultListener;
import com.zenlafen.guards.tools.ActivityUtil;

import okhttp3.Call;

class MsgActivity$1 implements ResultListener {
    final MsgActivity activity;

    MsgActivity$1(MsgActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(Result result) {
        Digest digest = result.getDigest();
        if (digest != null) {
            // Glide.with refuses a destroyed activity, so an answer that arrives after the screen
            // has closed is dropped here.
            if (!activity.isDestroyed()) {
                ActivityUtil.alertHelpEvent(activity, 400L);
                Glide.with(activity).load("http://server.example/guards/avatar/" + digest.getUserName() + ".jpg").into(activity.headImage);
            }
        }
    }

    @Override
    public void onRequestError(Call call, Exception e) {

    }
}
