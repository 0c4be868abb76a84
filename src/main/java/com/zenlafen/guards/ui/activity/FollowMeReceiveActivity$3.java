/*
 * Handles the server reply to requestFollow by toasting the follow-added string on success or the
 * server's error text otherwise; transport errors are ignored.
 */
package com.zenlafen.guards.ui.activity;

import com.zenlafen.guards.R;
import com.zenlafen.guards.net.ResultListener;
import com.zenlafen.guards.tools.ToastUtil;
import com.zenlafen.guards.model.Result;

import okhttp3.Call;

class FollowMeReceiveActivity$3 implements ResultListener {
  final FollowMeReceiveActivity activity;

  FollowMeReceiveActivity$3(FollowMeReceiveActivity activity) {
    this.activity = activity;
  }

    @Override
  public void onResult(Result data) {
    // Success needs a non-null result whose isSuccess equals 1; any other value takes the error
    // branch.
    if (data != null && data.getIsSuccess() == 1) {
      ToastUtil.showShortToast(this.activity, this.activity.getString(R.string.followme_add_follow));
    } else {
      ToastUtil.showShortToast(this.activity, data.getError());
    }
  }

    @Override
    public void onRequestError(Call call, Exception e) {

    }
}
