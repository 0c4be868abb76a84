/*
 * Shows settings for the group in GuardsAPP.currentGroupId: an entry that opens the member list
 * and a do-not-disturb toggle kept in DisturbListManager. onCreate finds the row layouts, makes
 * the activity their click listener and shows the current disturb state. onClick then opens
 * GroupMemberActivity or flips the group's disturb entry, and updateDisturbText keeps the label in
 * step.
 */
package com.zenlafen.guards.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenlafen.guards.R;
import com.zenlafen.guards.app.GuardsAPP;
import com.zenlafen.guards.sensing.DisturbListManager;

public class GroupInfoActivity extends BaseActivity {
    private RelativeLayout layoutGroupNumber,layoutShare, layoutDisturb,layoutExit;
    private LinearLayout layoutTitle ;
    private TextView disturbText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_info);
        setTitleText("群设置");
        // Finds the views; it must run before setListeners, which sets their click listeners.
        initViews();
        setListeners();
        loadDisturbState();
    }

    private void initViews() {
        layoutTitle = (LinearLayout) findViewById(R.id.ll_ac_group_info_title);
        layoutDisturb = (RelativeLayout) findViewById(R.id.rel_ac_group_info_disturb);
        layoutShare = (RelativeLayout) findViewById(R.id.rel_ac_group_info_share);
        layoutGroupNumber = (RelativeLayout) findViewById(R.id.rel_ac_group_info_group_number);
        layoutExit = (RelativeLayout) findViewById(R.id.rel_ac_group_info_exit);
        disturbText = (TextView) findViewById(R.id.tv_ac_group_info_disturb);

    }

    private void setListeners() {
        // The activity itself is the click listener for all five rows.
        layoutTitle.setOnClickListener(this);
        layoutDisturb.setOnClickListener(this);
        layoutShare.setOnClickListener(this);
        layoutGroupNumber.setOnClickListener(this);
        layoutExit.setOnClickListener(this);
    }

    private void loadDisturbState(){
        // getInstance is called with the user name before the static contains lookup, in the same
        // order onClick uses; its return value is not kept here.
        DisturbListManager.getInstance(this,
                GuardsAPP.userName);
        boolean isDisturb = DisturbListManager.contains(GuardsAPP.currentGroupId);
        updateDisturbText(isDisturb);

    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        // Only the group-number and disturb rows have cases here; title, share and exit clicks get
        // only the handling in BaseActivity's onClick, which runs first.
        switch (view.getId()){
            case R.id.rel_ac_group_info_group_number:
                openActivity(GroupMemberActivity.class);
                break;
            case R.id.rel_ac_group_info_disturb:
                DisturbListManager dm =   DisturbListManager.getInstance(this,
                        GuardsAPP.userName);
                // The group is keyed by GuardsAPP.currentGroupId; each click flips its presence in
                // the disturb list and updates the label to match.
                boolean isDisturb = DisturbListManager.contains(GuardsAPP.currentGroupId);
                if (isDisturb){
                    dm.remove(this,GuardsAPP.userName,GuardsAPP.currentGroupId);
                    updateDisturbText(false);

                 }else{
                    dm.add(this,GuardsAPP.userName, GuardsAPP.currentGroupId);
                    updateDisturbText(true);

                }
                break;

        }
    }

    private void updateDisturbText(boolean isDisturb){
        // true shows the disturb-on string and false the disturb-off string.
        if (isDisturb) {
            disturbText.setText(R.string.disturb_has_open);
        } else {
            disturbText.setText(R.string.disturb_is_close);
        }

    }
}
