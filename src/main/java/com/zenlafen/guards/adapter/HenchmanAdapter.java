/*
 * Backs a grid of selectable contacts followed by one trailing "添加" cell. Selection is kept in a
 * boolean array indexed by contact position and sized once, from the list, in the constructor.
 * toggleSelected flips an entry and redraws, and isSelected reads it back. getView draws the
 * trailing cell with a fixed image and colour, and draws each contact cell with its avatar, its
 * nickname and either a selected or a plain background.
 */
package com.zenlafen.guards.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zenlafen.guards.R;
import com.zenlafen.guards.model.Contact;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class HenchmanAdapter extends BaseAdapter {
    private Context ctx;
    private List<Contact> contacts;
    private boolean[] selectedFlags;

    public HenchmanAdapter(Context ctx, List<Contact> contacts) {
        this.ctx = ctx;
        this.contacts = contacts;
        // Holds one flag per contact. The trailing add cell has no flag, so the flags cover only
        // positions 0 to size-1.
        selectedFlags = new boolean[this.contacts.size()];

        for (int i = 0; i < this.contacts.size(); i++)
            selectedFlags[i] = false;
    }

    /**
     * Example: three contacts give a count of 4, and position 3 is the add cell.
     */
    public int getCount() {
        return contacts.size() + 1;
    } // extra 1 for "Add" button

    public Object getItem(int pos) {
        return contacts.get(pos);
    }

    public long getItemId(int pos) {
        return pos;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        AvatarRowHolder holder;

        if (convertView == null) {
            holder = new AvatarRowHolder(this);
            convertView = View.inflate(ctx, R.layout.item_add_henchman_gv, null);
            holder.avatar = (CircleImageView) convertView.findViewById(R.id.img_item_add_henchman_head);
            holder.nameText = (TextView) convertView.findViewById(R.id.tv_item_add_henchman);
            holder.statusImage = (ImageView) convertView.findViewById(R.id.img_item_add_henchaman_click);
            holder.rootLayout = (RelativeLayout) convertView.findViewById(R.id.ll_item_add_henchman_head);
            // Saves the layout's own text colours, so a contact cell can undo the blue that the
            // add cell sets on a recycled view.
            holder.nameColors = holder.nameText.getTextColors();
            convertView.setTag(holder);
        } else {
            holder = (AvatarRowHolder) convertView.getTag();
        }

        // The last position is the add cell, and no contact or flag is read for it.
        if (position == getCount() - 1) {
            Glide.with(ctx).load(R.drawable.ic_pic_data_null).into(holder.avatar);
            holder.nameText.setText("添加");
            holder.nameText.setTextColor(ctx.getResources().getColor(R.color.blue_dark));
            holder.statusImage.setVisibility(View.GONE);
            holder.rootLayout.setBackgroundResource(R.color.add_henchman);
        } else {
            Glide.with(ctx).load("http://files.example/guards/avatar/" + contacts.get(position).getContact() + ".jpg").into(holder.avatar);
            holder.nameText.setText(contacts.get(position).getNick());
            holder.nameText.setTextColor(holder.nameColors);
            // Both branches set the status image and the background, so a recycled cell keeps
            // nothing from its previous state.
            if (selectedFlags[position]) {
                holder.statusImage.setVisibility(View.VISIBLE);
                holder.rootLayout.setBackgroundResource(R.drawable.ic_choose_man);
            } else {
                holder.statusImage.setVisibility(View.GONE);
                holder.rootLayout.setBackgroundResource(R.color.add_henchman);
            }
        }

        return convertView;
    }

    /**
     * position must be a contact index below contacts.size(). notifyDataSetChanged redraws the
     * grid, so the cell's selected background updates.
     */
    public void toggleSelected(int position) {
        selectedFlags[position] = !selectedFlags[position];
        notifyDataSetChanged();
    }

    public boolean isSelected(int position) {
        return selectedFlags[position];
    }
}
