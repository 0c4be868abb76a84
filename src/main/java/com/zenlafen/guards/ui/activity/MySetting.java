/*
 * Settings menu: five labels are listed, and a tap opens the matching screen by position, with the
 * last entry logging out. Logging out finishes this activity and blanks the stored user name,
 * password and nickname. It also resets three preference switches to true and sends a broadcast.
 */
package com.zenlafen.guards.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zenlafen.guards.R;
import com.zenlafen.guards.app.GuardsAPP;
import com.zenlafen.guards.tools.PrefsUtil;

import java.util.ArrayList;
import java.util.List;

public class MySetting extends BaseActivity implements AdapterView.OnItemClickListener {
    private ListView listView;
    /**
     * Package access. The switch in onItemClick assumes these five labels stay in this order.
     */
    List<String> menuItems;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_my_setting);
            setTitleText("设置");
            initList();
            setListeners();
    }
    private void initList() {
        menuItems = new ArrayList<>();
        menuItems.add("求救消息提醒");
        menuItems.add("账号和安全");
        menuItems.add("一键反馈");
        menuItems.add("关于");

        menuItems.add("退出");

        listView =(ListView)findViewById(R.id.ll_loading);
        listView.setAdapter(new MySettingAdapter(this));
    }

    private void setListeners() {
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Case numbers match the order in initList: 0 help-message reminder, 1 account and
        // security, 2 feedback, 3 about, 4 exit.
        switch (position) {
            case 0:
                openActivity(HelpMsgActivity.class);
                break;
            case 1:
                openActivity(MySecurityAvtivity.class);
                break;
            case 2:
                openActivity(ProposalActivity.class);
                break;
            case 3:
                openActivity(AboutActivity.class);
                break;
            case 4:  // 退出
                // finish only schedules the close, so the rest of this case still runs and clears
                // the saved state.
                MySetting.this.finish();
                GuardsAPP.userName = "";
                PrefsUtil.save(MySetting.this, "mypassword", "");
                PrefsUtil.save(MySetting.this, "myusername", "");
                PrefsUtil.save(MySetting.this, "mynickname", "");
                //存储推送消息开关
                PrefsUtil.save(MySetting.this, "msg_notice", true);
                // 位置信息显示布尔值
                PrefsUtil.save(MySetting.this, "position_information", true);
                // 屏蔽通知开关
                PrefsUtil.save(MySetting.this, "shield_notice", true);

                // Any receiver registered for the "lock_close_app_bd" action gets this broadcast
                // after the preferences are reset.
                sendBroadcast(new Intent("lock_close_app_bd"));
                GuardsAPP.setNickName("");
                break;
            default:
        }
    }
}
