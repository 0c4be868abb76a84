package com.zenlafen.guards.net;

import com.zenlafen.guards.model.Result;

import okhttp3.Call;

/**
 * onResult gets every parsed reply whatever its isSuccess value. onRequestError covers network and
 * parse failures.
 */
public interface ResultListener {
    void onResult(Result result);

    void onRequestError(Call call, Exception e);
}
