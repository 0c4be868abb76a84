/*
 * Lists the contacts the server returns for the current user and lets the user agree to or refuse
 * each one. loadContacts fills the shared contacts list and builds the adapter when the reply has
 * rows; otherwise it shows the empty view. A tap opens a confirm dialog whose two buttons post the
 * same bind request and differ only in type: "1" to agree and "2" to refuse. A successful reply
 * removes that contact from the list and refreshes the adapter, and the empty view appears once
 * the list is empty.
 */
package com.zenlafen.guards.ui.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.zenlafen.guards.R;
import com.zenlafen.guards.adapter.SystemNotifyAdapter;
import com.zenlafen.guards.app.GuardsAPP;
import com.zenlafen.guards.model.Contact;
import com.zenlafen.guards.model.Result;
import com.zenlafen.guards.net.ApiCallbacks;
import com.zenlafen.guards.net.HttpRequests;
import com.zenlafen.guards.net.ResultListener;
import com.zenlafen.guards.tools.DebugLog;
import com.zenlafen.guards.ui.dialog.ConfirmDialog;

import java.util.List;

import okhttp3.Call;

public class SysNoticeActivity extends BaseActivity {
    private static final String TAG = SysNoticeActivity.class.getSimpleName();
    ListView listView;
    /**
     * Set only by the loadContacts reply and null until then; the click handler and both dialog
     * replies read and shrink this same list.
     */
    List<Contact> contacts;
    /**
     * Created only when a load returns rows, so rows exist to be tapped only after it is set.
     */
    SystemNotifyAdapter adapter;
    RelativeLayout emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sys_notice);
        setTitle(R.string.sys_msg);
        findViews();
        setListeners();
        loadContacts();
    }

    private void findViews() {
        listView = (ListView) findViewById(R.id.lv_ac_system_notify);
        emptyView = (RelativeLayout) findViewById(R.id.rel_ac_sys_notice_null);
    }

    private void setListeners() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> listView, View convertView, final int position, long id) {
                // The contact is taken now, since an earlier answer's reply may remove a row and
                // shift the positions.
                final Contact contact = contacts.get(position);
                ConfirmDialog dialog = new ConfirmDialog(SysNoticeActivity.this);
                dialog.setTitle(getString(R.string.add_contacts));
                dialog.setPositiveButton(R.string.is_agree, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Agree sends type "1" with the tapped contact's user name and contact
                        // fields; the refuse button sends the same fields with type "2".
                        HttpRequests.postRequest("http://api.example/guards/api/setbind")
                                .addParams("userName", contact.getUserName())
                                .addParams("contact", contact.getContact())
                                .addParams("type", "1")
                                .build()
                                .execute(new ApiCallbacks().resultCallback(new ResultListener() {
                                    @Override
                                    public void onResult(Result result) {
                                        // Only a non-null reply whose isSuccess equals 1 changes
                                        // the list; any other reply leaves the row in place with
                                        // no message, so the user can tap it again.
                                        if (result!=null && result.getIsSuccess()==1){
                                            Toast.makeText(SysNoticeActivity.this, R.string.add_success, Toast.LENGTH_SHORT).show();
                                            contacts.remove(contact);
                                            adapter.notifyDataSetChanged();
                                            // Checked after the removal, so the empty view appears
                                            // when the last row goes, for example when a list of 1
                                            // drops to 0.
                                            if (contacts.size()==0){
                                                emptyView.setVisibility(View.VISIBLE);
                                            }
                                        }
                                    }

                                    @Override
                                    public void onRequestError(Call call, Exception e) {
                                        // A failed request is only logged, and the contact stays
                                        // in the list.
                                        DebugLog.logMessage(SysNoticeActivity.class,""+e.toString());
                                    }
                                }));
                    }
                });
                dialog.setNegativeButton(R.string.refuse, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        HttpRequests.postRequest("http://api.example/guards/api/setbind")
                                .addParams("userName", contact.getUserName())
                                .addParams("contact", contact.getContact())
                                .addParams("type", "2")
                                .build()
                                .execute(new ApiCallbacks().resultCallback(new ResultListener() {
                                    @Override
                                    public void onResult(Result result) {
                                        // Same success rule as the agree reply; only the toast
                                        // text differs, and the row is removed the same way.
                                        if (result!=null && result.getIsSuccess()==1){
                                            Toast.makeText(SysNoticeActivity.this, R.string.refise_contacts, Toast.LENGTH_SHORT).show();
                                            contacts.remove(contact);
                                            adapter.notifyDataSetChanged();
                                            if (contacts.size()==0){
                                                emptyView.setVisibility(View.VISIBLE);
                                            }
                                        }
                                    }

                                    @Override
                                    public void onRequestError(Call call, Exception e) {
                                        DebugLog.logMessage(SysNoticeActivity.class,""+e.toString());
                                    }
                                }));
                    }
                });
                dialog.show();

            }
        });
    }

    private void loadContacts() {
        HttpRequests.postRequest("http://api.example/guards/api/loadbecontact")
                .addParams("userName", GuardsAPP.getUserName(SysNoticeActivity.this)).build()
                .execute(new ApiCallbacks().resultCallback(new ResultListener() {
                    @Override
                    public void onResult(Result result) {
                        //判断没有数据塞个图片
                        contacts = result.getContacts();
                        // Null and empty replies are handled alike: both show the empty view and
                        // leave adapter unset, so there are no rows to tap.
                        if (contacts==null||contacts.size()==0){
                            emptyView.setVisibility(View.VISIBLE);
                        }else{
                            emptyView.setVisibility(View.GONE);
                            adapter = new SystemNotifyAdapter(SysNoticeActivity.this, contacts);
                            listView.setAdapter(adapter);
                        }
                    }

                    // On a failed load nothing changes, so the empty view keeps the visibility the
                    // layout gave it and the list stays without an adapter.
                    @Override
                    public void onRequestError(Call call, Exception e) {

                    }
                }));
    }
}
