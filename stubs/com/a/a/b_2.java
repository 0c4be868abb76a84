// Stand-in for an (obfuscated) analytics SDK class: events are accepted and dropped.
package com.a.a;

import android.content.Context;

public class b_2 {
    public static void a(Context context, String eventId) {
    }
}
