/*
 * Package-private enum with two constants, one naming the header and one the footer.
 */
package com.zenlafen.guards.ui.view;

enum ScrollBackType {
    SCROLLBACK_HEADER,
    SCROLLBACK_FOOTER;
}
