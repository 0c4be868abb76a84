/*
 * States LoadMoreFooter.setState maps to the hint, the ready hint, or the progress bar.
 */
package com.zenlafen.guards.ui.view;

public enum LoadMoreState {
    STATE_NORMAL, STATE_READY, STATE_LOADING
}
