package com.zenlafen.guards.net;

import com.zenlafen.guards.model.Polling;

import okhttp3.Call;

/**
 * onPolled runs only for isSuccess 1. onPollFailed gets the server error. onRequestError covers
 * network and parse failures.
 */
public interface PollingListener {
    void onPolled(Polling polling);

    void onPollFailed(String desc);

    void onRequestError(Call call, Exception e);
}
