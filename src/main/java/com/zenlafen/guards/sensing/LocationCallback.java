/*
 * Notified after each location fix that has an address, once the coordinates are stored.
 */
package com.zenlafen.guards.sensing;

public interface LocationCallback {
    void onLocationReceived();
}
