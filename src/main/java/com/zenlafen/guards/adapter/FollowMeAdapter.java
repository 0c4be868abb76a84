/*
 * Supplies a grid of round avatars, one per Location in the list, and turns any entry's string
 * coordinates into a map LatLng. The list is held by reference: setLocations swaps it and asks the
 * view to redraw, while getCount, getLatLng and getView read it directly, so a position always
 * indexes the current list. Each cell is inflated once and keeps its CircularImage in a holder tag
 * that later rebinds reuse, and the avatar is looked up by the entry's user name.
 */
package com.zenlafen.guards.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.baidu.mapapi.model.LatLng;
import com.zenlafen.guards.R;
import com.zenlafen.guards.model.Location;
import com.zenlafen.guards.media.AvatarLoader;
import com.zenlafen.guards.ui.view.CircularImage;

import java.util.ArrayList;
import java.util.List;

public class FollowMeAdapter extends BaseAdapter {
	private List<Location> locations;
	private Context context;
	/**
	 * Names checked against each row's user name in getView; the list starts empty here.
	 */
	private ArrayList<String> userNames;
	private static int maxCount = 3;
	private static String logTag = "GvFollowMeAdapter";
	public boolean selectable = false;
	public static String takePhotoFileName = "/takeypic.jpg";

	public FollowMeAdapter(Context context, List<Location> locations) {
		this.context = context;
		this.locations = locations;
		userNames = new ArrayList<String>();
	}

	@Override
	public int getCount() {
		return locations.size();
	}

	/**
	 * Parses the stored latitude and longitude strings with Double.parseDouble, so a null or
	 * non-numeric value throws instead of giving a point; i must be a valid index into the current
	 * list.
	 */
	public LatLng getLatLng(int i) {

		return new LatLng(Double.parseDouble(locations.get(i).getLatitude()), Double.parseDouble(locations.get(i).getLongitude()));
	}

	@Override
	public Object getItem(int position) {

		return null;
	}

	@Override
	public long getItemId(int position) {

		return 0;
	}

	public void setLocations(List<Location> locations) {
		this.locations = locations;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FollowMeHolder holder;
				// A null convertView means there is no cell to recycle, so the layout is inflated
				// and a holder attached; otherwise the holder from the earlier inflate is reused.
				if (convertView == null) {
			holder = new FollowMeHolder();
			convertView = View.inflate(context, R.layout.item_gv_follow, null);
			holder.avatar = (CircularImage) convertView.findViewById(R.id.img_album);
			convertView.setTag(holder);
		} else {
			holder = (FollowMeHolder) convertView.getTag();
		}
		String userName = locations.get(position).getUserName();
		AvatarLoader.getInstance().showAvatar(holder.avatar, userName);
		boolean isSelected = false;
		if (userNames.indexOf(userName) >= 0) {
			isSelected = true;
		}

		return convertView;
	}

}
