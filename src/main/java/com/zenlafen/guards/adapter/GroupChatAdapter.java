/*
 * Binds cursor rows of a group chat to text, voice and image message views, and picks the layout
 * from each row's message type. getView maps the list position to a reversed cursor row and stores
 * that row's time and status and the neighbouring row's time in fields. It then hands the row to
 * one of three bind methods. Each of these calls bindMessageHeader, which reads those fields to
 * decide on the date line and the send-status icon, so the header must be bound only from inside
 * getView after the fields are set. Voice rows also start playback and mark themselves read on
 * click.
 */
package com.zenlafen.guards.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zenlafen.guards.R;
import com.zenlafen.guards.app.StoragePaths;
import com.zenlafen.guards.db.GroupChatProvider;
import com.zenlafen.guards.db.GroupChatTable;
import com.zenlafen.guards.tools.DateFormatter;
import com.zenlafen.guards.tools.DebugLog;
import com.zenlafen.guards.tools.DensityUtil;
import com.zenlafen.guards.media.AudioPlayer;
import com.zenlafen.guards.media.AvatarLoader;
import com.zenlafen.guards.ui.view.ChatImageHolder;
import com.zenlafen.guards.ui.view.ChatTextHolder;
import com.zenlafen.guards.ui.view.ChatViewUtil;
import com.zenlafen.guards.ui.view.ChatVoiceHolder;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;

public class GroupChatAdapter extends BaseChatAdapter {

    Context context;

    private Cursor cursor;
    /**
     * Time of the row being bound and of the neighbouring row from getNextTime; getView sets both
     * on each call and bindMessageHeader reads them.
     */
    private long msgTime, prevTime;
    /**
     * Send status of the row being bound, used by bindMessageHeader to choose the status icon.
     */
    private int msgStatus;

    private ChatViewUtil viewFactory;

    /**
     * Passes the cursor to the superclass with GroupChatTable's column names, a zero layout and
     * flags 2; only the context is kept here.
     */
    public GroupChatAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags) {
        super(context, 0, c, GroupChatTable.getColumnNames(), null, 2);
        this.context = context;
        viewFactory = new ChatViewUtil();
    }

    @Override
    public int getViewTypeCount() {
        // Must stay at least one above the largest type ChatViewUtil.getMessageType can
        // return, or ListView recycling fails.
        return 9;
    }

    /**
     * Moves the shared cursor to position before reading the type, so a caller that reads columns
     * afterwards sees that row.
     */
    @Override
    public int getItemViewType(int position) {
        Cursor cursor = getCursor();
        cursor.moveToPosition(position);
        return ChatViewUtil.getMessageType(cursor);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        cursor = getCursor();
        int reverseP = getReversePosition(position);
        // getNextTime is given the cursor before the move below, and the moveToPosition call puts
        // the cursor back on row reverseP wherever it was left.
        prevTime = getNextTime(cursor, reverseP);
        cursor.moveToPosition(reverseP);
        msgTime = cursor.getLong(cursor.getColumnIndex("time"));
        msgStatus = cursor.getInt(cursor.getColumnIndex("msg_status"));
        String msgFromAccount = cursor.getString(cursor.getColumnIndex("msg_from_account"));
        String msgFromName = cursor.getString(cursor.getColumnIndex("msg_from_name"));
        int msgFrom = cursor.getInt(cursor.getColumnIndex("msg_from"));
        // Called with the reversed index, which also leaves the cursor at reverseP, so the bind
        // methods below read the same row.
        int type = getItemViewType(reverseP);

        DebugLog.logKeyInt("GroupChatAdapter", type);

        // ChatViewUtil returns a view for this type, either reused or newly built, and the holder
        // is then read from its tag.
        convertView = viewFactory.getItemView(convertView, context, type);
        // each view type keeps its holder under its own tag key
        switch (type) {
            // Each pair of types shares one holder class and bind method; a type outside 0 to 5
            // matches no case, so its view is returned as ChatViewUtil built it.
            case 0:
            case 1: {
                ChatTextHolder holder = (ChatTextHolder) convertView.getTag(R.id.tag_viewholder_text + type);
                bindTextHolder(holder, cursor, msgFromName, msgFromAccount, msgFrom, reverseP);
                break;
            }
            case 2:
            case 3: {
                ChatVoiceHolder holder = (ChatVoiceHolder) convertView.getTag(R.id.tag_viewholder_text + type);
                bindVoiceHolder(holder, cursor, msgFromName, msgFromAccount, msgFrom, reverseP);
                break;
            }
            case 4:
            case 5: {
                ChatImageHolder holder = (ChatImageHolder) convertView.getTag(R.id.tag_viewholder_text + type);
                bindImageHolder(holder, cursor, msgFromName, msgFromAccount, msgFrom, reverseP);
                break;
            }
        }
        return convertView;
    }


    /**
     * Does nothing when the cursor, the holder or its text view is missing; otherwise sets the
     * message text and the header. The type argument carries the msg_from value.
     */
    private void bindTextHolder(ChatTextHolder holder, Cursor cursor, String name, String account, int type, int reverseP) {
        if (cursor == null || holder == null) {
            return;
        }
        if (holder.msgText == null) {
            return;
        }
        String msg = cursor.getString(cursor.getColumnIndex("msg"));
        holder.msgText.setText(msg);
        bindMessageHeader(holder.title, holder.icon, holder.avatar, holder.subtitle, name, account, type);
    }


    /**
     * The msg column holds parts separated by '#', and the second part is what gets loaded: "a#b"
     * loads "b", while a message with no '#' loads an empty string. Status 0 shows the loading
     * overlay and any other status hides it, which also clears the overlay on a recycled view.
     */
    private void bindImageHolder(ChatImageHolder holder, Cursor cursor, String name, String account, int type, int reverseP) {
        bindMessageHeader(holder.title, holder.icon, holder.avatar, holder.subtitle, name, account, type);
        String msg = cursor.getString(cursor.getColumnIndex("msg"));
        int msgStatus = cursor.getInt(cursor.getColumnIndex("msg_status"));
        DebugLog.logKeyValue("ChatAdapter imageMsg", msg + "");
        String[] imgMsg = msg.split("#");
        holder.imageMsg.loadImage(imgMsg.length > 1 ? imgMsg[1] : "", true);
        holder.imageMsg.setMessageInfo(cursor.getInt(cursor.getColumnIndex("_id")), cursor.getInt(cursor.getColumnIndex("counttime")), cursor.getInt(cursor.getColumnIndex("msg_from")));
        holder.imageMsg.setOnClickType(false);
        if (msgStatus == 0) {
            holder.imageMsg.showLoading();
        } else {
            holder.imageMsg.hideLoading();
        }
    }


    /**
     * Binds the header, then the voice parts: duration or status icon, the unread marker, the
     * playback animation and a click handler, with the bubble's width scaled to the clip length.
     */
    private void bindVoiceHolder(ChatVoiceHolder holder, Cursor cursor, String name, String account, int type, int reverseP) {
        bindMessageHeader(holder.title, holder.icon, holder.avatar, holder.subtitle, name, account, type);

        final int msgId = cursor.getInt(cursor.getColumnIndex("_id"));
        final int from = cursor.getInt(cursor.getColumnIndex("msg_from"));
        final String msg = cursor.getString(cursor.getColumnIndex("msg"));
        Integer read = cursor.getInt(cursor.getColumnIndex("is_read"));
        final boolean isRead = (read == 1);
        final int status = cursor.getInt(cursor.getColumnIndex("msg_status"));
        switch (from) {
            // For msg_from 0, status -1 or 0 shows the status icon (failed or sending) in place of
            // the duration, and any other status shows the duration. Other senders keep whatever
            // visibility the view already had.
            case 0:

                if (status != -1 && status != 0) {
                    holder.voiceTimes.setVisibility(View.VISIBLE);
                    holder.icon.setVisibility(View.GONE);
                } else {
                    holder.voiceTimes.setVisibility(View.GONE);
                    holder.icon.setVisibility(View.VISIBLE);
                }
                break;

            default:

                break;

        }
        if (isRead) {
            holder.voiceFireIcon.setVisibility(View.GONE);
        } else {
            holder.voiceFireIcon.setVisibility(View.VISIBLE);
        }
        AudioPlayer.getInstance().updateAnimation(holder.voiceAnim, msg);
        holder.voiceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (from == 0) {
                    AudioPlayer.getInstance().play(holder.voiceAnim, msg);
                } else {
                    AudioPlayer.getInstance().play(holder.voiceAnim, msg);
                }

                // isRead was captured at bind time, so each click calls markAsRead again until the
                // row is rebound; the URI is the provider's content URI plus "/" and the row id.
                if (!isRead) {
                    GroupChatTable.markAsRead(context, GroupChatProvider.contentUri + "/" + msgId);
                }

            }
        });
        // The width grows 2 dp per second of clip over a 60 dp base, so a 10-second clip gives a
        // bubble 80 dp wide and 35 dp tall.
        int second = cursor.getInt(cursor.getColumnIndex("msg_tow"));

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(DensityUtil.dp2px(context, second * 2 + 60), DensityUtil.dp2px(context, 35.0F));
        holder.voiceLayout.setLayoutParams(lp);
        holder.voiceTimes.setText(second + "s");
    }

    /**
     * Shared header binder for all message kinds: avatar, sender name, date line and send-status
     * icon. It relies on getView having set msgTime, prevTime and msgStatus for the same row.
     */
    public void bindMessageHeader(TextView timeView, ImageView statsView, CircleImageView headView, TextView idView, String msgName, String msgAccount, int msgFrom) {
        headView.setVisibility(View.VISIBLE);
        // msgFrom 0 hides the sender name and any other value shows it.
        if (msgFrom == 0) {
            idView.setVisibility(View.GONE);
        } else {
            idView.setVisibility(View.VISIBLE);
        }
        idView.setText(msgName);
        // A cached head image in StoragePaths.headDir, named by the account with a .png suffix, is
        // used first; AvatarLoader is the fallback.
        if (new File(StoragePaths.headDir + msgAccount + ".png").exists()) {
            Glide.with(context).load(StoragePaths.headDir + msgAccount + ".png").into(headView);
        } else {
            AvatarLoader.getInstance().showAvatar(headView, msgAccount);
        }
        String time = DateFormatter.formatRelativeDate(msgTime);
        // Only the first space-separated token of each formatted time is compared and shown.
        String[] times = time.split(" ");
        String ppTime = DateFormatter.formatRelativeDate(prevTime);
        String[] ppTimes = ppTime.split(" ");
        // The date line is hidden when there is a previous time whose first token matches this
        // one, or when this message is older than that neighbour. With a prevTime of 0 and msgTime
        // at or above it, the line is always shown.
        if ((prevTime != 0 && ppTimes[0].equals(times[0])) || (msgTime < prevTime)) {
            timeView.setVisibility(View.GONE);
        } else {
            timeView.setVisibility(View.VISIBLE);
            timeView.setText(times[0]);
        }
        // Status -1 draws the failure icon; 0, or 7 while the inherited reversed flag is false,
        // draws the running sending animation; every other status draws the success icon.
        if (msgStatus == -1) {
            statsView.setBackgroundResource(R.drawable.ic_msg_status_send_fail);
        } else if (msgStatus == 0 || (msgStatus == 7 && reversed == false)) {
            statsView.setBackgroundResource(R.drawable.anim_sendding_state);
            AnimationDrawable sendingAnim = (AnimationDrawable) statsView.getBackground();
            if (!sendingAnim.isRunning()) {
                sendingAnim.run();
            }
        } else {
            statsView.setBackgroundResource(R.drawable.ic_msg_status_send_suc);
        }
    }


}
