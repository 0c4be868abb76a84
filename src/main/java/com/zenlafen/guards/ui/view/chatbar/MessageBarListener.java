/*
 * Callback through which the text bar reports the id of each clicked view.
 */
package com.zenlafen.guards.ui.view.chatbar;

public interface MessageBarListener {
    void onMessageBarButton(int id);
}
