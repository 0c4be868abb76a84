/*
 * Lets the user pick emergency contacts from a server-loaded grid and start a follow session with
 * them. initViews wires the listeners and requests the contact list, which is filtered before it
 * is given to the grid adapter. Each tap on a grid cell toggles its selection and mirrors it into
 * selectedContacts. The protect button accepts only one to three selections, shows a progress
 * dialog and calls startFollow. startFollow posts the comma-joined contacts and the current
 * location, then on success saves a pending follow record locally and adds a FollowMeFragment for
 * the returned follow id.
 */
package com.zenlafen.guards.ui.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenlafen.guards.R;
import com.zenlafen.guards.adapter.HenchmanAdapter;
import com.zenlafen.guards.app.GuardsAPP;
import com.zenlafen.guards.db.DbInitializer;
import com.zenlafen.guards.net.ApiCallbacks;
import com.zenlafen.guards.net.HttpRequests;
import com.zenlafen.guards.net.ResultListener;
import com.zenlafen.guards.tools.DebugLog;
import com.zenlafen.guards.tools.ToastUtil;
import com.zenlafen.guards.model.Contact;
import com.zenlafen.guards.model.Result;
import com.zenlafen.guards.ui.activity.AddEmergencyContactActivity;
import com.zenlafen.guards.ui.activity.AppActivity;
import com.zenlafen.guards.ui.activity.SafeAccomPanyActivity;
import com.zenlafen.guards.ui.comm.BaseFragment;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class InviteFriendFragment extends BaseFragment {

    /**
     * Tag passed to DebugLog for this fragment's log pairs.
     */
    String logTag = "InviteFriendFragment";

    private Button protectButton;
    private RelativeLayout titleMenuLayout;
    private TextView titleView;

    /**
     * Replaced wholesale by the server result; grid click positions index straight into this list,
     * so it must stay in the same order as the list handed to the adapter.
     */
    List<com.zenlafen.guards.model.Contact> contacts = new ArrayList<>();
    GridView gridView;
    HenchmanAdapter contactAdapter;
    /**
     * Contact strings of the selected cells, in the order they were chosen; startFollow joins them
     * and the success path empties it.
     */
    ArrayList<String> selectedContacts = new ArrayList<>();
    /**
     * Created on each valid protect tap and dismissed in both startFollow callbacks.
     */
    ProgressDialog progressDialog;
    private RelativeLayout backLayout;

    public static InviteFriendFragment newInstance() {
        return new InviteFriendFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_invite;
    }

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        protectButton = (Button) view.findViewById(R.id.btn_ac_protect);
        gridView = (GridView) view.findViewById(R.id.gv_ac_protect);
        backLayout = (RelativeLayout) view.findViewById(R.id.rel_ac_view_back);
        titleView = (TextView) view.findViewById(R.id.txt_ac_view_title);
        titleMenuLayout = (RelativeLayout) view.findViewById(R.id.rel_ac_view_title_menu);
        titleMenuLayout.setVisibility(View.VISIBLE);

        titleMenuLayout.setOnClickListener(clickListener);
        ImageView menuIcon = (ImageView) view.findViewById(R.id.ima_view_title_menu);
        menuIcon.setVisibility(View.VISIBLE);
        menuIcon.setBackgroundResource(R.drawable.ic_safe_appany_nor);
        titleView.setText(R.string.go_out);

        bindListeners();
        loadContacts();
    }

    @Override
    public void onResume() {
        super.onResume();
        ((AppActivity)getActivity()).setGoOutEnabled(false);
        ((AppActivity)getActivity()).setMsgEnabled(true);
        // When the host activity is flagged as locked, notifyHost runs once and the flag is
        // cleared, so later resumes don't repeat it.
        if (((AppActivity)getActivity()).isLocked()) {
            notifyHost();
            ((AppActivity)getActivity()).setLocked(false);
        }
    }

    private void bindListeners() {
        backLayout.setOnClickListener(clickListener);
        titleMenuLayout.setOnClickListener(clickListener);
        protectButton.setOnClickListener(clickListener);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The last grid cell opens the add-contact screen.
                if (position < parent.getCount() - 1) {
                    // The adapter's state is toggled first and then read back, so the add or
                    // remove below always matches what the cell shows.
                    contactAdapter.toggleSelected(position);
                    if (contactAdapter.isSelected(position)) {
                        selectedContacts.add(contacts.get(position).getContact());
                    } else {
                        // Removal is by value, so it drops the first equal string in the list.
                        selectedContacts.remove(contacts.get(position).getContact());
                    }
                    DebugLog.logPair(logTag, "contactList = " + selectedContacts);
                } else {
                    startActivity(new Intent(getActivity(), AddEmergencyContactActivity.class));
                }
            }
        });
        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                                           int position, long id) {
                // Returning false reports the long press as not consumed.
                return false;
            }
        });
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_ac_protect:
                    // Valid counts are 1 to 3; for example 0 shows the first toast and 4 shows the
                    // second, and neither sends a request.
                    if (selectedContacts.size() > 0 && selectedContacts.size() <= 3) {
                        // The dialog stays up until a startFollow callback dismisses it.
                        progressDialog = ProgressDialog.show(getActivity(), "", "loading...");
                        startFollow();
                    } else if (selectedContacts.size() == 0) {
                        Toast.makeText(getActivity(), "至少选择一个联系人", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getActivity(), "最多选择三个联系人", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case R.id.rel_ac_view_title_menu:
                    Intent intent = new Intent(getActivity(), SafeAccomPanyActivity.class);
                    startActivity(intent);
                    break;
                case R.id.rel_ac_view_back:
                    notifyHost();
                    break;
                default:
                    break;
            }
        }
    };

    private void loadContacts() {
        // Posts the current user name; a usable result replaces the contact list and rebuilds the
        // adapter.
        HttpRequests.postRequest("http://server.example/api/loadcontacts")
                .addParams("userName", GuardsAPP.getUserName(getActivity()))
                .build()
                .execute(new ApiCallbacks().resultCallback(new ResultListener() {
                    @Override
                    public void onResult(Result result) {
                        // A null result or a null contact list leaves the current contacts and
                        // adapter as they are; request errors are ignored, so the grid also stays
                        // unchanged.
                        if (result != null && result.getContacts() != null) {
                            contacts = result.getContacts();
                            // Filtering must happen before the adapter is built, or grid positions
                            // would point at removed entries.
                            removeInvalidContacts();
                            contactAdapter = new HenchmanAdapter(getActivity(), contacts);
                            gridView.setAdapter(contactAdapter);
                        }
                    }

                    @Override
                    public void onRequestError(Call call, Exception e) {

                    }
                }));
    }

    final void removeInvalidContacts() {
        // Drops entries whose type is null or 0; i-- makes the loop re-check the index that the
        // next element shifted into. Example: types [1, 0, 0, 2] remove index 1, step back to 0,
        // move on to 1 (the second 0), remove it, and finish with [1, 2].
        for (int i = 0; i < contacts.size(); i++) {
            Integer type;
            if ((type = contacts.get(i).getType()) == null || type == 0) {
                contacts.remove(i);
                i--;
            }
        }
    }

    final void startFollow() {
        // Joins with commas and no trailing separator, e.g. ["a", "b", "c"] becomes "a,b,c" and a
        // single contact gives "a".
        String contact = "";
        for (int i = 0; i < selectedContacts.size(); i++) {
            if (i != 0) contact += ",";
            contact += selectedContacts.get(i);
        }
        DebugLog.logPair(logTag, "contact = " + contact);
        // The coordinates and address are read from GuardsAPP's static fields at call time,
        // together with the joined contacts.
        HttpRequests.postRequest("http://server.example/api/startfollow")
                .addParams("userName", GuardsAPP.getUserName(getActivity()))
                .addParams("contact", contact)
                .addParams("x", com.zenlafen.guards.app.GuardsAPP.coordX)
                .addParams("y", com.zenlafen.guards.app.GuardsAPP.coordY)
                .addParams("address", com.zenlafen.guards.app.GuardsAPP.address)
                .build()
                .execute(new ApiCallbacks().resultCallback(new ResultListener() {
                    @Override
                    public void onResult(Result result) {
                        // The dialog is dismissed before the result is checked, so it closes on
                        // success and on failure.
                        progressDialog.dismiss();
                        // A success flag of 1 means the server created the follow; anything else
                        // shows the server's error text.
                        if (result != null && result.getIsSuccess() == 1) {
                            // Stores the user name in two fields, the server follow id, the same
                            // current time as two timestamps, the address and coordinates just
                            // sent, and the pending state.
                            DbInitializer.saveFollow(getActivity(), GuardsAPP.getUserName(getActivity()),
                                    GuardsAPP.getUserName(getActivity()), GuardsAPP.getNickName(getActivity()),
                                    result.getFollowId(), "" + System.currentTimeMillis(),
                                    "" + System.currentTimeMillis(), com.zenlafen.guards.app.GuardsAPP.address,
                                    com.zenlafen.guards.app.GuardsAPP.coordX, com.zenlafen.guards.app.GuardsAPP.coordY,
                                    DbInitializer.STATE_PENDING);
                            // The selection list is emptied so the next protect tap starts from no
                            // contacts.
                            selectedContacts.clear();
                            // The new fragment receives the server's follow id.
                            addFragment(FollowMeFragment.newInstance(result.getFollowId()));
                        } else {
                            ToastUtil.showShortToast(getActivity(), result.getError());
                        }
                    }

                    @Override
                    public void onRequestError(Call call, Exception e) {
                        progressDialog.dismiss();
                        // Shows the exception text when there is one, otherwise a fixed failure
                        // message.
                        if (e != null) {
                            ToastUtil.showShortToast(getActivity(), e.toString());
                        } else {
                            ToastUtil.showShortToast(getActivity(), "创建失败");
                        }
                    }
                }));
    }

}
