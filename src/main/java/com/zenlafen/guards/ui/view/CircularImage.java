package com.zenlafen.guards.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * Round avatar image.
 */
public class CircularImage extends CircleImageView {
    /**
     * Only the XML constructor exists, so this view can be inflated from a layout but not built
     * from code.
     */
    public CircularImage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
