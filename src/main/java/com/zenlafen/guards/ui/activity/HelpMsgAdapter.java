/*
 * Fills the help screen's list from the activity's helpItems, one row per entry, each with a text
 * and a checkbox whose state is kept in preferences. Rows are recycled through a holder stored as
 * the view tag. Each binding clears the old checkbox listener, loads the saved value under the
 * row's key, and then installs a listener that writes changes under that same key.
 */
package com.zenlafen.guards.ui.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.TextView;

import com.zenlafen.guards.R;
import com.zenlafen.guards.tools.PrefsUtil;

class HelpMsgAdapter extends BaseAdapter {

    final HelpMsgActivity activity;

    HelpMsgAdapter(HelpMsgActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return activity.helpItems.size();
    }

    @Override
    public Object getItem(int position) {
        return activity.helpItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        HelpMsgHolder holder;
        // A new row is inflated and its views are found once; later bindings reuse them through
        // the tag.
        if (convertView == null) {
            holder = new HelpMsgHolder(this);
            convertView = View.inflate(activity, R.layout.item_help_msg, null);
            holder.divider = convertView.findViewById(R.id.view_4);
            holder.msgText = (TextView) convertView
                    .findViewById(R.id.tv_item_help_msg);
            holder.checkBox = (CheckBox) convertView
                    .findViewById(R.id.cb_item_help_msg_check);
            convertView.setTag(holder);
        } else {
            holder = (HelpMsgHolder) convertView.getTag();
        }
        holder.msgText.setText(activity.helpItems.get(position));
        // Only the top row shows the divider. The else branch hides it again when a recycled
        // former top row is bound lower down.
        if (position == 0) {
            holder.divider.setVisibility(View.VISIBLE);
        } else {
            holder.divider.setVisibility(View.GONE);
        }

        String key = keyForPosition(position);
        // A recycled row's old listener is removed before the saved state is applied, so it does
        // not write this row's value under another key.
        holder.checkBox.setOnCheckedChangeListener(null);
        applySavedState(holder, key);

        // The listener works out the key again from position, which is final, so the callback
        // keeps writing for the row it was bound to.
        holder.checkBox

                .setOnCheckedChangeListener(new OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        if (isChecked) {
                            PrefsUtil.putBoolean(
                                    activity,
                                    keyForPosition(position), true);
                        } else {
                            PrefsUtil.putBoolean(
                                    activity,
                                    keyForPosition(position), false);
                        }
                    }
                });

        return convertView;
    }

    /**
     * Maps positions 0, 1 and 2 to their preference keys. Any other position gets an empty string,
     * so every row past the third would share one key.
     */
    final String keyForPosition(int position) {
        if (position == 0) {
            return "msg_notice";
        } else if (position == 1) {
            return "position_information";
        } else if (position == 2) {
            return "shield_notice";
        }
        return "";
    }

    /**
     * Reads the stored flag with true as the default, so a row that has never been saved shows as
     * checked.
     */
    private void applySavedState(HelpMsgHolder holder, String key) {
        boolean defaultOpen = true;
        if (PrefsUtil.getBoolean(activity, key, defaultOpen)) {
            holder.checkBox.setChecked(true);
        } else {
            holder.checkBox.setChecked(false);
        }
    }
}
