/*
 * Shows the user's emergency events below a profile header row. Position 0 is always the header
 * and position n shows events[n-1], so getCount adds one and every index into events subtracts
 * one. Tapping an event row opens EmergencyEventActivity and a long press offers deletion. A
 * deletion removes the record from MyEventTable first, then drops it from the list and refreshes
 * only if rows were deleted.
 */
package com.zenlafen.guards.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenlafen.guards.R;
import com.zenlafen.guards.app.GuardsAPP;
import com.zenlafen.guards.db.MyEventTable;
import com.zenlafen.guards.model.MyEventModel;
import com.zenlafen.guards.model.User;
import com.zenlafen.guards.tools.DateFormatter;
import com.zenlafen.guards.media.AvatarLoader;
import com.zenlafen.guards.ui.activity.EmergencyEventActivity;
import com.zenlafen.guards.ui.dialog.ItemSelectListener;
import com.zenlafen.guards.ui.dialog.ListDialog;
import com.zenlafen.guards.ui.view.CircularImage;

import java.util.ArrayList;
import java.util.List;

public class MyEmergencyAdapter extends BaseAdapter {

    Context context;

    List<MyEventModel> events;

    /**
     * Profile shown in the header; when it is null the header falls back to the nickname and user
     * name stored in GuardsAPP.
     */
    private User user;

    public MyEmergencyAdapter(Context context, List<MyEventModel> events) {
        this.context = context;
        this.events = events;
    }

    @Override
    public int getCount() {
        return events.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        // Offset for the header, as getView is: row n shows events[n-1], and the header row has none.
        return position == 0 ? null : events.get(position - 1);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {


        // The header is inflated again on each call and never given a tag, so if its view is later
        // recycled into an event row, the tag check below forces a new inflate instead of a bad
        // cast.
        if (position == 0) {
            MyEmergencyHeaderHolder headerHolder = new MyEmergencyHeaderHolder();
            convertView = View.inflate(context, R.layout.item_my_emergency_title, null);
            headerHolder.avatar = (CircularImage) convertView.findViewById(R.id.img_ac_myemergency_head);
            headerHolder.nameView = (TextView) convertView.findViewById(R.id.tv_ac_myemergency_name);
            headerHolder.phoneView = (TextView) convertView.findViewById(R.id.tv_ac_myemergency_phone);
            if (user != null) {
                headerHolder.nameView.setText(user.getNickName());
                headerHolder.phoneView.setText(user.getUserName());
                // In both branches the avatar is keyed by the user name stored in GuardsAPP.
                AvatarLoader.getInstance().showAvatar(headerHolder.avatar, GuardsAPP.getUserName(context));
            } else {
                headerHolder.nameView.setText(GuardsAPP.getNickName(context));
                headerHolder.phoneView.setText(GuardsAPP.getUserName(context));
                AvatarLoader.getInstance().showAvatar(headerHolder.avatar, GuardsAPP.getUserName(context));
            }
        } else {
            MyEmergencyHolder holder;
            if (convertView == null || convertView.getTag() == null) {
                holder = new MyEmergencyHolder();
                convertView = View.inflate(context, R.layout.item_my_emergency, null);
                holder.addressView = (TextView) convertView.findViewById(R.id.txt_item_my_emerg_address);
                holder.timeView = (TextView) convertView.findViewById(R.id.txt_item_my_emerg_time);
                holder.siteInfoLayout = (LinearLayout) convertView.findViewById(R.id.ll_item_my_emerg_siteinfo);
                holder.itemLayout = (LinearLayout) convertView.findViewById(R.id.ll_item_my_emergency);
                convertView.setTag(holder);

            } else {
                holder = (MyEmergencyHolder) convertView.getTag();
            }
            final MyEventModel event = events.get(position - 1);
            // Only the date part of the event time is shown, with the yyyy-MM-dd pattern.
            holder.timeView.setText(DateFormatter.formatTimestamp(event.getTime(), "yyyy-MM-dd"));
            holder.addressView.setText(event.getMyAddress());

            // Listeners are set again on each bind so that a recycled row acts on its current
            // event and position, not the ones it first showed.
            holder.itemLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // position is the adapter row with the header counted; showDeleteMenu
                    // subtracts one to get the list index.
                    showDeleteMenu(event.getMyEventId(), position);
                    return true;
                }
            });
            holder.siteInfoLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent = new Intent(context, EmergencyEventActivity.class);
                    intent.putExtra("eventid", event.getMyEventId());
                    // Sends the app's current coordX and coordY under the keys la and lo, along
                    // with the event id.
                    intent.putExtra("la", GuardsAPP.coordX);
                    intent.putExtra("lo", GuardsAPP.coordY);
                    context.startActivity(intent);
                }
            });
        }
        return convertView;
    }


    /**
     * Opens a one-item dialog. Choosing the delete item removes the event from MyEventTable and,
     * only if at least one row went, drops events[position - 1] and redraws; for example, adapter
     * row 3 removes events[2].
     */
    final void showDeleteMenu(final String eventId, final int position) {
        List<String> items = new ArrayList<>();
        items.add("删除");
        new ListDialog(context, items, new ItemSelectListener() {
            @Override
            public void onItemSelected(String selectContext) {
                switch (selectContext) {
                    case "删除":
                        if (MyEventTable.deleteEvent(context, eventId) > 0) {
                            events.remove(position-1);
                            notifyDataSetChanged();
                        }
                        break;
                }
            }
        }).show();
    }
}
