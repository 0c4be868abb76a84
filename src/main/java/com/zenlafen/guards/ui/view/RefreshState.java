/*
 * States PullRefreshHeader.setState switches its text between; repeating a state is ignored.
 */
package com.zenlafen.guards.ui.view;

public enum RefreshState {
    STATE_NORMAL, STATE_READY, STATE_REFRESHING;
}
