package com.zenlafen.guards.adapter;

import android.view.View;

/**
 * implement interface to listen click on item
 */
public interface OnItemClickListener {
    /**
     * Receives the clicked row view and its adapter position.
     */
    public void onItemClick(View view, int position);
}
