// Stand-in for Baidu Map SDK's BitmapDescriptorFactory: icons from a resource id, a Bitmap or a View.
package com.baidu.mapapi.map;

import android.graphics.Bitmap;
import android.view.View;

public class BitmapDescriptorFactory {
    /**
     * Arguments are ignored here; the real factory builds the icon from them.
     */
    public static BitmapDescriptor fromResource(int resId) {
        return new BitmapDescriptor();
    }

    public static BitmapDescriptor fromBitmap(Bitmap bitmap) {
        return new BitmapDescriptor();
    }

    public static BitmapDescriptor fromView(View view) {
        return new BitmapDescriptor();
    }
}
