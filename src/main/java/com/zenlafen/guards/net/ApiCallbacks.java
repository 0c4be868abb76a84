package com.zenlafen.guards.net;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.zenlafen.guards.model.Polling;
import com.zenlafen.guards.model.Result;
import com.zhy.http.okhttp.callback.Callback;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Turns OkHttpUtils callbacks into the app's listener interfaces, parsing each response body with
 * Gson.
 */
public class ApiCallbacks {
    public Callback<Result> resultCallback(final ResultListener listener) {
        return new Callback<Result>() {
            @Override
            public Result parseNetworkResponse(Response response) throws Exception {
                return parse(response, Result.class);
            }

            @Override
            public void onError(Call call, Exception e) {
                listener.onRequestError(call, e);
            }

            @Override
            public void onResponse(Result result) {
                listener.onResult(result);
            }
        };
    }

    public Callback<Polling> pollingCallback(final PollingListener listener) {
        return new Callback<Polling>() {
            @Override
            public Polling parseNetworkResponse(Response response) throws Exception {
                return parse(response, Polling.class);
            }

            @Override
            public void onError(Call call, Exception e) {
                listener.onRequestError(call, e);
            }

            @Override
            public void onResponse(Polling polling) {
                // Only isSuccess 1 reaches onPolled. Any other value sends the server's error text
                // to onPollFailed.
                if (polling.getIsSuccess() == 1) {
                    listener.onPolled(polling);
                } else {
                    listener.onPollFailed(polling.getError());
                }
            }
        };
    }

    /**
     * Reads the whole body as one string, so the body is consumed here. Gson returns null for an
     * empty body. That case throws, so it goes to onError and listeners never get a null result.
     */
    static <T> T parse(Response response, Class<T> type) throws Exception {
        T t = new Gson().fromJson(response.body().string(), type);
        if (t == null) {
            throw new JsonParseException("empty reply");
        }
        return t;
    }
}
