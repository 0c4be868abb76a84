/*
 * Supplies the security screen's list from the activity's items, one row per entry with a text
 * label and an icon. Views are recycled through a holder kept in the row's tag, so each inflated
 * row looks up its views only once and later bindings just set text and image.
 */
package com.zenlafen.guards.ui.activity;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenlafen.guards.R;

class MySecurityAdapter extends BaseAdapter {

    public MySecurityAdapter(MySecurityAvtivity activity, Context context) {
    super();
    this.activity=activity;
    }

    final MySecurityAvtivity activity;

    @Override
    public int getCount() {
        return activity.items.size();
    }

    @Override
    public Object getItem(int position) {
        return activity.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MySecurityHolder holder;
        if (convertView == null) {
            convertView = View.inflate(activity,
                    R.layout.item_mysecurity, null);
            // The holder is attached with setTag, so the else branch below can get it back from a
            // recycled row.
            holder = new MySecurityHolder(this);
            holder.label = (TextView) convertView.findViewById(R.id.tv_item_mysecurity);
            holder.icon = (ImageView) convertView.findViewById(R.id.img_item_mysecurity_icon);

            convertView.setTag(holder);
        } else {
            holder = (MySecurityHolder) convertView.getTag();
        }

        holder.label.setText(activity.items.get(position));
        // Picks the icon by position. Position 0 gets the name icon and 1 gets the password icon.
        // Positions from 2 on set no icon here, so they show whatever the inflated or recycled
        // view already held.
        switch (position) {
            case 0:// 修改签名/修改昵称
                holder.icon.setImageResource(R.drawable.icon_name_set);
                break;

            case 1:  //修改密码
                holder.icon.setImageResource(R.drawable.icon_pwd);
                break;

        }
        return convertView;
    }
}
