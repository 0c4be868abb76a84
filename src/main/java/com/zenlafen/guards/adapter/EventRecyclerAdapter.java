/*
 * Supplies a RecyclerView with one image cell per Event. onCreateViewHolder delegates to
 * inflateHolder, which builds only EventImageHolder instances, so the cast in onBindViewHolder
 * holds. bindHolder then picks the image source and, if a listener is set, wires the cell's click
 * to report its position.
 */
package com.zenlafen.guards.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zenlafen.guards.R;
import com.zenlafen.guards.app.StoragePaths;
import com.zenlafen.guards.model.Event;
import com.zenlafen.guards.tools.DebugLog;

import java.util.List;

public class EventRecyclerAdapter extends RecyclerView.Adapter {
    OnItemClickListener listener;
    private Context context;
    private LayoutInflater inflater;
    private List<Event> events;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        bindHolder((EventImageHolder) viewHolder,i);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return inflateHolder(viewGroup, i);
    }

    public EventRecyclerAdapter(Context context, List<Event>events){
        this.context=context;
        inflater=LayoutInflater.from(context);
        this.events=events;
    }


    @Override
    public int getItemCount() {
        return events.size();
    }

    public EventImageHolder inflateHolder(ViewGroup viewGroup, int i) {
        // Passing the parent with attachToRoot false applies the item layout's parameters but
        // leaves attaching the view to the RecyclerView.
        View view = inflater.inflate(R.layout.item_emergency_info, viewGroup, false);
        EventImageHolder holder = new EventImageHolder(view);
        holder.image = (ImageView) view.findViewById(R.id.ima_item_energency_info_image);
        return holder;
    }

    public void bindHolder(EventImageHolder holder, final int i) {
        //绑定数据
        DebugLog.logMessage(EventRecyclerAdapter.class, events.get(i).getPicture()+ "   " +events.get(i).getPicture().replace("\\","/") + " i = " + i);
        // A null type is handled like type 1 and gets the bundled voice-example drawable. The null
        // test comes first so a null Integer is never unboxed.
        if(events.get(i).getEventType()==null||events.get(i).getEventType()==1){
            Glide.with(context).load(R.drawable.ic_bg_voice_example).placeholder(R.drawable.ic_pic_null).into(holder.image);
        }else{
            String url;
            // Paths containing StoragePaths.rootDir load as local paths. Other paths are treated
            // as server-relative: backslashes become slashes and the result is appended to the
            // upload address, so "img\1.jpg" is requested as img/1.jpg.
            if(events.get(i).getPicture().contains(StoragePaths.rootDir)){
                url=events.get(i).getPicture();
            }else {
                url="http://cloud.example/guards/upload/"+events.get(i).getPicture().replace("\\","/");
            }
            Glide.with(context).load(url).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.ic_pic_null).into(holder.image);
        }
        // The listener is read at bind time, so a listener set later only reaches cells bound
        // after it is set. A click reports the position captured at this bind.
        if (listener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onItemClick(holder.itemView, i);
                }
            });
        }
    }
    public void setOnItemClickListener(OnItemClickListener listener){
        this.listener=listener;
    }
}
