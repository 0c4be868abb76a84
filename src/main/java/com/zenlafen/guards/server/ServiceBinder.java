/*
 * Binder that carries the GetEventServer instance returned from its onBind.
 */
package com.zenlafen.guards.server;

import android.os.Binder;

public class ServiceBinder extends Binder {
    final GetEventServer service;

    public ServiceBinder(GetEventServer service) {
        this.service = service;
    }
}
