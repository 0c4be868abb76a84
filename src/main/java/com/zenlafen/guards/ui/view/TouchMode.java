/*
 * Gesture states ScaleImageView moves between; ZOOM_OR_ROTATE lasts until the second finger's
 * movement picks one.
 */
package com.zenlafen.guards.ui.view;

public enum TouchMode {
    NONE, DRAG, ZOOM, ROTATE, ZOOM_OR_ROTATE
}
