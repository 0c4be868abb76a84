/*
 * Runs one polling tick: it queries the followed user's latest point, with the answer arriving
 * through entityListener, sometimes uploads the user's own location, and reposts itself after 2000
 * ms.
 */
package com.zenlafen.guards.ui.activity;

class FollowMeReceiveActivity$8 implements Runnable
{
  final FollowMeReceiveActivity activity;
  
  FollowMeReceiveActivity$8(FollowMeReceiveActivity activity)
  {
    this.activity = activity;
  }
  
  @Override
  public void run()
  {
    this.activity.traceClient.queryEntityList(118668L, this.activity.username, this.activity.entityName, this.activity.activeTime, this.activity.startTime, this.activity.pageSize, this.activity.pageIndex, this.activity.entityListener);
    // The count starts at 20, so the first tick reaches 22 and uploads; after the reset to 1 it
    // goes 3, 5 ... 21, so an upload follows every tenth tick.
    this.activity.refreshCount += 2;
    if (this.activity.refreshCount > 20)
    {
      this.activity.refreshCount = 1;
      this.activity.uploadLocation();
    }
    this.activity.handler.postDelayed(this.activity.locationTask, 2000L);
  }
}
