/*
 * Handles replies to the entity-list query that the polling task sends: it parses the JSON into a
 * TraceModel and, when the status is 0, passes the first entity's realtime point to
 * onLocationUpdate.
 */
package com.zenlafen.guards.ui.activity;

import com.baidu.trace.OnEntityListener;
import com.baidu.trace.TraceLocation;
import com.google.gson.Gson;
import com.zenlafen.guards.model.TraceModel;

class FollowMeReceiveActivity$2 extends OnEntityListener {
  final FollowMeReceiveActivity activity;

  FollowMeReceiveActivity$2(FollowMeReceiveActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onRequestFailedCallback(String reason) {

  }

  @Override
  public void onQueryEntityListCallback(String response) {
    TraceModel result = new Gson().fromJson(response, TraceModel.class);
    if (result.getStatus() == 0) {
      // The array holds longitude at index 0 and latitude at index 1, so the two are swapped into
      // onLocationUpdate's (latitude, longitude) order.
      double[] loaction = result.getEntities().get(0).getRealtime_point().getLoaction();
      activity.onLocationUpdate(loaction[1], loaction[0]);
    }
  }

  @Override
  public void onReceiveLocation(TraceLocation traceLocation) {

  }
}
