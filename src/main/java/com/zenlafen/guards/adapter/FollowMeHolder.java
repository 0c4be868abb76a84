/*
 * Caches a follow-grid cell's avatar view so rebinding skips findViewById.
 */
package com.zenlafen.guards.adapter;

import com.zenlafen.guards.ui.view.CircularImage;

class FollowMeHolder {
	CircularImage avatar;
}
