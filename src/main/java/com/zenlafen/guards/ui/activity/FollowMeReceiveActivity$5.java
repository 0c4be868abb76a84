package com.zenlafen.guards.ui.activity;

import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

class FollowMeReceiveActivity$5 extends StringCallback
{
  final FollowMeReceiveActivity activity;
  
  FollowMeReceiveActivity$5(FollowMeReceiveActivity paramFollowMeReceiveActivity)
  {
    this.activity = paramFollowMeReceiveActivity;
  }
  
  @Override
  public void onError(Call paramCall, Exception paramException) {}
  
  @Override
  public void onResponse(String paramString) {}
}
