/*
 * Shows each Event as an audio row whose status image stays visible until a local copy of the
 * recording exists. getView re-attaches the click listener on every bind. A click asks the shared
 * AudioPlayer to load and play the event's getPicture() path and hides the status image
 * immediately.
 */
package com.zenlafen.guards.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zenlafen.guards.R;
import com.zenlafen.guards.app.StoragePaths;
import com.zenlafen.guards.media.AudioPlayer;
import com.zenlafen.guards.model.Event;

import java.io.File;
import java.util.List;

public class EventAdapter extends BaseAdapter {
    private Context context;
    List<Event> events;

    public EventAdapter(Context context, List<Event> events){
        this.context=context;
        this.events=events;
    }

    @Override
    public int getCount() {
        return events.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        final EventAudioHolder holder;
        if(view==null){
            holder=new EventAudioHolder(this);
            view=View.inflate(context,R.layout.view_audio_read,null);
            holder.animImage=(ImageView) view.findViewById(R.id.ima_view_audio_read_anim);
            holder.statusImage=(ImageView)view.findViewById(R.id.ima_view_audio_read_status);
            holder.audioRow=(RelativeLayout) view.findViewById(R.id.rel_view_audio_read);
            view.setTag(holder);
        }else{
            holder=(EventAudioHolder) view.getTag();
        }
        //绑定数据
        holder.audioRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //播放音频
                AudioPlayer.getInstance().loadAndPlay(events.get(i).getPicture(),holder.animImage);
                holder.statusImage.setVisibility(View.GONE);
            }
        });
        // The file name is the third segment of the path after backslashes become slashes, so the
        // path needs at least three segments. For example, "a\b\c.amr" becomes "a/b/c.amr", splits
        // into [a, b, c.amr], and the check looks for audioDir + "c.amr".
        if(new File(StoragePaths.audioDir+events.get(i).getPicture().replace("\\","/").split("/")[2]).exists()){
            holder.statusImage.setVisibility(View.GONE);
        }else{
            holder.statusImage.setVisibility(View.VISIBLE);
        }
        return view;
    }
}
