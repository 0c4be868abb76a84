// Stand-in for Baidu Trace SDK's OnTrackListener.
package com.baidu.trace;

public abstract class OnTrackListener {
    public abstract void onRequestFailedCallback(String message);

    public void onQueryHistoryTrackCallback(String json) {
    }
}
