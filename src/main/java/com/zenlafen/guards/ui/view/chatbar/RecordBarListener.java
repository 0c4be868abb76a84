/*
 * Callback through which the record bar reports the id of each clicked button.
 */
package com.zenlafen.guards.ui.view.chatbar;

public interface RecordBarListener {
    void onMessageBarButton(int id);
}
