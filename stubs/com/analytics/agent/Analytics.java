// Stand-in for the analytics SDK's agent Analytics: events are accepted and dropped.
package com.analytics.agent;

import android.content.Context;

public class Analytics {
    public static void onEvent(Context context, String eventId) {
    }
}
