package com.zenlafen.guards.tools;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.PowerManager;
import android.os.Vibrator;

import java.util.List;

/**
 * Helpers for vibration, delayed finishing, app exit, foreground checks, screen wake and the
 * version name.
 */
public class ActivityUtil {
    public static void vibrate(Context context, long millis) {
        ((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(millis);
    }

    // The alert when a help event is shown.
    public static void alertHelpEvent(Context context, long millis) {
        vibrate(context, millis);
    }

    public static void finishDelayed(final Activity activity, long millis) {
        // new Handler() binds to the calling thread's Looper, so call this from a thread that has
        // one. The activity is held until the delay ends.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                activity.finish();
            }
        }, millis);
    }

    public static void exitApp(Activity activity) {
        // Sends the app-close broadcast for any registered receivers, then finishes this activity.
        activity.sendBroadcast(new Intent("lock_close_app_bd"));
        activity.finish();
    }

    /**
     * False only when this package's process is found with IMPORTANCE_FOREGROUND. A null list or a
     * missing process counts as background.
     */
    public static boolean isInBackground(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (process.processName.equals(context.getPackageName())) {
                    return process.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
                }
            }
        }
        return true;
    }

    public static void wakeScreen(Context context, long millis) {
        PowerManager manager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // The timed acquire releases the lock by itself after millis.
        manager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP,
                "guards:wake").acquire(millis);
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // An empty string, not null, when the package lookup fails.
            return "";
        }
    }
}
