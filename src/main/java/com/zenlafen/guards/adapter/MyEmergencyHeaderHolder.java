/*
 * Holds the profile header row's avatar, name and phone views.
 */
package com.zenlafen.guards.adapter;

import android.widget.TextView;

import com.zenlafen.guards.ui.view.CircularImage;

class MyEmergencyHeaderHolder {
    CircularImage avatar;
    TextView nameView;
    TextView phoneView;

}
