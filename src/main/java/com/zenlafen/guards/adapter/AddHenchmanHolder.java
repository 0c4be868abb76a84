/*
 * Caches a contact row's avatar and name views so recycled rows skip findViewById; it also keeps
 * the owning adapter.
 */
package com.zenlafen.guards.adapter;

import android.widget.TextView;

import com.zenlafen.guards.ui.view.CircularImage;

class AddHenchmanHolder {
    CircularImage avatar;
    TextView nameText;
    final AddHenchmanAdapter adapter;

    AddHenchmanHolder(AddHenchmanAdapter adapter) {
        this.adapter=adapter;
    }
}
