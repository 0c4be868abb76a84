/*
 * Receives messages sent from the text bar, as a Bundle plus an integer message type.
 */
package com.zenlafen.guards.ui.view.chatbar;

import android.os.Bundle;

public interface ResourceListener {
    void onMessageSend(Bundle messageBundle,int messageType);
}
