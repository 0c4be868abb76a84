package com.zenlafen.guards.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenlafen.guards.R;
import com.zenlafen.guards.media.AvatarLoader;
import com.zenlafen.guards.model.Digest;
import com.zenlafen.guards.tools.DateFormatter;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

/**
 * Adapter over a list of Digest rows. Each inflated row keeps its views in an ItemDetailHolder
 * stored as the view tag, so recycled rows skip the findViewById lookups.
 */
public class DigestAdapter extends BaseAdapter {
    Context ctx;
    List<Digest> digests;

    public DigestAdapter(Context ctx, List<Digest> digests) {
        this.ctx = ctx;
        this.digests = digests;
    }

    @Override
    public int getCount() { return digests.size(); }

    @Override
    public Object getItem(int pos) { return digests.get(pos); }

    /**
     * The id is the position, so ids shift when the list changes.
     */
    @Override
    public long getItemId(int pos) { return pos; }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemDetailHolder holder;
        if (convertView == null) {
            holder = new ItemDetailHolder(this);
            convertView = View.inflate(ctx, R.layout.item_near_help, null);
            holder.avatar = (CircleImageView) convertView.findViewById(R.id.img_item_near_help_head);
            holder.titleText = (TextView) convertView.findViewById(R.id.tv_item_near_help_name);
            holder.bodyText = (TextView) convertView.findViewById(R.id.tv_item_near_help_address);
            holder.hintText = (TextView) convertView.findViewById(R.id.tv_item_near_help_state);
            holder.timeText = (TextView) convertView.findViewById(R.id.tv_item_near_help_time);
            // The go button is hidden only when the row is inflated. Recycled rows keep it hidden
            // because nothing shows it again.
            convertView.findViewById(R.id.tv_item_near_help_go).setVisibility(View.GONE);
            convertView.setTag(holder);
        } else {
            holder = (ItemDetailHolder) convertView.getTag();
        }
        Digest digest = digests.get(position);
        holder.titleText.setText(digest.getNickName());
        holder.bodyText.setText(digest.getAddress());
        // getTime() must be decimal text that fits a long. Null or any other text throws
        // NumberFormatException and breaks the whole list.
        holder.timeText.setText(DateFormatter.formatRelativeDate(Long.parseLong(digest.getTime())));
        // Only isEnd == 1 gets the ended label. Every other value shows the in-danger label.
        holder.hintText.setText(digest.getIsEnd() == 1 ? "已结束" : "危险中");
        AvatarLoader.getInstance().showAvatar(holder.avatar, digest.getUserName());
        return convertView;
    }
}
