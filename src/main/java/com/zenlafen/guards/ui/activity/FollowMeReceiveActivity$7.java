/*
 * Receives the history-track result, removes every overlay from the map, and when the JSON status
 * is 0 passes the parsed points to drawTrack, which also decides whether live following starts.
 */
package com.zenlafen.guards.ui.activity;

import com.baidu.trace.OnTrackListener;
import com.google.gson.Gson;
import com.zenlafen.guards.model.EntitiesModel;
import com.zenlafen.guards.model.TraceModel;

import java.util.ArrayList;

class FollowMeReceiveActivity$7 extends OnTrackListener
{
  final FollowMeReceiveActivity activity;
  
  FollowMeReceiveActivity$7(FollowMeReceiveActivity activity)
  {
    this.activity = activity;
  }
  
  @Override
  public void onQueryHistoryTrackCallback(String response)
  {
    // The map is cleared even when the status is not 0, which leaves it empty.
    this.activity.baiduMap.clear();
    TraceModel result = new Gson().fromJson(response, TraceModel.class);
    if (result.getStatus() == 0)
    {
      ArrayList<EntitiesModel.Point> points = result.getPoints();
      this.activity.drawTrack(points);
    }
  }
  
  @Override
  public void onRequestFailedCallback(String reason) {}
}
