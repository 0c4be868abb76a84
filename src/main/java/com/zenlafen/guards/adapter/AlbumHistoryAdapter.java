/*
 * Lists one row per date, each showing the date, an address and a nested grid of that date's
 * albums. The caller supplies the ordered date keys and a map from each date to its albums.
 * getCount follows the date list, and getView looks up the map by the date at that position.
 */
package com.zenlafen.guards.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenlafen.guards.R;
import com.zenlafen.guards.model.AblumModel;
import com.zenlafen.guards.ui.view.NoScrollGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AlbumHistoryAdapter extends BaseAdapter {
    private Context ctx;
    private List<String> dates = new ArrayList<>();
    /**
     * Keyed by the strings in dates; getView expects an entry for each date it shows.
     */
    private Map<String, List<AblumModel>> albumsByDate = new HashMap<>();

    public AlbumHistoryAdapter(Context ctx, List<String> dates, Map<String, List<AblumModel>> albumsByDate) {
        this.ctx = ctx;
        this.dates = dates;
        this.albumsByDate = albumsByDate;
    }

    @Override
    public int getCount() { return dates.size(); }

    @Override
    public Object getItem(int pos) { return null; }

    @Override
    public long getItemId(int pos) { return 0; }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AlbumHistoryHolder holder;

        // The three child views are looked up and cached in a holder only when a row view is first
        // inflated; recycled views reuse the holder from their tag.
        if (convertView == null) {
            holder = new AlbumHistoryHolder();
            convertView = View.inflate(ctx, R.layout.item_ablum_histroy, null);
            holder.timeView = (TextView) convertView.findViewById(R.id.txt_item_ablum_histroy_time);
            holder.gridView = (NoScrollGridView) convertView.findViewById(R.id.grid_item_ablum_histroy_time);
            holder.addressView = (TextView) convertView.findViewById(R.id.txt_item_ablum_histroy_address);
            convertView.setTag(holder);
        } else {
            holder = (AlbumHistoryHolder) convertView.getTag();
        }

        String date = dates.get(position);
        holder.timeView.setText(dates.get(position));
        List<AblumModel> albums = albumsByDate.get(date);
        // The row's address is taken from the first album of that date.
        holder.addressView.setText(albums.get(0).getAddress());
        // A new grid adapter is set on every bind, so a recycled row never shows the previous
        // date's albums.
        holder.gridView.setAdapter(new AlbumAdapter(ctx, albums));

        return convertView;
    }
}
