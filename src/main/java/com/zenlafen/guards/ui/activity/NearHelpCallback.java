/*
 * Handles the loadhelp reply for MainActivity by choosing the background of the emergency call
 * entry, tv_ac_near_help_msg. It uses one drawable when the result carries a digest and another
 * when the digest is null. Because loadHelp runs from onResume, the choice is made again each time
 * the screen returns.
 */
package com.zenlafen.guards.ui.activity;

import com.zenlafen.guards.R;
import com.zenlafen.guards.model.Result;
import com.zenlafen.guards.net.ResultListener;

import okhttp3.Call;

class NearHelpCallback implements ResultListener {
    final MainActivity activity;

    NearHelpCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override public void onResult(Result result) {
        if (result.getDigest() != null) {
            activity.findViewById(R.id.tv_ac_near_help_msg)
                    .setBackgroundResource(R.drawable.emoji_1f43a);
        } else {
            activity.findViewById(R.id.tv_ac_near_help_msg)
                    .setBackgroundResource(R.drawable.emoji_1f437);
        }
    }

    @Override public void onRequestError(Call call, Exception e) {

    }
}
