/*
 * Lists group members, each with a remote avatar, a nickname and an invite state taken from its
 * Contact. getView inflates a row once, keeps its three views in a GroupMemberHolder tag and
 * rebinds them on reuse. The avatar URL is built from the contact value, and bindState turns the
 * contact's type into a label.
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

public class GroupMemberAdapter extends BaseAdapter {


    private List<Contact> contacts;
    private Context context;

    public GroupMemberAdapter(Context context, List<Contact> contacts) {
        this.contacts = contacts;
        this.context = context;
    }


    @Override
    public int getCount() {
        return contacts.size();
    }

    @Override
    public Object getItem(int position) {
        return contacts.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions serve as ids, so an item's id changes whenever the list shifts.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GroupMemberHolder holder;
        if (convertView == null) {
            holder = new GroupMemberHolder();
            convertView = View.inflate(context, R.layout.item_group_member, null);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_item_group_member_list_name);
            holder.stateView = (TextView) convertView.findViewById(R.id.tv_item_group_member_state);
            holder.avatarView = (CircleImageView) convertView.findViewById(R.id.img_item_group_member_list_head);
            convertView.setTag(holder);
        } else {
            holder = (GroupMemberHolder) convertView.getTag();
        }
        // The avatar URL is the fixed host path plus the contact value and a .jpg suffix, and
        // Glide loads it into the reused view.
        Glide.with(context).load("http://avatar-host.example/guards/avatar/" + contacts.get(position).getContact() + ".jpg").into(holder.avatarView);
        holder.nameView.setText(contacts.get(position).getNick());
        bindState(holder, contacts.get(position).getType());
        return convertView;
    }

    /**
     * 状态：null 或 0 显示未处理，1 不显示，2 显示已拒绝
     */
    private void bindState(GroupMemberHolder holder, Integer type) {
        // Made visible first so that a recycled row hidden by type 1 shows again; a type other
        // than null, 0, 1 or 2 keeps the text and color from the view's earlier use.
        holder.stateView.setVisibility(View.VISIBLE);
        // null is tested before the == 0 comparison, because that comparison unboxes the Integer
        // and would throw on null.
        if (type == null || type == 0) {
            holder.stateView.setText("对方未处理");
            holder.stateView.setTextColor(context.getResources().getColor(android.R.color.holo_blue_light));
        } else if (type == 1) {
            holder.stateView.setText("");
            holder.stateView.setVisibility(View.GONE);
        } else if (type == 2) {
            holder.stateView.setText("对方已拒绝");
            holder.stateView.setTextColor(context.getResources().getColor(android.R.color.holo_red_light));
        }
    }
}
