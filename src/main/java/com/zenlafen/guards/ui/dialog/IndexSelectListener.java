package com.zenlafen.guards.ui.dialog;

/**
 * Interface definition for a callback to be invoked
 * when an item in the ListDialog has been selected.
 */
public interface IndexSelectListener {
    /**
     * Callback method to be invoked when an item in a ListDialog has been selected.
     * @param whichItem The index of the selected item.
     *                  The first item has index 1,
     *                  the second has index 2 and
     *                  so on.
     */
    void onIndexSelected(int whichItem);
}
