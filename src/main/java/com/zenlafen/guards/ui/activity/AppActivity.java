package com.zenlafen.guards.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.analytics.agent.AnalyticsAgent;
import com.zenlafen.guards.R;
import com.zenlafen.guards.app.GuardsAPP;
import com.zenlafen.guards.model.Follow;
import com.zenlafen.guards.server.EventListener;
import com.zenlafen.guards.server.GetEventServer;
import com.zenlafen.guards.tools.ActivityUtil;
import com.zenlafen.guards.tools.PrefsUtil;
import com.zenlafen.guards.tools.ToastUtil;
import com.zenlafen.guards.tools.UpdateChecker;
import com.zenlafen.guards.ui.comm.BaseActivityForFragment;
import com.zenlafen.guards.ui.dialog.ConfirmDialog;
import com.zenlafen.guards.ui.dialog.FollowDialog;
import com.zenlafen.guards.ui.fragment.InviteFriendFragment;
import com.zenlafen.guards.ui.fragment.MainFragment;
import com.zenlafen.guards.ui.view.SettingMenuController;

public class AppActivity extends BaseActivityForFragment implements View.OnClickListener {

    private Button goOutButton;
    private Button msgButton;
    private Button sosButton;
    private ListView settingList;
    DrawerLayout drawerLayout;
    LinearLayout leftDrawer;
    SettingMenuController settingMenu;
    private FollowDialog followDialog;

    private boolean drawerEnabled = true;

    private boolean locked = false;

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (drawerLayout.isDrawerOpen(leftDrawer)) {
                drawerLayout.closeDrawers();
            } else {
                drawerLayout.openDrawer(leftDrawer);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        ((GuardsAPP) getApplication()).reloadSessionId();

        if (getSupportFragmentManager().getFragments() == null) {
            MainFragment mainFragment = MainFragment.newInstance();
            if (mainFragment != null) {
                addFragment(mainFragment);
            }
        }

        bindViews();
        initSettingMenu();
        startEventService();
        warmUpCamera();

        UpdateChecker updateChecker = new UpdateChecker();
        updateChecker.checkPendingUpdate(this);
    }

    // On first launch, opens a media recorder and the camera once.
    private void warmUpCamera() {
        boolean isFirstOpen = PrefsUtil.getBoolean(this, "is_open_first", true);
        if (isFirstOpen) {
            try {
                MediaRecorder m = new MediaRecorder();
                android.hardware.Camera c = Camera.open(Camera.CameraInfo.CAMERA_FACING_BACK);
                c.release();
                m.release();
                PrefsUtil.putBoolean(this, "is_open_first", false);
            } catch (RuntimeException e) {}
        }
    }

    public View.OnClickListener getClickListener() {
        return clickListener;
    }

    @Override
    protected void onResume() {
        super.onResume();
        settingMenu.refresh();

        AnalyticsAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AnalyticsAgent.onPause(this);
    }

    private void bindViews() {
        goOutButton = (Button) findViewById(R.id.btn_ac_app_goout);
        msgButton = (Button) findViewById(R.id.btn_ac_app_msg);
        sosButton = (Button) findViewById(R.id.btn_ac_app_sos);
        drawerLayout = (DrawerLayout) findViewById(R.id.id_ac_app_drawerlayout);
        leftDrawer = (LinearLayout) findViewById(R.id.ll_ac_app_drawer_left);
        settingList = (ListView) findViewById(R.id.lv_ac_app_my_setting);

        goOutButton.setOnClickListener(this);
        msgButton.setOnClickListener(this);
        sosButton.setOnClickListener(this);
    }

    private void initSettingMenu() {
        settingMenu = new SettingMenuController();
        settingMenu.init(this, settingList);
    }


    private void startEventService() {
        Intent i = new Intent(this, GetEventServer.class);
        i.setPackage(getPackageName());
        GetEventServer.setEventListener(new EventListener() {
            @Override
            public void onContactStatus(boolean hasNewMsg) {
                updateMsgIcon(hasNewMsg);
            }

            @Override
            public void onEventStatus(boolean hasEvent, String userName) {
                updateMsgIcon(hasEvent);
                if (hasEvent) {
                    if (!isDestroyed())
                        ToastUtil.showLongToast(AppActivity.this, userName + "遇到危险了，需要您的帮助!!!");
                }

            }

            @Override
            public void onFollowUpdated(Follow follow) {
                showFollowDialog(follow);
            }

            @Override
            public void onPollFailed(String msg) {
                if (settingMenu != null) {
                    settingMenu.reset();
                }
                if (!isDestroyed()) {
                    showTipDialog(msg);
                }
            }
        });
        startService(i);
    }

    final void updateMsgIcon(boolean hasEvent) {
        if (hasEvent) {
            msgButton.setBackgroundResource(R.drawable.selector_main_msg_has_event);
        } else {
            msgButton.setBackgroundResource(R.drawable.selector_main_msg);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_app;
    }

    @Override
    protected int getFragmentContainerId() {
        return R.id.fragment_container;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_ac_app_msg:
                openActivity(MsgActivity.class);
                break;
            case R.id.btn_ac_app_goout:
                addFragment(InviteFriendFragment.newInstance());
                AnalyticsAgent.onEvent(AppActivity.this, "followme");
                break;
            case R.id.btn_ac_app_sos:
                openActivity(SosActivity.class);
                AnalyticsAgent.onEvent(AppActivity.this, "sos");
                ActivityUtil.vibrate(AppActivity.this, 200L);
                break;
            default:
                break;
        }
    }

    public void setGoOutEnabled(boolean enabled) {
        goOutButton.setEnabled(enabled);
        if (!enabled) {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        } else {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        }
    }

    public void setMsgEnabled(boolean enabled) {
        msgButton.setEnabled(enabled);
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public boolean isLocked() {
        return locked;
    }

    private void showFollowDialog(Follow follow) {
        if (follow == null) {
            return;
        }
        if (followDialog != null && followDialog.isShowing()) {
            return;
        }
        if (!isDestroyed()) {
            followDialog = new FollowDialog(this, follow.getNickName(), follow.getUserName(), follow.getFollowId());
            followDialog.setFollow(follow);
            followDialog.show();
        }
    }

    public void showTipDialog(String message) {
        ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.setMessage(message);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface di) {
                openActivity(New_LoginActivity.class);
                finish();
            }
        });
        dialog.show();
    }
}
