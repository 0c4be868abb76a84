package com.zenlafen.guards.ui.activity;

import android.os.Bundle;
import android.widget.ListView;

import com.zenlafen.guards.R;
import com.zenlafen.guards.adapter.AlbumHistoryAdapter;
import com.zenlafen.guards.app.GuardsAPP;
import com.zenlafen.guards.db.VideoListTable;
import com.zenlafen.guards.model.AblumModel;
import com.zenlafen.guards.tools.DateFormatter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的取证: the past week's photos and videos, one row per day, newest day first.
 */
public class AlbumHistoryActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album_history);
        setTitleText("我的取证");
        // HashMap keeps no order, so dates separately records each day in first-seen order.
        List<String> dates = new ArrayList<>();
        Map<String, List<AblumModel>> albumsByDate = new HashMap<>();
        // Rows come newest first, so the days are listed in that order too.
        for (AblumModel album : VideoListTable.queryVideos(this, GuardsAPP.getUserName(this), 1)) {
            // The grouping key is the calendar day, so every item from one day lands in the same
            // row.
            String date = DateFormatter.formatTimestamp(album.getTime(), "yyyy-MM-dd");
            // The first item of a day creates its entry. Later items of that day join the existing
            // list.
            if (!albumsByDate.containsKey(date)) {
                dates.add(date);
                albumsByDate.put(date, new ArrayList<AblumModel>());
            }
            albumsByDate.get(date).add(album);
        }
        ((ListView) findViewById(R.id.list_ac_album_history)).setAdapter(new AlbumHistoryAdapter(this, dates, albumsByDate));
    }
}
