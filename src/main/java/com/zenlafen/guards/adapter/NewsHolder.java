/*
 * Caches a news card's image, flag, layout, drop icon and title views.
 */
package com.zenlafen.guards.adapter;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

class NewsHolder {
    public ImageView head;
    public ImageView flag;
    public RelativeLayout mainLayout;
    public ImageView drop;
    public TextView content;
}
