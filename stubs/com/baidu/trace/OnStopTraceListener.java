// Stand-in for Baidu Trace SDK's OnStopTraceListener.
package com.baidu.trace;

public interface OnStopTraceListener {
    void onStopTraceSuccess();

    void onStopTraceFailed(int code, String message);
}
