/*
 * Lets the user choose up to five people from their server-side contact list. Loaded contacts fill
 * a pull-to-refresh list. Tapping a list row copies that contact into the selection, rejecting
 * duplicates and anything past five. The selection is shown in a grid, and tapping a grid cell
 * removes that entry. selectedContacts and selectedKeys must change together so duplicate checks
 * stay correct.
 */
package com.zenlafen.guards.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.Toast;

import com.zenlafen.guards.R;
import com.zenlafen.guards.adapter.AddHenchmanAdapter;
import com.zenlafen.guards.adapter.HenchmanAdapter;
import com.zenlafen.guards.app.GuardsAPP;
import com.zenlafen.guards.model.Contact;
import com.zenlafen.guards.model.Result;
import com.zenlafen.guards.net.ApiCallbacks;
import com.zenlafen.guards.net.HttpRequests;
import com.zenlafen.guards.net.ResultListener;
import com.zenlafen.guards.ui.view.MyListView;
import com.zenlafen.guards.ui.view.ListRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;

public class AddHenchManActivity extends BaseActivity {

    MyListView contactListView;
    AddHenchmanAdapter addAdapter;
    private GridView gridView;
    HenchmanAdapter henchAdapter;
    private Button addButton;
    /**
     * Replaced wholesale by the server's list once it loads; empty until then.
     */
    List<Contact> contacts = new ArrayList<Contact>();
    /**
     * Backing list for the grid adapter; capped at five entries by the row click handler.
     */
    List<Contact> selectedContacts = new ArrayList<Contact>();
    /**
     * Used as a set of contact strings, keyed and valued by the same string, to detect a contact
     * already selected.
     */
    HashMap<String, String> selectedKeys = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_henchman);
        setTitleText(getString(R.string.addhen_add_people));
        initViews();
        loadContacts();
        setListeners();
    }

    private void initViews() {
        gridView = (GridView) findViewById(R.id.gv_ac_follow_me);
        henchAdapter = new HenchmanAdapter(this, selectedContacts);
        gridView.setAdapter(henchAdapter);
        contactListView = (MyListView) findViewById(R.id.lv_ac_follow_me);
        addButton = (Button) findViewById(R.id.btn_ac_add_henchman_follow_me);
    }

    /**
     * Loads contacts from server and then bind to list view.
     */
    private void loadContacts() {
        HttpRequests.postRequest("http://api.example/guards/api/loadcontacts").addParams("userName", GuardsAPP.getUserName(this)).build()
                .execute(new ApiCallbacks().resultCallback(new ResultListener() {
                    @Override
                    public void onResult(Result result) {
                        if (result != null) {
                            // A null or empty list leaves the list view without an adapter, so
                            // nothing is shown.
                            if (result.getContacts() != null && result.getContacts().size() != 0) {
                                contacts = result.getContacts();
                                addAdapter = new AddHenchmanAdapter(AddHenchManActivity.this, contacts);
                                contactListView.setAdapter(addAdapter);
                            }
                        }
                    }

                    @Override
                    public void onRequestError(Call call, Exception e) {

                    }
                }));
    }

    private void setListeners() {
        addButton.setOnClickListener(this);
        contactListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The limit is checked before duplicates, so with five selected even an
                // already-chosen contact gets the limit message.
                if (selectedContacts.size() < 5) {
                    // Only the contact field is copied into the new selection entry; other fields
                    // stay unset.
                    Contact c = new Contact();
                    // List positions are one ahead of contact indexes: position 1 maps to
                    // contacts[0].
                    c.setContact(contacts.get(position - 1).getContact());
                    if (selectedKeys.get(c.getContact()) == null) {
                        selectedKeys.put(c.getContact(), c.getContact());
                        selectedContacts.add(c);
                        // Creates a fresh adapter instead of notifying the existing one;
                        // henchAdapter is reassigned so the removal handler notifies the adapter
                        // in use.
                        gridView.setAdapter(henchAdapter = new HenchmanAdapter(AddHenchManActivity.this, selectedContacts));
                    } else {
                        Toast.makeText(AddHenchManActivity.this, R.string.addhen_already_add, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(AddHenchManActivity.this, R.string.addhen_up_to_five, Toast.LENGTH_SHORT).show();
                }
            }
        });
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap at index equal to the selection size lies past the last selected entry and
                // is ignored, which avoids an out-of-range removal.
                if (position == selectedContacts.size()) return;
                // The key is removed before the entry so the contact can be selected again later.
                selectedKeys.remove(selectedContacts.get(position).getContact());
                selectedContacts.remove(position);
                henchAdapter.notifyDataSetChanged();
            }
        });
        contactListView.setOnRefreshListener(new ListRefreshListener() {
            @Override
            public void onLoadMore() {

            }

            @Override
            public void onRefresh() {
                // Refresh only stops the indicator; it does not reload contacts.
                contactListView.stopRefresh();
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_ac_add_henchman_follow_me:
                break;
        }
    }
}
