/*
 * Callback for the location upload in uploadLocation; it discards both the response body and any
 * error, so nothing waits on the upload's outcome.
 */
package com.zenlafen.guards.ui.activity;

import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

class FollowMeReceiveActivity$5 extends StringCallback
{
  final FollowMeReceiveActivity activity;
  
  FollowMeReceiveActivity$5(FollowMeReceiveActivity activity)
  {
    this.activity = activity;
  }
  
  @Override
  public void onError(Call call, Exception e) {}
  
  @Override
  public void onResponse(String response) {}
}
