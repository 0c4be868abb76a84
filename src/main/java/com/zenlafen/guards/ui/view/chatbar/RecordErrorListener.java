/*
 * Receives the numeric error codes that VoiceRecorder raises when it rejects a recording file.
 */
package com.zenlafen.guards.ui.view.chatbar;

public interface RecordErrorListener {
    void onRecordError(int errorCode);
}
