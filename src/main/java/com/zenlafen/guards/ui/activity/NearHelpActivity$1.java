/*
 * Refresh listener for NearHelpActivity's list: pulling to refresh only stops the refresh
 * indicator without sending the nearby request again, and load-more is ignored.
 */
package com.zenlafen.guards.ui.activity;

import com.zenlafen.guards.ui.view.ListRefreshListener;

class NearHelpActivity$1 implements ListRefreshListener {
            final NearHelpActivity activity;

            NearHelpActivity$1(NearHelpActivity activity) {
                this.activity = activity;
            }

            @Override
            public void onRefresh() {
                activity.listView.stopRefresh();
            }

            @Override
            public void onLoadMore() {

            }
        }
