/*
 * Lists system notification contacts. A contact whose type is 0 shows its nickname, an avatar that
 * Glide loads from a URL built from the user name, and a line of "我是" followed by the nickname.
 * Every other contact shows an empty row. Views are recycled through a holder stored in each row's
 * tag.
 */
package com.zenlafen.guards.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zenlafen.guards.R;
import com.zenlafen.guards.model.Contact;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class SystemNotifyAdapter extends BaseAdapter {
    private Context ctx;
    private List<Contact> contacts;

    /**
     * The list reference is kept as passed, so later changes the caller makes appear after
     * notifyDataSetChanged.
     */
    public SystemNotifyAdapter(Context ctx, List<Contact> list) {
        this.ctx = ctx;
        this.contacts = list;
    }

    public int getCount() { return contacts.size(); }

    public Object getItem(int pos) { return contacts.get(pos); }

    public long getItemId(int pos) { return pos; }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SystemNotifyHolder holder;

        if (convertView == null) {
            holder = new SystemNotifyHolder();
            convertView = View.inflate(ctx, R.layout.item_system_notify, null);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_item_sys_name);
            holder.phoneView = (TextView) convertView.findViewById(R.id.tv_item_sys_phone);
            holder.headView = (CircleImageView) convertView.findViewById(R.id.img_notify_icon);
            convertView.setTag(holder);
        } else {
            holder = (SystemNotifyHolder) convertView.getTag();
        }

        // Other or null types get an empty row, so a recycled view keeps nothing of the previous
        // row's content.
        if (contacts.get(position).getType() != null && contacts.get(position).getType().intValue() == 0) {
            // The avatar file name is the user name followed by ".jpg".
            String userName = contacts.get(position).getUserName();
            holder.nameView.setText(contacts.get(position).getNickName());
            Glide.with(ctx).load("http://files.example/guards/avatar/" + userName + ".jpg").into(holder.headView);
            holder.phoneView.setText("我是" + contacts.get(position).getNickName());
        } else {
            holder.nameView.setText("");
            // Glide.clear cancels any pending load into this view and clears its image, so neither
            // an earlier row's avatar nor a late request shows up here.
            Glide.clear(holder.headView);
            holder.phoneView.setText("");
        }

        return convertView;
    }
}
