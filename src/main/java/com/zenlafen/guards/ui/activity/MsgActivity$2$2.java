/*
 * Negative-button handler of the contact confirmation dialog. It sends the same three parameters
 * as MsgActivity$2$1 but with type "2", so only that value tells the server the two answers apart.
 */
package com.zenlafen.guards.ui.activity;

import android.content.DialogInterface;

import com.zenlafen.guards.model.Contact;
import com.zenlafen.guards.net.ApiCallbacks;
import com.zenlafen.guards.net.HttpRequests;

class MsgActivity$2$2 implements DialogInterface.OnClickListener {
        final MsgActivity$2 itemListener;
        final Contact contact;

        MsgActivity$2$2(MsgActivity$2 itemListener, int position) {
            this.itemListener = itemListener;
            this.contact = itemListener.activity.contacts.get(position); // taken now: an earlier answer may shift the rows
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            HttpRequests.postRequest("http://server.example/guards/api/setbind")
                    .addParams("userName", contact.getUserName())
                    .addParams("contact", contact.getContact())
                    .addParams("type", "2")
                    .build().execute(new ApiCallbacks().resultCallback(new MsgActivity$2$2$1(this)));
        }
    }
