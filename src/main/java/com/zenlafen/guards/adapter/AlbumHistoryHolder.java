/*
 * Caches the date text, address text and album grid of one history row.
 */
package com.zenlafen.guards.adapter;

import android.widget.TextView;

import com.zenlafen.guards.ui.view.NoScrollGridView;

class AlbumHistoryHolder {
    TextView timeView;
    TextView addressView;
    NoScrollGridView gridView;
}
