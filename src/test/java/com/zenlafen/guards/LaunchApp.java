package com.zenlafen.guards;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/** The start: runs the stand-in server, launches the LAUNCHER activity, lets its delay pass, prints the screen reached. */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {

    /**
     * The activity class comes from the launch intent, so the manifest's LAUNCHER entry decides
     * what starts. Without such an entry, intent is null and this throws. TestHost.server() is
     * called before any activity is built.
     */
    public static Activity launch() throws Exception {
        TestHost.server();
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity splash = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class), intent).setup().get();
        // Two seconds of looper time let the launcher's delayed step run before next() picks up
        // the screen it started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return TestHost.next(splash);
    }

    /**
     * Depth-first in child order. Prints only shown, non-empty TextViews, and skips hidden
     * TextViews without descending.
     */
    static void printTexts(View view) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    @Test
    public void start() throws Exception {
        Activity screen = launch();
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        printTexts(screen.getWindow().getDecorView());
    }
}
