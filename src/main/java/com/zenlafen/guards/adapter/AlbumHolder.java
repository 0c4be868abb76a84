/*
 * Caches one album cell's child views, found once at inflation, so recycled cells are rebound
 * without new lookups; also holds its AlbumAdapter.
 */
package com.zenlafen.guards.adapter;

import android.widget.ImageView;
import android.widget.RelativeLayout;

class AlbumHolder {
    ImageView thumbImage;
    ImageView animImage;
    ImageView playIcon;
    RelativeLayout videoLayout;
    RelativeLayout audioReadLayout;
    RelativeLayout audioLayout;
    final AlbumAdapter adapter;

    AlbumHolder(AlbumAdapter adapter) {
        this.adapter=adapter;
    }
}
