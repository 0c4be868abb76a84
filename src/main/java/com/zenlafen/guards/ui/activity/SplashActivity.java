/*
 * Shows a splash screen for one second, then opens either the login screen or the main screen.
 * onCreate starts a background thread that creates the app folders and copies two raw documents to
 * storage, then checks the saved user name. Navigation does not wait for that copy to finish. The
 * choice is sent as a delayed message to handler, which opens the next activity with a fade and
 * finishes the splash so Back does not return to it.
 */
package com.zenlafen.guards.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;

import com.zenlafen.guards.R;
import com.zenlafen.guards.app.GuardsAPP;
import com.zenlafen.guards.app.StoragePaths;
import com.zenlafen.guards.db.DbInitializer;
import com.zenlafen.guards.tools.FileUtils;
import com.zenlafen.guards.tools.PrefsUtil;
import com.zenlafen.guards.tools.UpdateChecker;

import java.io.IOException;

public class SplashActivity extends Activity {
    private static String TAG = SplashActivity.class.getSimpleName();
    private final int delayMillis = 1000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, which is why it comes first; Android rejects window
        // features requested after the content is set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉标题栏
        setContentView(R.layout.activity_splash);

        convertServiceAndSecret();

        //判断是否已经登录
        checkLoginAndNavigate();
    }

    private void convertServiceAndSecret() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The folders are created first so the two copies have a place to write to; an
                    // IOException from any step skips the remaining steps and is only printed.
                    FileUtils.createAppDirs();
                    FileUtils.copyRawResource(SplashActivity.this, R.raw.service_pro, StoragePaths.serviceDocPath);
                    FileUtils.copyRawResource(SplashActivity.this, R.raw.secret_pro, StoragePaths.secretDocPath);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();

    }

    private void checkLoginAndNavigate() {
        // A missing key reads as the empty default, so a first launch or a cleared preference
        // leads to the login screen.
        String userName = PrefsUtil.getString(this, "myusername", "");
        if (userName.isEmpty()) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    handler.sendEmptyMessage(0);
                }
            }, delayMillis);
        } else {
            DbInitializer.deleteExpiredAccompanies(this, GuardsAPP.getUserName(this));
            UpdateChecker updateChecker = new UpdateChecker();
            updateChecker.checkForUpdate(SplashActivity.this);

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    handler.sendEmptyMessage(1);
                }
            }, delayMillis);
        }
    }

    /**
     * Built as a field while the activity is constructed on the main thread, so its messages are
     * handled on the UI thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0://登录
                    startActivity(new Intent(SplashActivity.this, New_LoginActivity.class));
                    overridePendingTransition(android.R.anim.fade_in,
                            android.R.anim.fade_out);
                    finish();
                    break;
                case 1://进入首页--
                    startActivity(new Intent(SplashActivity.this, AppActivity.class));
                    overridePendingTransition(android.R.anim.fade_in,
                            android.R.anim.fade_out);
                    finish();
                    break;
                default:

            }
        }
    };
}
