/*
 * Fills MsgActivity's list from the bound-contacts answer. The server's contacts replace the
 * activity's list, and an adapter is created only when that list has entries.
 */
package com.zenlafen.guards.ui.activity;

import com.zenlafen.guards.adapter.SystemNotifyAdapter;
import com.zenlafen.guards.model.Result;
import com.zenlafen.guards.net.ResultListener;

import okhttp3.Call;

class MsgActivity$3 implements ResultListener {
    final MsgActivity activity;

    MsgActivity$3(MsgActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(Result result) {
        // The field is overwritten even when the answer is null or empty. In that case no adapter
        // is set, and the list view keeps what it showed before.
        activity.contacts = result.getContacts();
        if (activity.contacts != null && activity.contacts.size() != 0) {
            activity.adapter = new SystemNotifyAdapter(activity, activity.contacts);
            activity.listView.setAdapter(activity.adapter);
        }
    }

    @Override
    public void onRequestError(Call call, Exception e) {

    }
}
