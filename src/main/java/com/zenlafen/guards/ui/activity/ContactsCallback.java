/*
 * Handles the loadcontacts reply for MainActivity. It saves the number of emergency contacts under
 * the "contactnum" preference. When the list is empty, it shows a confirm dialog whose positive
 * button, through SetupContactDialogListener, opens the screen for adding a contact.
 */
package com.zenlafen.guards.ui.activity;

import com.zenlafen.guards.model.Contact;
import com.zenlafen.guards.model.Result;
import com.zenlafen.guards.net.ResultListener;
import com.zenlafen.guards.tools.PrefsUtil;
import com.zenlafen.guards.ui.dialog.ConfirmDialog;

import java.util.List;

import okhttp3.Call;

class ContactsCallback implements ResultListener {

    /**
     * Package-visible so SetupContactDialogListener can reach the activity through this callback.
     */
    final MainActivity activity;

    ContactsCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override public void onResult(Result result) {
        List<Contact> contacts = result.getContacts();
        if (contacts.size() == 0) {
            PrefsUtil.putValue(activity, "contactnum", "0");
            ConfirmDialog conDialog = new ConfirmDialog(activity);
            conDialog.setMessage("未设置紧急联系人，是否设置？");
            conDialog.setPositiveButton("设置", new SetupContactDialogListener(this));
            conDialog.show();
        } else {
            // The count is stored as text, so three contacts give "3".
            PrefsUtil.putValue(activity, "contactnum", String.valueOf(contacts.size()));
        }
    }

    @Override public void onRequestError(Call call, Exception e) {

    }
}
