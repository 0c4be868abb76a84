/*
 * Lays out album entries as grid cells. Entries of type 4 or 5 show a Glide thumbnail, with a play
 * icon only for type 5, and every other type shows an audio row instead. Each getView reuses the
 * AlbumHolder tagged on a recycled view when there is one and re-attaches both click listeners.
 * Thumbnail taps open PicViewActivity for type 4 and VideoPlayActivity otherwise, and audio taps
 * go through the shared AudioPlayer instance together with the cell's animation image.
 */
package com.zenlafen.guards.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.zenlafen.guards.R;
import com.zenlafen.guards.media.AudioPlayer;
import com.zenlafen.guards.model.AblumModel;
import com.zenlafen.guards.tools.DensityUtil;
import com.zenlafen.guards.ui.activity.PicViewActivity;
import com.zenlafen.guards.ui.activity.VideoPlayActivity;

import java.util.List;

public class AlbumAdapter extends BaseAdapter {
    Context context;
    private int itemWidth;
    List<AblumModel> albums;

    public AlbumAdapter(Context context, List<AblumModel> albums){
        this.context=context;
        // This is one third of the screen width after subtracting dip2px(context,15) pixels. For
        // example, a 1080-pixel screen with dip2px returning 45 gives (1080 - 45) / 3 = 345.
        itemWidth = DensityUtil.getScreenWidth(context)-DensityUtil.dip2px(context,15.0F);
        itemWidth=itemWidth/3;
        this.albums=albums;
    }

    @Override
    public int getCount() {
        return albums.size();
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
    public View getView(final int position, View view, ViewGroup viewGroup) {
        final AlbumHolder holder;
        if(view==null){
            holder=new AlbumHolder(this);
            view=View.inflate(context,R.layout.grid_item_grid_four,null);
            holder.thumbImage=(ImageView)view.findViewById(R.id.ima_grid_item_test_grid_ablum);
            holder.videoLayout=(RelativeLayout) view.findViewById(R.id.rel_item_grid_image_o_video);
            holder.audioReadLayout=(RelativeLayout) view.findViewById(R.id.rel_view_audio_read);
            holder.audioLayout=(RelativeLayout) view.findViewById(R.id.rel_item_grid_audio);
            holder.playIcon=(ImageView)view.findViewById(R.id.ima_grid_item_test_grid_play);
            holder.animImage=(ImageView)view.findViewById(R.id.ima_view_audio_read_anim);
            view.setTag(holder);
        }else{
            holder=(AlbumHolder) view.getTag();
        }
        //根据不同的类型，设置不同格式的视图
        int type=albums.get(position).getType();
        // Each branch sets the visibility of both layouts because a recycled cell may still show
        // the other type's layout.
        if(type==5||type==4){
            Glide.with(context).load(albums.get(position).getPath()).placeholder(R.drawable.ic_pic_null).into(holder.thumbImage);
            holder.videoLayout.setVisibility(View.VISIBLE);
            holder.audioLayout.setVisibility(View.GONE);
            if(type==5) {
                holder.playIcon.setVisibility(View.VISIBLE);
            }else {
                holder.playIcon.setVisibility(View.GONE);
            }
        }else{
            holder.videoLayout.setVisibility(View.GONE);
            holder.audioLayout.setVisibility(View.VISIBLE);
        }

        // Listeners are replaced on every bind rather than at inflation, so a recycled cell never
        // keeps the listener of its previous position. The path is read from the list when the
        // click happens.
        holder.audioLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //播放音频
                AudioPlayer.getInstance().play(holder.animImage,albums.get(position).getPath());
            }
        });
        holder.thumbImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only type 4 opens the picture viewer, and any other type opens the video player
                // with a fade transition. Both casts need the context to be an Activity.
                if(albums.get(position).getType()==4){
                    Intent intent=new Intent(context, PicViewActivity.class);
                    intent.putExtra("path",albums.get(position).getPath());
                    ((Activity)context).startActivity(intent);
                } else{
                    Intent intent=new Intent(context, VideoPlayActivity.class);
                    intent.putExtra("path",albums.get(position).getPath());
                    ((Activity)context).startActivity(intent);
                    ((Activity)context).overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                }
            }
        });
        return view;
    }
}
