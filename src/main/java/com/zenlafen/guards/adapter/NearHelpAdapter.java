/*
 * Lists nearby help events. Each row shows the sender's avatar, nickname, address, a relative time
 * and a state label. The caller supplies the events together with a parallel boolean array at the
 * same positions; it marks which open events get "二次事件" instead of "危险中". Open events also show a
 * go button, which opens AroundMapActivity with the event's coordinates, event id and user name.
 * Ended events get a gray background and no button.
 */
package com.zenlafen.guards.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zenlafen.guards.R;
import com.zenlafen.guards.model.Digest;
import com.zenlafen.guards.tools.DateFormatter;
import com.zenlafen.guards.ui.activity.AroundMapActivity;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class NearHelpAdapter extends BaseAdapter {
    Context ctx;
    List<Digest> digests;
    /**
     * Must be at least as long as digests; it is read only for events that have not ended.
     */
    boolean[] duplicateFlags;

    public NearHelpAdapter(Context ctx, List<Digest> digests, boolean[] states) {
        this.ctx = ctx;
        this.digests = digests;
        this.duplicateFlags = states;
    }

    @Override
    public int getCount() { return digests.size(); }

    @Override
    public Object getItem(int pos) { return digests.get(pos); }

    @Override
    public long getItemId(int pos) { return pos; }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        NearHelpHolder holder;

        if (convertView == null) {
            holder = new NearHelpHolder();
            convertView = View.inflate(ctx, R.layout.item_near_help, null);
            holder.headView = (CircleImageView) convertView.findViewById(R.id.img_item_near_help_head);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_item_near_help_name);
            holder.addressView = (TextView) convertView.findViewById(R.id.tv_item_near_help_address);
            holder.stateView = (TextView) convertView.findViewById(R.id.tv_item_near_help_state);
            holder.timeView = (TextView) convertView.findViewById(R.id.tv_item_near_help_time);
            holder.goView = (TextView) convertView.findViewById(R.id.tv_item_near_help_go);
            convertView.setTag(holder);
        } else {
            holder = (NearHelpHolder) convertView.getTag();
        }

        holder.nameView.setText(digests.get(position).getNickName());
        holder.addressView.setText(digests.get(position).getAddress());
        // The event time is stored as a numeric string and parsed to a long before formatting; a
        // non-numeric value makes parseLong throw.
        holder.timeView.setText(DateFormatter.formatRelativeDate(Long.parseLong(digests.get(position).getTime())));

        // A new listener is set on every bind and replaces the one a recycled view held, so a
        // click always uses this row's position.
        holder.goView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The extras are keyed "la", "lo", "eventid" and "username", and whatever reads
                // this intent must use the same keys.
                Intent intent = new Intent(ctx, AroundMapActivity.class);
                intent.putExtra("la", digests.get(position).getLatitude());
                intent.putExtra("lo", digests.get(position).getLongitude());
                intent.putExtra("eventid", digests.get(position).getEventId());
                intent.putExtra("username", digests.get(position).getUserName());
                ctx.startActivity(intent);
                com.a.a.b_2.a(ctx, "nearhelp_go");
            }
        });

        Glide.with(ctx).load("http://files.example/guards/avatar/" + digests.get(position).getUserName() + ".jpg").into(holder.headView);

        // A getIsEnd value of 1 marks an ended event, and any other value counts as open. Both
        // branches set the background, the state text and the button visibility, so a recycled row
        // is fully reset.
        if (digests.get(position).getIsEnd() == 1) {
            convertView.setBackgroundColor(ctx.getResources().getColor(R.color.bg_gray));
            holder.stateView.setText("");
            holder.goView.setVisibility(View.GONE);
        } else {
            convertView.setBackgroundColor(ctx.getResources().getColor(R.color.white));
            if (duplicateFlags[position]) {
                holder.stateView.setText("二次事件");
            } else {
                holder.stateView.setText("危险中");
            }
            holder.goView.setVisibility(View.VISIBLE);
        }

        return convertView;
    }
}
