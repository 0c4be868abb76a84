/*
 * Holder for an image chat row: adds the image view to the inherited row fields.
 */
package com.zenlafen.guards.ui.view;

import com.zenlafen.guards.ui.comm.ItemViewHolder;

public class ChatImageHolder extends ItemViewHolder {
    public ImageLoadView imageMsg;

    public ChatImageHolder() {

    }
}
