/*
 * Backs the settings list. Position 0 is a profile header with avatar, nickname and user name;
 * each later position is a menu row titled by the string at that index. Menu rows choose their
 * icon by matching the title text, and two of them show a count read from shared preferences.
 * setUser stores the user for the header, saves its sex and nickname to preferences and redraws.
 * Without a user, the header falls back to the values GuardsAPP returns.
 */
package com.zenlafen.guards.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenlafen.guards.R;
import com.zenlafen.guards.app.GuardsAPP;
import com.zenlafen.guards.media.AvatarLoader;
import com.zenlafen.guards.model.User;
import com.zenlafen.guards.tools.DensityUtil;
import com.zenlafen.guards.tools.PrefsUtil;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class SettingAdapter extends BaseAdapter {
    private Context ctx;
    private List<String> items;
    /**
     * Stays null until setUser is given a user; getView reads it only for the header.
     */
    private User user = null;

    public SettingAdapter(Context ctx, List<String> data) {
        this.ctx = ctx;
        this.items = data;
    }

    public void setUser(User u) {
        this.user = u;
        if (u != null) {
            // Writes the preference keys "mysex" and "mynickname" on each non-null setUser, before
            // the redraw.
            PrefsUtil.saveInt(ctx, "mysex", u.getSex().intValue());
            PrefsUtil.saveString(ctx, "mynickname", u.getNickName());
        }
        notifyDataSetChanged();
    }

    public int getCount() { return items.size(); }

    public Object getItem(int pos) { return items.get(pos); }

    public long getItemId(int pos) { return pos; }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SettingItemHolder itemHolder;
        SettingTitleHolder titleHolder;

        // The header is inflated fresh on every call and is never given a tag, so it is never
        // reused.
        if (position == 0) {
            convertView = View.inflate(ctx, R.layout.item_setting_title, null);
            titleHolder = new SettingTitleHolder();
            titleHolder.headView = (CircleImageView) convertView.findViewById(R.id.img_icon);
            titleHolder.nameView = (TextView) convertView.findViewById(R.id.tv_item_name);
            titleHolder.phoneView = (TextView) convertView.findViewById(R.id.tv_item_phone);
            titleHolder.containerLayout = (LinearLayout) convertView.findViewById(R.id.ll_item_setting_title);

            // The avatar always uses GuardsAPP's user name, even when a user has been set.
            AvatarLoader.getInstance().showAvatar(titleHolder.headView, GuardsAPP.getUserName(ctx));
            if (user != null) {
                titleHolder.nameView.setText(user.getNickName());
                titleHolder.phoneView.setText(user.getUserName());
            } else {
                titleHolder.nameView.setText(GuardsAPP.getNickName(ctx));
                titleHolder.phoneView.setText(GuardsAPP.getUserName(ctx));
            }
            // Width is fixed at 300dp, and the height wraps its content.
            titleHolder.containerLayout.setLayoutParams(new LinearLayout.LayoutParams(DensityUtil.dipToPx(ctx, 300.0f), ViewGroup.LayoutParams.WRAP_CONTENT));
        } else {
            // A null tag marks a view from the header branch, which must not be reused as a menu
            // row.
            if (convertView == null || convertView.getTag() == null) {
                itemHolder = new SettingItemHolder();
                convertView = View.inflate(ctx, R.layout.item_setting, null);
                itemHolder.titleView = (TextView) convertView.findViewById(R.id.tv_item_setting);
                itemHolder.numberView = (TextView) convertView.findViewById(R.id.tv_item_contact_num);
                itemHolder.iconView = (ImageView) convertView.findViewById(R.id.img_icon);
                itemHolder.dividerView = convertView.findViewById(R.id.view_1);
                convertView.setTag(itemHolder);
            } else {
                itemHolder = (SettingItemHolder) convertView.getTag();
            }

            // Both the title and the icon choice below come from the same string in items.
            itemHolder.titleView.setText(items.get(position));
            // A recycled row may have been "系统消息": its image, count and hidden divider go.
            itemHolder.iconView.setImageDrawable(null);
            itemHolder.numberView.setVisibility(View.GONE);
            itemHolder.dividerView.setVisibility(View.VISIBLE);

            // Titles are matched exactly, so any title not listed here, including a misspelled
            // one, falls to the default icon.
            switch (items.get(position)) {
                case "系统消息":
                    // This is the only case that sets the image drawable; every case, including
                    // the default, replaces the background instead.
                    itemHolder.iconView.setImageResource(R.drawable.ic_system_notice);
                    itemHolder.numberView.setVisibility(View.VISIBLE);
                    itemHolder.dividerView.setVisibility(View.GONE);
                    // The count text comes from the "requestnum" preference and is empty when that
                    // preference is unset.
                    itemHolder.numberView.setText(PrefsUtil.getString(ctx, "requestnum", ""));
                    break;
                case "紧急联系人":
                    itemHolder.iconView.setBackgroundResource(R.drawable.icon_head_set);
                    itemHolder.numberView.setVisibility(View.VISIBLE);
                    // This row keeps its divider and shows the "contactnum" preference, which is
                    // empty when unset.
                    itemHolder.numberView.setText(PrefsUtil.getString(ctx, "contactnum", ""));
                    break;
                case "账号与安全":
                    itemHolder.iconView.setBackgroundResource(R.drawable.ic_account_security);
                    break;
                case "我的取证":
                    itemHolder.iconView.setBackgroundResource(R.drawable.icon_resources);
                    break;
                case "我的求救事件":
                    itemHolder.iconView.setBackgroundResource(R.drawable.ic_my_help);
                    break;
                case "反馈":
                    itemHolder.iconView.setBackgroundResource(R.drawable.ic_feedback);
                    break;
                case "关于":
                    itemHolder.iconView.setBackgroundResource(R.drawable.icon_about);
                    break;
                case "退出":
                    itemHolder.iconView.setBackgroundResource(R.drawable.ic_exit);
                    break;
                default:
                    itemHolder.iconView.setBackgroundResource(R.drawable.ic_emergency_call);
            }
        }

        return convertView;
    }
}
