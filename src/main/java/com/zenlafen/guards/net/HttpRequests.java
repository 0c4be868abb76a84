package com.zenlafen.guards.net;

import android.content.Context;

import com.zenlafen.guards.app.GuardsAPP;
import com.zenlafen.guards.db.MyEventTable;
import com.zenlafen.guards.db.VideoListTable;
import com.zenlafen.guards.model.Result;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.GetBuilder;
import com.zhy.http.okhttp.builder.PostFormBuilder;

import java.io.File;

import okhttp3.Call;

/**
 * Request helpers that attach the current sessionId to every call.
 */
public class HttpRequests {
    public static String sessionId = "";

    /**
     * sessionId is read when the builder is made. A later change does not reach builders that
     * already exist.
     */
    public static GetBuilder getRequest(String url) {
        return OkHttpUtils.get().url(url).addParams("sessionId", sessionId);
    }

    public static PostFormBuilder postRequest(String url) {
        return OkHttpUtils.post().url(url).addParams("sessionId", sessionId);
    }

    /**
     * Uploads a media file with the current coordinates. The upload status in VideoListTable
     * becomes 1 when isSuccess is 1, and 2 on any other reply or a network error.
     */
    public static void uploadFile(final Context context, final File file, int type, final String time) {
        // The user name is read once, so the event is stored under the same account that sent the
        // upload.
        final String user = GuardsAPP.getUserName(context);
        postRequest("http://upload.example/guards/api/upload")
                .addParams("userName", user)
                .addParams("x", GuardsAPP.coordX)
                .addParams("y", GuardsAPP.coordY)
                .addParams("address", GuardsAPP.address)
                .addParams("eventType", "" + type)
                .addParams("time", time)
                .addFile("file", file.getName(), file)
                .build()
                .execute(new ApiCallbacks().resultCallback(new ResultListener() {
                    @Override
                    public void onResult(Result result) {
                        VideoListTable.updateVideoStatus(context, file.getPath(), result.getIsSuccess() == 1 ? 1 : 2);
                        // Only a reply carrying an event id adds a row to MyEventTable.
                        if (result.getEventId() != null) {
                            MyEventTable.insertEvent(context, user, result.getEventId(), GuardsAPP.address, time);
                        }
                    }

                    @Override
                    public void onRequestError(Call call, Exception e) {
                        VideoListTable.updateVideoStatus(context, file.getPath(), 2);
                    }
                }));
    }
}
