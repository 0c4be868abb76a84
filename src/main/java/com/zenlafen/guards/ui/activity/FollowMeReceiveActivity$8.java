package com.zenlafen.guards.ui.activity;

class FollowMeReceiveActivity$8 implements Runnable
{
  final FollowMeReceiveActivity activity;
  
  FollowMeReceiveActivity$8(FollowMeReceiveActivity paramFollowMeReceiveActivity)
  {
    this.activity = paramFollowMeReceiveActivity;
  }
  
  @Override
  public void run()
  {
    this.activity.traceClient.queryEntityList(118668L, this.activity.username, this.activity.entityName, this.activity.activeTime, this.activity.startTime, this.activity.pageSize, this.activity.pageIndex, this.activity.entityListener);
    FollowMeReceiveActivity localFollowMeReceiveActivity = this.activity;
    localFollowMeReceiveActivity.refreshCount += 2;
    if (this.activity.refreshCount > 20)
    {
      this.activity.refreshCount = 1;
      this.activity.uploadLocation();
    }
    this.activity.handler.postDelayed(this.activity.locationTask, 2000L);
  }
}
