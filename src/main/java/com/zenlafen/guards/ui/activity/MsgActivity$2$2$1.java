/*
 * Mirrors MsgActivity$2$1$1 for the "no" answer. On a successful result it shows the msg_no_add
 * toast, removes the declined contact from MsgActivity's list and refreshes the adapter.
 */
package com.zenlafen.guards.ui.activity;

import android.widget.Toast;

import com.zenlafen.guards.R;
import com.zenlafen.guards.model.Result;
import com.zenlafen.guards.net.ResultListener;

import okhttp3.Call;

class MsgActivity$2$2$1 implements ResultListener {
        final MsgActivity$2$2 dialogListener;

        MsgActivity$2$2$1(MsgActivity$2$2 dialogListener) {
            this.dialogListener = dialogListener;
        }

        @Override
        public void onResult(Result result) {
            if (result != null && result.getIsSuccess() == 1) {
                MsgActivity activity = dialogListener.itemListener.activity;
                Toast.makeText(activity, R.string.msg_no_add, Toast.LENGTH_SHORT).show();
                // List.remove(Object) drops the first element equal to the stored Contact, so the
                // right row goes even if other rows moved. If the contact is already gone, nothing
                // changes.
                activity.contacts.remove(dialogListener.contact);
                activity.adapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onRequestError(Call call, Exception e) {

        }
    }
