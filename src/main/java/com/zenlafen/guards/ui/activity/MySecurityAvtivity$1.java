/*
 * Handles taps on the account and security list. Position 0 only shows the security_not_open
 * toast, position 1 opens ChangePwdActivity, and any other position does nothing.
 */
package com.zenlafen.guards.ui.activity;

import android.view.View;
import android.widget.AdapterView;

import com.zenlafen.guards.R;
import com.zenlafen.guards.tools.ToastUtil;

class MySecurityAvtivity$1 implements AdapterView.OnItemClickListener {
        final MySecurityAvtivity activity;

        MySecurityAvtivity$1(MySecurityAvtivity activity) {
            this.activity = activity;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Positions follow the order in which MySecurityAvtivity.initList adds its two items,
            // so reordering that list means changing these cases too.
            switch (position) {
                case 0: // 身份认证
                    ToastUtil.showShortToast(activity, activity.getString(R.string.security_not_open));
                    break;
                case 1: // 修改密码
                    activity.openActivity(ChangePwdActivity.class);
                    break;
                default:
            }
        }
    }
