// Stand-in for Baidu Trace SDK's Trace: which entity of which service is being traced.
package com.baidu.trace;

import android.content.Context;

public class Trace {
    final long serviceId;
    final String entityName;

    public Trace(Context context, long serviceId, String entityName, int traceType) {
        this.serviceId = serviceId;
        this.entityName = entityName;
    }
}
