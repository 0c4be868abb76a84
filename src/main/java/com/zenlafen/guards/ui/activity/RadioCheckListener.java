/*
 * Keeps InformationActivity's sex choice and the look of its two radio buttons in step. The
 * checked button gets its "_click" drawable and the other gets its plain one. isMale is set true
 * for the boy button and false for the girl button, and a checkedId matching neither button
 * changes nothing. The flag is later read by onClick for the request and by RegisterCallback for
 * the saved preference.
 */
package com.zenlafen.guards.ui.activity;

import android.annotation.TargetApi;
import android.widget.RadioGroup;

import com.zenlafen.guards.R;

class RadioCheckListener implements RadioGroup.OnCheckedChangeListener {
    final InformationActivity activity;

    RadioCheckListener(InformationActivity activity) {
        this.activity = activity;
    }

    @TargetApi(21) @Override public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (checkedId == activity.boyRadio.getId()) {
            activity.boyRadio.setBackground(
                    activity.getResources().getDrawable(R.drawable.ic_radiogroup_boy_click));
            activity.girlRadio.setBackground(
                    activity.getResources().getDrawable(R.drawable.ic_radiogroup_girl));
            activity.isMale = true;
        }
        if (checkedId == activity.girlRadio.getId()) {
            activity.isMale = false;
            activity.boyRadio.setBackground(
                    activity.getResources().getDrawable(R.drawable.ic_radiogroup_boy));
            activity.girlRadio.setBackground(
                    activity.getResources().getDrawable(R.drawable.ic_radiogroup_girl_click));
        }
    }
}
