/*
 * Feeds a ListView with one row per Contact, each showing a remotely loaded round avatar and the
 * contact's nickname. getView inflates a row only when no recycled view is offered, caches its
 * child views in an AddHenchmanHolder stored as the view's tag, and then rebinds both views for
 * the requested position.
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
import com.zenlafen.guards.ui.view.CircularImage;

import java.util.List;

public class AddHenchmanAdapter extends BaseAdapter {
    private Context context;
    private List<Contact> contacts;

    public AddHenchmanAdapter(Context context, List<Contact> contacts){
        this.context=context;
        this.contacts=contacts;
    }
    @Override
    public int getCount() {
        return contacts.size();
    }

    @Override
    public Object getItem(int i) {
        return contacts.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is just the position, so an id follows the slot rather than the contact if the
        // list is reordered.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        AddHenchmanHolder holder;
        if(view==null){
            holder = new AddHenchmanHolder(this);
            view = View.inflate(context, R.layout.item_add_henchman_lv, null);
            holder.avatar = (CircularImage) view.findViewById(R.id.img_item_follow_me_list_head);
            holder.nameText = (TextView) view.findViewById(R.id.tv_item_follow_me_list_name);
            view.setTag(holder);
        }else{
            holder=(AddHenchmanHolder) view.getTag();
        }
        //绑定数据
        Glide.with(context).load("http://cloud.example/guards/avatar/"+contacts.get(i).getContact()+".jpg").into(holder.avatar);
        holder.nameText.setText(contacts.get(i).getNick());
        return view;
    }
}
