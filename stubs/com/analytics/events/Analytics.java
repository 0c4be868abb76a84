// Stand-in for the analytics SDK's events Analytics: events are accepted and dropped.
package com.analytics.events;

import android.content.Context;

public class Analytics {
    public static void logEvent(Context context, String eventId) {
    }
}
