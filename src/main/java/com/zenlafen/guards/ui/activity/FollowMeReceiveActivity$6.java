package com.zenlafen.guards.ui.activity;

import com.zenlafen.guards.net.ResultListener;
import com.zenlafen.guards.tools.ToastUtil;
import com.zenlafen.guards.model.Result;

import okhttp3.Call;

class FollowMeReceiveActivity$6 implements ResultListener
{
  final FollowMeReceiveActivity activity;
  
  FollowMeReceiveActivity$6(FollowMeReceiveActivity paramFollowMeReceiveActivity)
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
      if (paramResult.getFollow().isEnd())
      {
        this.activity.followEnded = true;
        this.activity.stopPolling();
        this.activity.handleFollow(paramResult.getFollow());
      }
      else if (!this.activity.historyQueried)
      {
        int i = (int)(Long.parseLong(paramResult.getFollow().getStartTime()) / 1000L) - 60;
        int j = (int)(System.currentTimeMillis() / 1000L);
        this.activity.historyQueried = true;
        this.activity.queryHistoryTrack(i, j);
      }
      return;
    }
    ToastUtil.showShortToast(this.activity, paramResult.getError());
  }
}
