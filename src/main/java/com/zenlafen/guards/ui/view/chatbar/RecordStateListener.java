/*
 * Receives the record bar's state changes, its periodic level and seconds, and finished voice
 * messages.
 */
package com.zenlafen.guards.ui.view.chatbar;

import android.os.Bundle;

public interface RecordStateListener {
    void onRecordState(int state);
    void onRecordProgress(int decible, int second);
    void onMessageSend(Bundle messageBundle,int messageType);
}
