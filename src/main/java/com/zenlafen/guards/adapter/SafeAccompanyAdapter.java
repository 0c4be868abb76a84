/*
 * Lists accompany records. Each row shows the sender's avatar, name, address, a relative start
 * time, a state label and a street panorama of the record's location. The label and its colour
 * depend on whether the state equals DbInitializer.STATE_DONE. getView fills the text from the
 * model, hands the avatar to AvatarLoader, and calls loadPanorama with the event id and
 * coordinates. loadPanorama builds a request for a 512 by 256 panorama at that longitude and
 * latitude, and Glide loads the image into the view.
 */
package com.zenlafen.guards.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zenlafen.guards.R;
import com.zenlafen.guards.app.StoragePaths;
import com.zenlafen.guards.db.DbInitializer;
import com.zenlafen.guards.media.AvatarLoader;
import com.zenlafen.guards.model.SafeAccompanyModel;
import com.zenlafen.guards.tools.DateFormatter;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.List;

public class SafeAccompanyAdapter extends BaseAdapter {
    private Context context;
    private List<SafeAccompanyModel> items;

    public SafeAccompanyAdapter(Context ctx, List<SafeAccompanyModel> data) {
        this.context = ctx;
        this.items = data;
    }

    @Override
    public int getCount() { return items.size(); }

    @Override
    public Object getItem(int pos) { return items.get(pos); }

    @Override
    public long getItemId(int pos) { return pos; }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SafeAccompanyHolder holder;

        if (convertView == null) {
            holder = new SafeAccompanyHolder();
            convertView = View.inflate(context, R.layout.item_safe_accompany, null);
            holder.headView = (CircleImageView) convertView.findViewById(R.id.img_item_safeaccompany_head);
            holder.addressIconView = (ImageView) convertView.findViewById(R.id.img__item_safeaccompany_address);
            holder.addressView = (TextView) convertView.findViewById(R.id.tv_item_safeaccompany_address);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_item_safeaccompany_name);
            holder.stateView = (TextView) convertView.findViewById(R.id.tv_item_safeaccompany_state);
            holder.timeView = (TextView) convertView.findViewById(R.id.txt_item_safea_address_time);
            convertView.setTag(holder);
        } else {
            holder = (SafeAccompanyHolder) convertView.getTag();
        }

        SafeAccompanyModel model = items.get(position);
        holder.addressView.setText(model.getAddress());
        holder.nameView.setText(model.getFromName());
        // The start time is a numeric string, parsed to a long before relative formatting; a
        // non-numeric value makes parseLong throw.
        holder.timeView.setText(DateFormatter.formatRelativeDate(Long.parseLong(model.getStartTime())));

        // Both branches set the text and the colour, so a recycled row never keeps the other
        // state's colour.
        if (model.getState() == DbInitializer.STATE_DONE) {
            holder.stateView.setText(R.string.safed);
            holder.stateView.setTextColor(context.getResources().getColor(R.color.chatlist_recordbar_stroke));
        } else {
            holder.stateView.setText(R.string.accompaning);
            holder.stateView.setTextColor(context.getResources().getColor(R.color.blue_dark));
        }

        AvatarLoader.getInstance().showAvatar(holder.headView, model.getFromAccout());
        // The coordinates become strings by concatenation with an empty string, and longitude is
        // passed before latitude.
        loadPanorama(holder.addressIconView, items.get(position).getEventId(), "" + model.getLontitude(), "" + model.getLatitude());

        return convertView;
    }

    public void loadPanorama(ImageView view, String fileName, String lon, String lat) {
        String panoPath = StoragePaths.picDir + fileName + ".jpg";
        File f = new File(panoPath);
        // The location parameter is longitude then latitude, joined by a comma, with a 90 degree
        // field of view.
        String url = "http://api.map.baidu.com/panorama/v2?ak=YOUR_BAIDU_AK&mcode=YOUR_MCODE&width=512&height=256&location=" + lon + "," + lat + "&fov=90";
        // Glide loads the remote image straight into the view, replacing whatever a recycled row
        // showed.
        Glide.with(context).load(url).into(view);
    }
}
