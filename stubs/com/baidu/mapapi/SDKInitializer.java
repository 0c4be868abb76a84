// Stand-in for Baidu Map SDK's SDKInitializer: nothing to set up here.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
    /**
     * Does nothing here; the real SDK must be initialized before any MapView is created.
     */
    public static void initialize(Context context) {
    }
}
