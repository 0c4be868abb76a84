/*
 * Shows news items as cards with an image, a title and an optional flag; tapping a card opens
 * NewsActivity with that item's url. getView inflates a card when there is no reusable view or the
 * view lacks a tag, and keeps the card's views in a NewsHolder. Every visible attribute is set on
 * each bind, so a recycled card carries no state from an earlier item.
 */
package com.zenlafen.guards.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zenlafen.guards.R;
import com.zenlafen.guards.model.News;
import com.zenlafen.guards.ui.activity.NewsActivity;

import java.util.List;

public class NewsAdapter extends BaseAdapter {

    Context context;

    private List<News> news;


    public NewsAdapter(Context context, List<News> news) {
        this.context = context;
        this.news = news;
    }

    /**
     * Replaces the list without calling notifyDataSetChanged, so the shown cards change only once
     * the adapter is notified elsewhere.
     */
    public void setNews(List<News> news) {
        this.news = news;
    }


    @Override
    public int getCount() {
        return news.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View messageView = View.inflate(context, R.layout.item_fragment__main_msg_notice, null);
        NewsHolder holder;
        // A view without a tag is not reused, and a new card is inflated in its place.
        if (convertView == null || convertView.getTag() == null) {
            holder = new NewsHolder();
            convertView = View.inflate(context, R.layout.item_fragment__main_msg_notice, null);
            holder.head = (ImageView) convertView.findViewById(R.id.ima_fm_main_msg_head);
            holder.flag = (ImageView) convertView.findViewById(R.id.ima_fm_main_msg_flag);
            holder.mainLayout = (RelativeLayout) convertView.findViewById(R.id.rel_fm_main_msg_main_layout);
            holder.drop = (ImageView) convertView.findViewById(R.id.ima_fm_main_msg_drop);
            holder.content = (TextView) convertView.findViewById(R.id.txt_fm_main_msg_content);
            convertView.setTag(holder);
        } else {
            holder = (NewsHolder) convertView.getTag();
        }
        final News item = news.get(position);
        Glide.with(context).load(item.getImage()).into(holder.head);
        holder.content.setText(item.getTitle());

        // Type 0 shows the flag on a white card and any other type hides it on a blue card; both
        // branches set both views, so a reused card is fully reset.
        if (item.getType() == 0) {
            holder.flag.setVisibility(View.VISIBLE);
            holder.mainLayout.setBackgroundResource(R.drawable.shape_rect_white_r5);
        } else {
            holder.flag.setVisibility(View.GONE);
            holder.mainLayout.setBackgroundResource(R.drawable.shape_rect_blue_r5);
        }

        // Set again on each bind so a tap opens the url of the item now shown.
        holder.mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, NewsActivity.class);
                intent.putExtra("url", item.getUrl());
                context.startActivity(intent);
            }
        });
        return convertView;
    }
}
