/*
 * Turns a tap on a row of MsgActivity's contact list into a ConfirmDialog. Its yes and no buttons
 * send the two possible answers for that contact.
 */
package com.zenlafen.guards.ui.activity;

import android.view.View;
import android.widget.AdapterView;

import com.zenlafen.guards.R;
import com.zenlafen.guards.ui.dialog.ConfirmDialog;

class MsgActivity$2 implements AdapterView.OnItemClickListener {
        final MsgActivity activity;

        MsgActivity$2(MsgActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
            ConfirmDialog confirmDialog = new ConfirmDialog(activity);
            confirmDialog.setTitle(activity.getString(R.string.msg_add_friend));
            // Each button listener is built now and reads the contact at this position at once, so
            // both buttons act on the row that was tapped.
            confirmDialog.setPositiveButton(activity.getString(R.string.msg_yes), new MsgActivity$2$1(this, position));
            confirmDialog.setNegativeButton(activity.getString(R.string.msg_no), new MsgActivity$2$2(this, position));
            confirmDialog.show();
        }

    }
