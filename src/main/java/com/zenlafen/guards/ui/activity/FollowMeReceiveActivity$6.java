/*
 * Processes the follow-info reply: an ended follow stops polling and goes to handleFollow, while
 * an ongoing one triggers a single history query that preloads the path before live polling.
 */
package com.zenlafen.guards.ui.activity;

import com.zenlafen.guards.net.ResultListener;
import com.zenlafen.guards.tools.ToastUtil;
import com.zenlafen.guards.model.Result;

import okhttp3.Call;

class FollowMeReceiveActivity$6 implements ResultListener
{
  final FollowMeReceiveActivity activity;
  
  FollowMeReceiveActivity$6(FollowMeReceiveActivity activity)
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
      if (result.getFollow().isEnd())
      {
        // followEnded later makes prepareResult return RESULT_OK.
        this.activity.followEnded = true;
        this.activity.stopPolling();
        this.activity.handleFollow(result.getFollow());
      }
      else if (!this.activity.historyQueried)
      {
        // The start time comes in milliseconds and becomes seconds with one minute of margin:
        // 5000000 ms gives 5000 - 60 = 4940. historyQueried stops the repeated replies caused by
        // uploadLocation from querying again.
        int startTime = (int)(Long.parseLong(result.getFollow().getStartTime()) / 1000L) - 60;
        int endTime = (int)(System.currentTimeMillis() / 1000L);
        this.activity.historyQueried = true;
        this.activity.queryHistoryTrack(startTime, endTime);
      }
      return;
    }
    ToastUtil.showShortToast(this.activity, result.getError());
  }
}
