package com.zenlafen.guards.ui.view;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zenlafen.guards.adapter.SettingAdapter;
import com.zenlafen.guards.app.GuardsAPP;
import com.zenlafen.guards.model.Contact;
import com.zenlafen.guards.model.Result;
import com.zenlafen.guards.net.ApiCallbacks;
import com.zenlafen.guards.net.HttpRequests;
import com.zenlafen.guards.net.ResultListener;
import com.zenlafen.guards.tools.PrefsUtil;
import com.zenlafen.guards.ui.activity.AboutActivity;
import com.zenlafen.guards.ui.activity.AlbumHistoryActivity;
import com.zenlafen.guards.ui.activity.AppActivity;
import com.zenlafen.guards.ui.activity.EditDataActivity;
import com.zenlafen.guards.ui.activity.EmergencyContactActivity;
import com.zenlafen.guards.ui.activity.MyEmergencyActivity;
import com.zenlafen.guards.ui.activity.MySecurityAvtivity;
import com.zenlafen.guards.ui.activity.ProposalActivity;
import com.zenlafen.guards.ui.activity.SysNoticeActivity;

import java.util.Arrays;
import java.util.List;

import okhttp3.Call;

/**
 * Fills the home drawer with SettingAdapter (row 0 is the profile header) and opens each row's
 * screen.
 */
public class SettingMenuController implements AdapterView.OnItemClickListener {
    private AppActivity activity;
    private SettingAdapter adapter;

    public void init(AppActivity activity, ListView listView) {
        this.activity = activity;
        // The order of these labels must match the positions in onItemClick. The empty first entry
        // is the profile header row.
        adapter = new SettingAdapter(activity, Arrays.asList("", "系统消息", "紧急联系人", "账号与安全",
                "我的取证", "我的求救事件", "反馈", "关于", "退出"));
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    /**
     * The adapter reads the name and the stored counts as it draws; the counts are loaded again
     * under the keys that RequestCountCallback and ContactsCallback use.
     */
    public void refresh() {
        adapter.notifyDataSetChanged();
        // The two requests run independently; each one writes only its own key and redraws the
        // list when its reply arrives.
        loadCount("http://server.example/guards/api/loadbecontact", "requestnum");
        loadCount("http://server.example/guards/api/loadcontacts", "contactnum");
    }

    private void loadCount(String url, final String key) {
        HttpRequests.postRequest(url)
                .addParams("userName", GuardsAPP.getUserName(activity))
                .build().execute(new ApiCallbacks().resultCallback(new ResultListener() {
                    @Override
                    public void onResult(Result result) {
                        List<Contact> contacts = result.getContacts();
                        // A reply without contacts stores "0". Counts are stored as text.
                        PrefsUtil.putValue(activity, key, String.valueOf(contacts == null ? 0 : contacts.size()));
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onRequestError(Call call, Exception e) {
                    }
                }));
    }

    public void reset() {
        // Only the adapter's user is cleared; the stored counts stay.
        adapter.setUser(null);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (position) {
            case 0:
                // PrefsUtil keeps ints as text, so "mysex" reads back as "0" or "1".
                activity.startActivity(new Intent(activity, EditDataActivity.class)
                        .putExtra("sex", PrefsUtil.getString(activity, "mysex", "0")));
                break;
            case 1:
                activity.openActivity(SysNoticeActivity.class);
                break;
            case 2:
                activity.openActivity(EmergencyContactActivity.class);
                break;
            case 3:
                activity.openActivity(MySecurityAvtivity.class);
                break;
            case 4:
                activity.openActivity(AlbumHistoryActivity.class);
                break;
            case 5:
                activity.openActivity(MyEmergencyActivity.class);
                break;
            case 6:
                activity.openActivity(ProposalActivity.class);
                break;
            case 7:
                activity.openActivity(AboutActivity.class);
                break;
            case 8:  // 退出, the same steps as MySetting's
                // The activity closes first. The broadcast then closes the other open screens, as
                // signOut in AccountJobsTest checks.
                activity.finish();
                // GuardsAPP.userName is cleared directly here, while the nickname goes through
                // setNickName.
                GuardsAPP.userName = "";
                PrefsUtil.save(activity, "mypassword", "");
                PrefsUtil.save(activity, "myusername", "");
                PrefsUtil.save(activity, "mynickname", "");
                // The three switches are turned back on, ready for the next user.
                PrefsUtil.save(activity, "msg_notice", true);
                PrefsUtil.save(activity, "position_information", true);
                PrefsUtil.save(activity, "shield_notice", true);
                activity.sendBroadcast(new Intent("lock_close_app_bd"));
                GuardsAPP.setNickName("");
                break;
            default:
        }
    }
}
