/*
 * Shows the recent-chat list from a database cursor, one row per conversation, with avatar, name,
 * relative time, an unread badge, an important flag and a preview line. getView moves the shared
 * cursor to the row's position, builds or reuses a holder, and passes both to bindItem, which
 * reads each column by name. The preview is the draft with a "[草稿]" marker when a draft exists;
 * otherwise it is the text MessageFormatter builds from the message type, body and status.
 * bindItem also records, per position, whether the row has unread messages while do-not-disturb is
 * off.
 */
package com.zenlafen.guards.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.zenlafen.guards.R;
import com.zenlafen.guards.db.ChatSync;
import com.zenlafen.guards.db.MessageFormatter;
import com.zenlafen.guards.media.AvatarLoader;
import com.zenlafen.guards.tools.DateFormatter;
import com.zenlafen.guards.tools.DebugLog;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.Arrays;

public class RecentChatAdapter extends SimpleCursorAdapter {
    private Context context;
    /**
     * Starts at 100 entries and grows to the cursor's row count when a later row is bound.
     */
    private boolean[] unreadFlags = new boolean[100];

    public RecentChatAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int groupid) {
        // Columns come from ChatSync.getRecentChatColumns(). Flag value 2 is CursorAdapter's
        // FLAG_REGISTER_CONTENT_OBSERVER, so the adapter watches the cursor for content changes.
        super(context, layout, c, ChatSync.getRecentChatColumns(), to, 2);
        this.context = context;
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public int getViewTypeCount() {
        // With a single view type, every recycled view carries a ChatListHolder tag.
        return 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Cursor cursor = getCursor();
        // All rows share one cursor, so it must be positioned before bindItem reads any column.
        cursor.moveToPosition(position);
        String fromAccount = cursor.getString(cursor.getColumnIndex("fromaccount"));
        ChatListHolder holder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.listitem_message, null);
            holder = new ChatListHolder();
            holder.headView = (CircleImageView) convertView.findViewById(R.id.imagview_message_fragment_head);
            holder.groupHeadLayout = (LinearLayout) convertView.findViewById(R.id.ll_message_fragment_head_bg);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_message_name);
            holder.stateView = (TextView) convertView.findViewById(R.id.tv_message_state);
            holder.timeView = (TextView) convertView.findViewById(R.id.tv_message_fragment_time);
            holder.unreadView = (TextView) convertView.findViewById(R.id.tv_message_msgstate);
            holder.groupLogoView = (ImageView) convertView.findViewById(R.id.imagview_message_group_logo);
            holder.flagView = (TextView) convertView.findViewById(R.id.tv_message_flag);
            convertView.setTag(holder);
        } else {
            holder = (ChatListHolder) convertView.getTag();
        }
        bindItem(cursor, holder, position);
        return convertView;
    }

    private void bindItem(Cursor cursor, ChatListHolder holder, int position) {
        int unread = cursor.getInt(cursor.getColumnIndex("unreadcount"));
        int msgType = cursor.getInt(cursor.getColumnIndex("type"));
        int msgStatus = cursor.getInt(cursor.getColumnIndex("msgstatus"));
        int disturbFlag = cursor.getInt(cursor.getColumnIndex("disturb"));
        int importantFlag = cursor.getInt(cursor.getColumnIndex("flag"));

        String draft = cursor.getString(cursor.getColumnIndex("draft"));
        String fromName = cursor.getString(cursor.getColumnIndex("fromname"));
        String fromAccount = cursor.getString(cursor.getColumnIndex("fromaccount"));
        String message = cursor.getString(cursor.getColumnIndex("msg"));

        AvatarLoader.getInstance().showAvatar(holder.headView, fromAccount);

        holder.nameView.setText(fromName);
        String timeStr = cursor.getString(cursor.getColumnIndex("time"));
        // A null time clears the text a recycled view kept from its previous row.
        if (timeStr != null) {
            holder.timeView.setText(DateFormatter.formatRelativeDate(Long.parseLong(timeStr)));
        } else {
            holder.timeView.setText("");
        }

        // Example: with 100 flags and a 150-row cursor, binding position 100 grows the array to
        // 150, copies the old flags and fills the rest with false. Because the array grows to the
        // cursor's row count, any position the cursor covers stays in range.
        if (position >= unreadFlags.length) {
            unreadFlags = Arrays.copyOf(unreadFlags, cursor.getCount());
        }
        // Counts above 99 show "99+", so 120 shows "99+" and 5 shows "5". A disturb value of 0
        // gives the red badge and sets the flag; any other value gives the gray badge and clears
        // it.
        if (unread > 0) {
            holder.unreadView.setText(unread > 99 ? "99+" : "" + unread);
            holder.unreadView.setVisibility(View.VISIBLE);
            if (disturbFlag == 0) {
                holder.unreadView.setBackgroundResource(R.drawable.bg_message_item_head_red);
                unreadFlags[position] = true;
            } else {
                holder.unreadView.setBackgroundResource(R.drawable.bg_msg_unread_count_light_gray);
                unreadFlags[position] = false;
            }
        } else {
            holder.unreadView.setVisibility(View.GONE);
            unreadFlags[position] = false;
        }

        // Logs every column read for this row, on each bind.
        DebugLog.logKeyValue("RecentChatAdapter", fromName + " type=" + msgType + " status=" + msgStatus + " message=" + message + " draft=" + draft + " nameInGroup = flag = " + importantFlag);

        String displayText = null;
        // A non-empty draft takes priority over the last message, and an empty string counts as no
        // draft.
        if (draft != null && !draft.isEmpty()) {
            displayText = draft + " [草稿]";
        } else {
            displayText = MessageFormatter.formatMessage(msgType, message, "", msgStatus);
        }

        // A flag value of 1 shows the important marker. Both branches set the visibility, so a
        // recycled row is reset.
        if (importantFlag == 1) {
            holder.flagView.setVisibility(View.VISIBLE);
        } else {
            holder.flagView.setVisibility(View.GONE);
        }

        holder.stateView.setText(displayText);
    }
}
