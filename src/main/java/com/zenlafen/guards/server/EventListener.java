/*
 * Callback interface that GetEventServer invokes with poll failures, follow updates, event status
 * and contact status.
 */
package com.zenlafen.guards.server;

import com.zenlafen.guards.model.Follow;

public interface EventListener {
    void onPollFailed(String desc);

    void onFollowUpdated(Follow follow);

    void onEventStatus(boolean eventOn, String friendName);

    void onContactStatus(boolean needUpdate);
}
