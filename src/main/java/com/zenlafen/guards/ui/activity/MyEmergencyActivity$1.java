/*
 * Pull-to-refresh listener for MyEmergencyActivity's list: a refresh only ends the refresh
 * animation without reloading, and load-more does nothing.
 */
package com.zenlafen.guards.ui.activity;

import com.zenlafen.guards.ui.view.ListRefreshListener;

class MyEmergencyActivity$1 implements ListRefreshListener {
    final MyEmergencyActivity activity;

    MyEmergencyActivity$1(MyEmergencyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRefresh() {
        activity.emergencyList.stopRefresh();
    }

    @Override
    public void onLoadMore() {

    }
}
