/*
 * Lists emergency contacts with an avatar, a phone number and a status line chosen by each
 * contact's getType() value. getView reuses the EmergencyContactHolder tagged on a recycled row
 * and loads the avatar. bindStatus then rewrites the name, phone and status views for that row.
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

public class EmergencyContactAdapter extends BaseAdapter {
    private Context context;
    private List<Contact> contacts;

    public EmergencyContactAdapter(Context context, List<Contact> contacts){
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
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        EmergencyContactHolder holder;
        if(view==null){
            holder=new EmergencyContactHolder(this);
            view=View.inflate(context, R.layout.item_emergency_contact_list, null);
            holder.headImage = (CircleImageView) view.findViewById(R.id.ima_item_energency_contact_list_head);
            holder.nameText = (TextView) view.findViewById(R.id.txt_item_energency_contact_list_name);
            holder.phoneText = (TextView) view.findViewById(R.id.txt_item_energency_contact_list_phone);
            holder.stateText = (TextView) view.findViewById(R.id.txt_item_contact_state);
            view.setTag(holder);
        }else{
            holder=(EmergencyContactHolder) view.getTag();
        }
        // The avatar address comes from the contact's getContact() value followed by ".jpg", so
        // the avatar loads whatever the status is.
        Glide.with(context).load("http://cloud.example/guards/avatar/"+contacts.get(i).getContact()+".jpg").into(holder.headImage);
        bindStatus(holder, contacts.get(i).getType(), i);
        return view;
    }
    /**
     * A status of null or 0 shows the blue not-yet-handled notice with an empty name. A status of
     * 1 shows the nickname and phone and hides the status line. A status of 2 shows the red
     * declined notice with an empty name. The null test comes first so a null Integer is never
     * unboxed. Any other value only makes the status line visible and leaves the recycled row's
     * previous texts in place.
     */
    private void bindStatus(EmergencyContactHolder holder, Integer status, int position){
        // This reset comes first because status 1 hides the view, and the row may be recycled for
        // a contact with another status.
        holder.stateText.setVisibility(View.VISIBLE);
        if(status==null||status==0){
            holder.stateText.setText("对方未处理");
            holder.nameText.setText("");
            holder.phoneText.setText(String.valueOf(contacts.get(position).getContact()));
            holder.stateText.setTextColor(context.getResources().getColor(android.R.color.holo_blue_light));
        }else if(status==1){
            holder.nameText.setText(contacts.get(position).getNick());
            holder.phoneText.setText(String.valueOf(contacts.get(position).getContact()));
            holder.stateText.setText("");
            holder.stateText.setVisibility(View.GONE);
        }else if(status==2){
            holder.stateText.setText("对方已拒绝");
            holder.nameText.setText("");
            holder.phoneText.setText(String.valueOf(contacts.get(position).getContact()));
            holder.stateText.setTextColor(context.getResources().getColor(android.R.color.holo_red_light));
        }
    }
    
}
