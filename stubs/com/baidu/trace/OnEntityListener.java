// Stand-in for Baidu Trace SDK's OnEntityListener.
package com.baidu.trace;

public abstract class OnEntityListener {
    public abstract void onRequestFailedCallback(String message);

    public void onAddEntityCallback(String json) {
    }

    public void onQueryEntityListCallback(String json) {
    }

    public void onReceiveLocation(TraceLocation location) {
    }
}
