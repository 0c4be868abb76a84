/*
 * Backs the settings list with the activity's menuItems, one row per entry showing its text. Rows
 * are recycled through a holder kept as the view tag, so each inflated row finds its icon and text
 * views once.
 */
package com.zenlafen.guards.ui.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenlafen.guards.R;

class MySettingAdapter extends BaseAdapter {

    MySettingAdapter(MySetting activity) {
        super();
        this.activity = activity;
    }

    final MySetting activity;

    @Override
    public int getCount() {
        return activity.menuItems.size();
    }

    @Override
    public Object getItem(int position) {
        return activity.menuItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MySettingHolder holder;
        // A fresh row is inflated and its icon and text views are cached in the holder.
        if (convertView == null) {
            holder = new MySettingHolder(this);
            convertView = View.inflate(activity,
                    R.layout.item_setting, null);
            holder.icon = convertView.findViewById(R.id.img_icon);
            holder.stateText = (TextView) convertView.findViewById(R.id.tv_item_setting);
            convertView.setTag(holder);
        } else {
            holder = (MySettingHolder) convertView.getTag();
        }
        holder.stateText.setText(activity.menuItems.get(position));
        // Only positions 0 and 5 set the icon visible. No branch hides it, so other rows keep the
        // visibility left by the layout or by a recycled row.
        switch (position) {
            case 0:
                holder.icon.setVisibility(View.VISIBLE);

                break;
            case 5:
                holder.icon.setVisibility(View.VISIBLE);
                break;
        }
        return convertView;
    }
}
