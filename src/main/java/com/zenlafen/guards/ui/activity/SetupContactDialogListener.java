/*
 * Serves as the positive button of the dialog that ContactsCallback shows when no emergency
 * contacts exist. It starts AddEmergencyContactActivity from the MainActivity reached through that
 * callback.
 */
package com.zenlafen.guards.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;

class SetupContactDialogListener implements DialogInterface.OnClickListener {
    final ContactsCallback ownerListener;

    SetupContactDialogListener(ContactsCallback ownerListener) {
        this.ownerListener = ownerListener;
    }

    @Override public void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent(ownerListener.activity, AddEmergencyContactActivity.class);
        ownerListener.activity.startActivity(intent);
    }
}
