/*
 * Background service that polls a server on a Handler loop while a user name is stored. pollTask
 * checks the name, fires a polling request and reschedules itself without waiting for the
 * response. A successful poll reports contact status and, depending on its flags, fetches the help
 * list or pending invites. Results go to the single static EventListener, and a new help event id
 * can also raise a notification. The loop ends when the name is empty, when onPollFailed arrives,
 * or when the service is destroyed.
 */
package com.zenlafen.guards.server;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.zenlafen.guards.R;
import com.zenlafen.guards.app.GuardsAPP;
import com.zenlafen.guards.app.StoragePaths;
import com.zenlafen.guards.model.Digest;
import com.zenlafen.guards.model.Polling;
import com.zenlafen.guards.model.Result;
import com.zenlafen.guards.net.ApiCallbacks;
import com.zenlafen.guards.net.HttpRequests;
import com.zenlafen.guards.net.PollingListener;
import com.zenlafen.guards.net.ResultListener;
import com.zenlafen.guards.tools.ActivityUtil;
import com.zenlafen.guards.tools.PrefsUtil;
import com.zenlafen.guards.ui.activity.EmergencyCallActivity;

import okhttp3.Call;

public class GetEventServer extends Service {
    /**
     * Incremented after each alert, so every notification gets its own id and does not replace an
     * earlier one.
     */
    private int notificationId = 1000;
    /**
     * Event id of the last help digest handled; only a different id raises a new notification.
     */
    String lastEventId = "";
    /**
     * Delay in ms before the first poll. schedulePoll replaces it with StoragePaths.pollInterval
     * after posting.
     */
    private int pollInterval = 100;
    private Handler handler = new Handler();

    private Runnable pollTask = new Runnable() {
        @Override
        public void run() {
            // An empty user name ends the loop. Returning here skips schedulePoll, so no further
            // run is posted.
            if (GuardsAPP.getUserName(getApplicationContext()).isEmpty()) {
                stopSelf(); // signed out
                return;
            }
            pollEvents();
            schedulePoll();
        }
    };

    public GetEventServer() {

    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Removing any pending run first keeps repeated start commands from creating parallel poll
        // chains.
        handler.removeCallbacks(pollTask);
        schedulePoll();
        return super.onStartCommand(intent, flags, startId);
    }

    final void schedulePoll() {
        // For example, the first call posts after 100 ms. Since 100 < 1000, it then loads
        // StoragePaths.pollInterval, which every later call uses. A configured value under 1000 is
        // simply read again on each call.
        handler.postDelayed(pollTask, pollInterval);
        if (pollInterval < 1000) {
            pollInterval = StoragePaths.pollInterval;
        }
    }


    final void pollEvents() {
        String url = "http://server.example/guards/api/polling";
        HttpRequests.getRequest(url).addParams("userName", GuardsAPP.getUserName(getApplicationContext())).build().execute(new ApiCallbacks().pollingCallback(new PollingListener() {
            @Override
            public void onPolled(Polling polling) {
                // Unsuccessful polls and a missing listener are ignored here, but the loop keeps
                // running.
                if (polling.getIsSuccess() != 1 || callback == null) {
                    return;
                }

                if (polling.isContact()) {
                    callback.onContactStatus(true);
                } else {
                    callback.onContactStatus(false);
                }
                // An event takes precedence. With no event, onEventStatus(false) is sent only when
                // contact is also false, so event false with contact true sends no event status.
                if (polling.isEvent()) {
                    loadHelpList();
                } else if (!polling.isContact()) {
                    callback.onEventStatus(false, null);
                }
                if (polling.isFollow()) {
                    loadInvites();
                }
            }

            @Override
            public void onRequestError(Call call, Exception e) {

            }

            @Override
            public void onPollFailed(String desc) {
                if (callback != null) {
                    callback.onPollFailed(desc);
                }
                // Stopping leads to onDestroy, which removes the pending poll and ends the loop.
                stopSelf();
            }
        }));
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(pollTask);
        super.onDestroy();
    }

    
    final void loadHelpList() {
        HttpRequests.postRequest("http://server.example/guards/api/loadhelp").addParams("userName", GuardsAPP.getUserName(this)).build().execute(new ApiCallbacks().resultCallback(new ResultListener() {
            @Override
            public void onResult(Result result) {
                Digest digest = result.getDigest();
                if (digest != null) {
                    // Repeated polls for the same event notify only once, but the listener still
                    // gets onEventStatus(true) every time.
                    if (!digest.getEventId().equals(lastEventId)) {
                        lastEventId = digest.getEventId();
                        // Notifications are on unless the msg_notice preference is set to false.
                        if (PrefsUtil.getBoolean(GetEventServer.this, "msg_notice", true)) showFriendDangerNotification(digest.getNickName());
                    }
                    callback.onEventStatus(true, digest.getNickName());
                }
            }

            @Override
            public void onRequestError(Call call, Exception e) {

            }
        }));
    }


    final void loadInvites() {
        HttpRequests.getRequest("http://server.example/guards/api/getinvite").addParams("userName", GuardsAPP.getUserName(this)).build().execute(new ApiCallbacks().resultCallback(new ResultListener() {
            @Override
            public void onResult(Result result) {
                if (result.getIsSuccess() == 1 && result.getFollow() != null && callback != null) {
                    callback.onFollowUpdated(result.getFollow());
                }
            }

            @Override
            public void onRequestError(Call call, Exception e) {

            }
        }));
    }

    private void showFriendDangerNotification(String accounName) {
        NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        builder.setContentTitle("紧急事件")
                .setContentText("你的好友"+ accounName+"正在危险中，需要你的帮助")
                .setContentIntent(createPendingIntent(0))
                .setTicker("你的好友"+ accounName+"正在危险中，需要你的帮助")
                .setWhen(System.currentTimeMillis())
                .setPriority(Notification.PRIORITY_MAX)
                .setAutoCancel(true)
                .setOngoing(false)
                .setDefaults(Notification.DEFAULT_SOUND)
                .setSmallIcon(R.mipmap.ic_launcher);
        ActivityUtil.wakeScreen(getApplicationContext(),2000L);
        Notification notification = builder.build();
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        nm.notify(notificationId++, builder.build());
    }


    public PendingIntent createPendingIntent(int flags) {
        // Uses a fixed request code of 1 with flags chosen by the caller, and always targets
        // EmergencyCallActivity.
        int requestCode = 1;
        return PendingIntent.getActivity(this, requestCode,
                new Intent(this, EmergencyCallActivity.class), flags);
    }


    @Override
    public IBinder onBind(Intent intent) {
        // Bound clients receive a ServiceBinder holding this instance.
        return new ServiceBinder(this);
    }

    /**
     * The field is static, so one listener is shared by every instance and outlasts them.
     * setEventListener replaces it, and null silences all callbacks.
     */
    static EventListener callback;

    public static void setEventListener(EventListener listener) {
        callback = listener;
    }
}
