/*
 * Handles the locate button: in history mode it pans the map to the coordinates stored in
 * GuardsAPP, otherwise to the newest point of the live track, and does nothing while that track is
 * empty.
 */
package com.zenlafen.guards.ui.activity;

import android.view.View;

import com.baidu.mapapi.model.LatLng;
import com.zenlafen.guards.app.GuardsAPP;

class FollowMeReceiveActivity$1 implements View.OnClickListener {
   final FollowMeReceiveActivity activity;


    FollowMeReceiveActivity$1(FollowMeReceiveActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity.historyMode) {
            activity.animateTo(new LatLng(Double.parseDouble(GuardsAPP.coordX), Double.parseDouble(GuardsAPP.coordY)));
        } else {
            if (activity.trackPoints != null && activity.trackPoints.size() > 0) {
                activity.animateTo(activity.trackPoints.get(activity.trackPoints.size() - 1));
            }
        }
    }
}
