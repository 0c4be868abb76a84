package com.zenlafen.guards.ui.comm;

/**
 * Callback with no arguments, called once some operation completes.
 */
public interface CompletionCallback {
    void onComplete();
}
