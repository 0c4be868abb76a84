/*
 * Shows the signed-in user's emergency contacts from the server and lets the user add, delete or
 * rename them. loadContacts runs on create and again when the add screen returns RESULT_OK; it
 * replaces the list and adapter and stores the contact count as a string under the "contactnum"
 * preference. A long press records selectedPosition and opens a two-item menu. Delete posts the
 * removal and then updates the local list and the stored count. Rename opens EditNameActivity with
 * request code 2, and the returned name is sent by saveNick for the contact at selectedPosition.
 */
package com.zenlafen.guards.ui.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenlafen.guards.R;
import com.zenlafen.guards.adapter.EmergencyContactAdapter;
import com.zenlafen.guards.app.GuardsAPP;
import com.zenlafen.guards.model.Contact;
import com.zenlafen.guards.model.Result;
import com.zenlafen.guards.net.ApiCallbacks;
import com.zenlafen.guards.net.HttpRequests;
import com.zenlafen.guards.net.ResultListener;
import com.zenlafen.guards.tools.PrefsUtil;
import com.zenlafen.guards.tools.ToastUtil;
import com.zenlafen.guards.ui.dialog.ItemSelectListener;
import com.zenlafen.guards.ui.dialog.ListDialog;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * 紧急联系人
 *
 */
public class EmergencyContactActivity extends BaseActivity implements AdapterView.OnItemLongClickListener {
    ListView contactListView;//联系人listview视图
    EmergencyContactAdapter adapter;//联系人适配器
    private TextView addButton;//添加联系人button
    RelativeLayout emptyLayout;//列表的默认状态：还没有任何联系人
    /**
     * Replaced wholesale by each successful load; the delete and rename callbacks change entries
     * here in place and then refresh the adapter.
     */
    List<Contact> contacts = new ArrayList<>();//联系人
    /**
     * Tells the add screen's result apart from the rename screen's, which uses request code 2.
     */
    private final int addRequestCode = 111;//添加联系人的请求CODE
    /**
     * Stays -1 until the first long press; onActivityResult and the saveNick callback read it
     * after the rename screen returns.
     */
    int selectedPosition = -1;//被选的联系人位置
    /**
     * Shown only while a delete request is in flight; both delete callbacks dismiss it.
     */
    ProgressDialog progressDialog = null;//删除联系人的提示框

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_emergency_contack);
        setTitleText(getString(R.string.emergencycon_emergency_contact));
        // Views must be looked up before bindListeners attaches listeners to them; loadContacts is
        // asynchronous, so the list fills in later.
        initViews();
        bindListeners();
        loadContacts();//初始化联系人

    }

    /**
     * 获得组件
     */
    private void initViews() {
        contactListView = findViewById(R.id.lv_ac_emergency_contack_table);
        addButton = findViewById(R.id.btn_ac_emergency_add);
        emptyLayout = findViewById(R.id.rel_ac_emergency_contack_table);

    }

    /**
     * 从服务器加载紧急联系人
     */
    private void loadContacts() {
        HttpRequests.postRequest("http://server.example/guards/api/loadcontacts")
                .addParams("userName", GuardsAPP.getUserName(this))
                .build()
                .execute(new ApiCallbacks().resultCallback(new ResultListener() {
                    @Override
                    public void onResult(Result result) {
                        //结果为空或者 赝品空  就将显示的联系人隐藏
                        if (result == null || result.getContacts() == null || result.getContacts().size() == 0) {
                            emptyLayout.setVisibility(View.VISIBLE);
                            PrefsUtil.put(EmergencyContactActivity.this, "contactnum", "0");

                        } else {
                            contacts = result.getContacts();
                            //把联系人列表传入 适配器 设置联系人列表 绑定适配器 设置是否显示联系人列表
                            adapter = new EmergencyContactAdapter(EmergencyContactActivity.this, contacts);
                            contactListView.setAdapter(adapter);
                            emptyLayout.setVisibility(View.GONE);
                            // The stored count is the list size as text, so three contacts store
                            // "3"; deleteContact later decrements this value.
                            PrefsUtil.put(EmergencyContactActivity.this, "contactnum", String.valueOf(result.getContacts().size()));
                        }


                    }

                    // Request errors are ignored, so the screen keeps whatever it showed before.
                    @Override
                    public void onRequestError(Call call, Exception e) {

                    }
                }));
    }

    private void bindListeners() {
        contactListView.setOnItemLongClickListener(this);
        // Clicks go to onClick below, which first passes the view to the base class.
        addButton.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_ac_emergency_add:
                // 点击 添加联系人 启动添加联系人
                startActivityForResult(new Intent(this, AddEmergencyContactActivity.class), addRequestCode);
                break;

        }

    }

    //返回结果回调方法
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 添加联系人 返回  更新联系人
        if (requestCode == addRequestCode && resultCode == RESULT_OK) {
            // Reloads the whole list from the server instead of inserting the new contact locally.
            loadContacts();
        }
        if (requestCode == 2 && resultCode == RESULT_OK) {
            // The rename screen returns the new nickname in the "name" extra; it applies to the
            // contact chosen by the last long press.
            String name = data.getExtras().getString("name");
            saveNick(contacts.get(selectedPosition).getContact(), name);

        }
    }

    /**
     * Posts the new nickname for one contact. On success it updates only the local item at
     * selectedPosition and refreshes the adapter, without reloading from the server.
     */
    private void saveNick(String contact, final String nick) {
        HttpRequests.postRequest("http://server.example/guards/api/setnick")
                .addParams("userName", GuardsAPP.getUserName(this))
                .addParams("contact", contact)
                .addParams("nick", nick)
                .build()
                .execute(new ApiCallbacks().resultCallback(new ResultListener() {
                    @Override
                    public void onResult(Result result) {
                        if (result.getIsSuccess() == 1) {
                            contacts.get(selectedPosition).setNick(nick);
                            ToastUtil.showShortToast(EmergencyContactActivity.this, R.string.change_change_success);
                            adapter.notifyDataSetChanged();
                        } else {
                            ToastUtil.showShortToast(EmergencyContactActivity.this, R.string.change_change_fail);
                        }
                    }

                    @Override
                    public void onRequestError(Call call, Exception e) {
                        // A network failure shows the same message as a server-side failure.
                        ToastUtil.showShortToast(EmergencyContactActivity.this, R.string.change_change_fail);
                    }
                }));
    }

    //长按
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Kept for the rename flow, which finishes in onActivityResult; deletion uses the position
        // passed in directly.
        selectedPosition = position;
        showContactMenu(contacts.get(position).getContact(), position);
        // Returning false reports the long press as not consumed.
        return false;
    }

    //长按显示删除修改备注弹框
    private void showContactMenu(final String contact, final int position) {
        List<String> item = new ArrayList<>();
        // These labels are also the switch keys in onItemSelected, so a label must be changed in
        // both places.
        item.add("删除");
        item.add("修改备注");

        new ListDialog(EmergencyContactActivity.this, item, new ItemSelectListener() {

            @Override
            public void onItemSelected(String selectItem) {
                switch (selectItem) {
                    case "删除":
                        deleteContact(contact, position);
                        break;
                    case "修改备注":
                        Intent intent = new Intent(EmergencyContactActivity.this, EditNameActivity.class);

                        // The current nickname pre-fills the edit screen, and the position is sent
                        // along with it.
                        intent.putExtra("name", contacts.get(position).getNick());

                        intent.putExtra("position", position);

                        // Request code 2 routes the edited name to the saveNick branch of
                        // onActivityResult.
                        startActivityForResult(intent, 2);

                        Toast.makeText(EmergencyContactActivity.this, contacts.get(position).getNick(), Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        }).show();
    }

    /**
     * 删除联系人
     *
     * @param contact
     */
    final void deleteContact(final String contact, final int position) {
        // The progress dialog appears before the request starts and is dismissed in both the
        // result and error callbacks.
        progressDialog = ProgressDialog.show(EmergencyContactActivity.this, null, getString(R.string.emergencycon_deleting));
        HttpRequests.postRequest("http://server.example/guards/api/removebind")
                .addParams("userName", GuardsAPP.getUserName(this))
                .addParams("contact", contact)
                .build()
                .execute(new ApiCallbacks().resultCallback(new ResultListener() {
                    @Override
                    public void onResult(Result result) {
                        if (result.getIsSuccess() == 1) {
                            ToastUtil.showLongToast(EmergencyContactActivity.this, getString(R.string.emergencycon_delete_success));
                            // Decrements the stored count; for example, "3" becomes "2".
                            int num = Integer.parseInt(
                                    PrefsUtil.get(EmergencyContactActivity.this, "contactnum", null));
                            PrefsUtil.put(EmergencyContactActivity.this, "contactnum", String.valueOf((num - 1)));
                            // 删除联系人后 刷新列表
                            contacts.remove(position);
                            adapter.notifyDataSetChanged();
                            // When the last contact is removed, the empty layout comes back and
                            // the stored count is set to "0".
                            if (contacts.size() == 0 || contacts == null) {
                                emptyLayout.setVisibility(View.VISIBLE);
                                PrefsUtil.put(EmergencyContactActivity.this, "contactnum", "0");
                            }
                        } else {
                            ToastUtil.showLongToast(EmergencyContactActivity.this, getString(R.string.emergencycon_delete_error));
                        }
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                    }

                    @Override
                    public void onRequestError(Call call, Exception e) {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                    }
                }));
    }


}
