package com.zenlafen.guards.ui.activity;

import com.zenlafen.guards.R;
import com.zenlafen.guards.net.ResultListener;
import com.zenlafen.guards.tools.ToastUtil;
import com.zenlafen.guards.model.Result;

import okhttp3.Call;

class FollowMeReceiveActivity$4 implements ResultListener
{
  final FollowMeReceiveActivity activity;
  
  FollowMeReceiveActivity$4(FollowMeReceiveActivity paramFollowMeReceiveActivity)
  {
    this.activity = paramFollowMeReceiveActivity;
  }
  
  @Override
  public void onRequestError(Call paramCall, Exception paramException) {}
  
  @Override
  public void onResult(Result paramResult)
  {
    if ((paramResult != null) && (paramResult.getIsSuccess() == 1))
    {
      ToastUtil.showShortToast(this.activity, this.activity.getString(R.string.followme_exit_follow));
      return;
    }
    ToastUtil.showShortToast(this.activity, paramResult.getError());
  }
}
