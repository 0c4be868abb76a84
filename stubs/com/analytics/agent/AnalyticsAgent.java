// Stand-in for the analytics SDK's AnalyticsAgent: events and page calls are accepted and dropped.
package com.analytics.agent;

import android.content.Context;

public class AnalyticsAgent {
    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void onEvent(Context context, String eventId) {
    }
}
