/*
 * Callback receiving the text of the item picked from a list dialog.
 */
package com.zenlafen.guards.ui.dialog;

public interface ItemSelectListener {
    void onItemSelected(String item);
}
