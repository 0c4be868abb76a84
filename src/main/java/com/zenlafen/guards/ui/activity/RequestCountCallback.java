/*
 * Handles the loadbecontact reply for MainActivity. A non-empty contact list shows mapLayout and
 * stores its size as text under "requestnum", so two contacts give "2". An empty list hides the
 * layout and stores "0". A null result changes neither, leaving the state from the previous reply.
 */
package com.zenlafen.guards.ui.activity;

import android.view.View;

import com.zenlafen.guards.model.Contact;
import com.zenlafen.guards.model.Result;
import com.zenlafen.guards.net.ResultListener;
import com.zenlafen.guards.tools.PrefsUtil;

import java.util.List;

import okhttp3.Call;

class RequestCountCallback implements ResultListener {
    final MainActivity activity;

    RequestCountCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override public void onResult(Result result) {
        if (result != null) {
            List<Contact> contacts = result.getContacts();
            if (contacts.size() != 0) {
                activity.mapLayout.setVisibility(View.VISIBLE);
                PrefsUtil.putValue(activity, "requestnum", String.valueOf(contacts.size()));
            } else {
                activity.mapLayout.setVisibility(View.GONE);
                PrefsUtil.putValue(activity, "requestnum", "0");
            }
        }
    }

    @Override public void onRequestError(Call call, Exception e) {

    }
}
