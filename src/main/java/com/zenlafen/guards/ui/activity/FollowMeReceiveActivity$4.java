/*
 * Handles the reply to requestStopFollow, which onDestroy sends in live mode: on success it toasts
 * the exit-follow string, otherwise the server's error text, and transport errors produce nothing.
 */
package com.zenlafen.guards.ui.activity;

import com.zenlafen.guards.R;
import com.zenlafen.guards.net.ResultListener;
import com.zenlafen.guards.tools.ToastUtil;
import com.zenlafen.guards.model.Result;

import okhttp3.Call;

class FollowMeReceiveActivity$4 implements ResultListener
{
  final FollowMeReceiveActivity activity;
  
  FollowMeReceiveActivity$4(FollowMeReceiveActivity activity)
  {
    this.activity = activity;
  }
  
  @Override
  public void onRequestError(Call call, Exception e) {}
  
  @Override
  public void onResult(Result result)
  {
    if ((result != null) && (result.getIsSuccess() == 1))
    {
      ToastUtil.showShortToast(this.activity, this.activity.getString(R.string.followme_exit_follow));
      // Returning here keeps the error toast from also showing after a successful reply.
      return;
    }
    ToastUtil.showShortToast(this.activity, result.getError());
  }
}
