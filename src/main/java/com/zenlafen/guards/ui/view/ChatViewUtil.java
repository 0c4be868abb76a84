/*
 * Builds and recycles the row views of a chat list. getMessageType turns a cursor row's sender and
 * message kind into a view type code. getItemView inflates the layout for types 0 to 5 (text,
 * voice and image, each in a left and a right form) and attaches a matching holder. The holder is
 * stored as a view tag keyed by a fixed id plus the type, and that tag is how a recycled view is
 * recognised as reusable for the same type.
 */
package com.zenlafen.guards.ui.view;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenlafen.guards.R;
import com.zenlafen.guards.tools.DebugLog;

import de.hdodenhof.circleimageview.CircleImageView;

public class ChatViewUtil {

    // holder tags are keyed by a fixed resource id plus the item type
    public static View getItemView(View convertView, Context context, int type) {
        // These two checks only log whether a tagged view or no view arrived; the decision is made
        // below.
        if (convertView != null && convertView.getTag(R.id.tag_viewholder_text + type) != null) {
            DebugLog.logKeyValue("ChatViewUtil", type + " !=null1 " + (R.id.tag_viewholder_text + type));
        }

        if (convertView == null) {
            DebugLog.logKeyValue("ChatViewUtil", type + " ==null");
        }

        // Each type has its own key, so a view built for another type has no tag here and a fresh
        // layout is inflated. A view already built for this type is returned as it is.
        if (convertView == null || convertView.getTag(R.id.tag_viewholder_text + type) == null) {
            DebugLog.logKeyValue("ChatViewUtil", type + " !=null2 " + (R.id.tag_viewholder_text + type));
            // Even types use the left layouts and odd types the right ones. Each bind method
            // stores its holder under the same key tested above, so the view is reused the next
            // time it comes back with this type.
            switch (type) {
                case 0:     //文本左
                    convertView = View.inflate(context, R.layout.item_chat_txt_left, null);
                    bindTextHolder(context, convertView, type);
                    break;
                case 1:     //文本右
                    convertView = View.inflate(context, R.layout.item_chat_txt_right, null);
                    bindTextHolder(context, convertView, type);
                    break;
                case 2:     //语音左
                    convertView = View.inflate(context, R.layout.item_chat_voice_normal_left, null);
                    bindVoiceHolder(context, convertView, type);
                    break;
                case 3:     //语音右
                    convertView = View.inflate(context, R.layout.item_chat_voice_normal_right, null);
                    bindVoiceHolder(context, convertView, type);
                    break;
                case 4:     //图片左
                    convertView = View.inflate(context, R.layout.item_chat_image_left, null);
                    bindImageHolder(context, convertView, type);
                    break;
                case 5:     //图片右
                    convertView = View.inflate(context, R.layout.item_chat_image_right, null);
                    bindImageHolder(context, convertView, type);
                    break;
            }
        }

        return convertView;
    }

    /**
     * Reads msg_from and msg_type from the cursor's current row, so the cursor must already sit on
     * a row. msg_from 0 marks a sent message and gets the odd, right-hand codes; any other value
     * gets the even, left-hand ones. For example, a received row with msg_type 2 returns 4, the
     * left image layout, and a sent one returns 5. msg_type 5 gives 7 or 6, msg_type 15 gives 8
     * either way, and an unknown msg_type gives 1 either way.
     */
    public static int getMessageType(Cursor cursor) {
        int typeData;
        if (cursor.getInt(cursor.getColumnIndex("msg_from")) == 0) {
            //自己发出去的消息
            switch (cursor.getInt(cursor.getColumnIndex("msg_type"))) {
                case 0:     //文本
                    typeData = 1;
                    break;
                case 2:        //图片
                    typeData = 5;
                    break;
                case 5:
                    typeData = 7;
                    break;
                case 1:    //语音
                    typeData = 3;
                    break;
                case 15:
                    typeData = 8;
                    break;
                default:
                    typeData = 1;
            }
        } else {
            //收到的消息
            switch (cursor.getInt(cursor.getColumnIndex("msg_type"))) {
                case 0:     //文本
                    typeData = 0;
                    break;
                case 2:        //图片
                    typeData = 4;
                    break;
                case 5:
                    typeData = 6;
                    break;
                case 1:    //语音
                    typeData = 2;
                    break;
                case 15:
                    typeData = 8;
                    break;
                default:
                    typeData = 1;
            }
        }
        return typeData;
    }

    /**
     * Looks up the row's views by id and stores the holder under the type-specific tag key. All
     * three bind methods fill the inherited fields subtitle, avatar, title, icon and container
     * from the same ids, so code that uses only those fields can treat the holders alike.
     */
    private static void bindTextHolder(Context context, View view, int type) {
        ChatTextHolder holder = new ChatTextHolder();

        holder.subtitle = (TextView) view.findViewById(R.id.txt_chat_friend_name);
        holder.avatar = (CircleImageView) view.findViewById(R.id.ima_chat_friend_head);

        holder.msgText = (TextView) view.findViewById(R.id.txt_chat_msg);
        holder.title = (TextView) view.findViewById(R.id.txt_chat_date);
        holder.icon = (ImageView) view.findViewById(R.id.ima_chat_msg_flag);
        holder.container = (RelativeLayout) view.findViewById(R.id.rl_message_get);
        // Uses the same id as voiceFireIcon in bindVoiceHolder.
        holder.voiceIcon = (ImageView) view.findViewById(R.id.img_ic_chat_voice_nor_fire);
        view.setTag(R.id.tag_viewholder_text + type, holder);
    }

    /**
     * Works like bindTextHolder, but fills the image view in place of the text and voice icon
     * fields.
     */
    private static void bindImageHolder(Context context, View view, int type) {
        ChatImageHolder holder = new ChatImageHolder();

        holder.subtitle = (TextView) view.findViewById(R.id.txt_chat_friend_name);
        holder.avatar = (CircleImageView) view.findViewById(R.id.ima_chat_friend_head);

        holder.imageMsg = (ImageLoadView) view.findViewById(R.id.ima_chat_msg);
        holder.title = (TextView) view.findViewById(R.id.txt_chat_date);
        holder.icon = (ImageView) view.findViewById(R.id.ima_chat_msg_flag);
        holder.container = (RelativeLayout) view.findViewById(R.id.rl_message_get);
        view.setTag(R.id.tag_viewholder_text + type, holder);
    }

    /**
     * Adds the voice row's duration text, button, icon, length container and animation image to
     * the shared fields.
     */
    private static void bindVoiceHolder(Context context, View view, int type) {
        ChatVoiceHolder holder = new ChatVoiceHolder();

        holder.subtitle = (TextView) view.findViewById(R.id.txt_chat_friend_name);
        holder.avatar = (CircleImageView) view.findViewById(R.id.ima_chat_friend_head);

        holder.title = (TextView) view.findViewById(R.id.txt_chat_date);
        holder.icon = (ImageView) view.findViewById(R.id.ima_chat_msg_flag);
        holder.container = (RelativeLayout) view.findViewById(R.id.rl_message_get);

        holder.voiceTimes = (TextView) view.findViewById(R.id.txt_chat_voice_times);
        holder.voiceButton = (Button) view.findViewById(R.id.btn_item_chat_voice_normal);
        holder.voiceFireIcon = (ImageView) view.findViewById(R.id.img_ic_chat_voice_nor_fire);
        holder.voiceLayout = (RelativeLayout) view.findViewById(R.id.rel_item_voice_normal_length);
        holder.voiceAnim = (ImageView) view.findViewById(R.id.ima_item_chat_voice_normal_anima);
        view.setTag(R.id.tag_viewholder_text + type, holder);
    }

}
