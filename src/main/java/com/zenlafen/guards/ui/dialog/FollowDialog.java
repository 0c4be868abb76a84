/*
 * Shows another user's follow invitation with their avatar and name, and reports the user's
 * response to the server. Accept and dismissal send the same check request and differ only in the
 * open flag. When the server reports success, the follow is stored locally as pending. With open
 * set, the tracking screen is then launched and the dialog closed. setFollow must be called before
 * a request completes, because the success path reads every stored field from that Follow.
 */
package com.zenlafen.guards.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenlafen.guards.R;
import com.zenlafen.guards.app.GuardsAPP;
import com.zenlafen.guards.db.DbInitializer;
import com.zenlafen.guards.media.AvatarLoader;
import com.zenlafen.guards.model.Follow;
import com.zenlafen.guards.model.Result;
import com.zenlafen.guards.net.ApiCallbacks;
import com.zenlafen.guards.net.HttpRequests;
import com.zenlafen.guards.net.ResultListener;
import com.zenlafen.guards.tools.ToastUtil;
import com.zenlafen.guards.ui.activity.FollowMeReceiveActivity;

import okhttp3.Call;

/**
 * A user invites you to follow them. You accept or not.
 */
public class FollowDialog extends Dialog {

    Context context;
    /**
     * Source of the fields saved locally and passed to the tracking screen; must be set through
     * setFollow.
     */
    Follow follow;
    private Button sureButton;
    private Button closeButton;
    private TextView contentView;
    private ImageView headView;

    private String userName;
    private String headUrl;
    private String followId;
    /**
     * Becomes true once the server confirms; dismiss sends the check request only while it is
     * false.
     */
    boolean saved = false;

    public FollowDialog(Context context, String userName, String headUrl, String followId) {
        super(context, R.style.dialog_base_style);
        this.userName = userName;
        this.headUrl = headUrl;
        this.followId = followId;
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_goout_invite);
        initViews();
        setListeners();
    }

    private void initViews() {
        closeButton = (Button) findViewById(R.id.btn_dialog_goout_invite_close);
        sureButton = (Button) findViewById(R.id.btn_dialog_goout_invite_sure);
        contentView = (TextView) findViewById(R.id.txt_dialog_goout_invite_content);
        headView = (ImageView) findViewById(R.id.ima_dialog_goout_invite_head);
        bindData(userName, headUrl);
    }

    public void setFollow(Follow follow) {
        this.follow = follow;
    }

    private void bindData(String userName, String headUrl) {
        //show head region
        AvatarLoader.getInstance().showAvatar(headView, headUrl);
        // userName is shown only in the text; the request uses the logged-in account name and
        // followId.
        contentView.setText(String.format(context.getString(R.string.goout_tips), userName));
    }

    private void setListeners() {
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        sureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Accepting sends the request with open set, so success launches the tracking
                // screen.
                boolean open = true;
                checkInvite(open);
            }
        });
    }

    @Override
    public void dismiss() {
        // Dismissing without a confirmed response still sends the check request, without opening
        // anything, and shows a tip. The callback may complete after the dialog is gone.
        if (!saved) {
            boolean open = false;
            checkInvite(open);
            ToastUtil.showShortToast(context, R.string.follow_tip);
        }
        super.dismiss();
    }

    private void checkInvite(final boolean open) {
        HttpRequests.getRequest("http://api.example/guards/api/checkinvite").addParams("userName", GuardsAPP.getUserName(context))
                .addParams("followId", followId).build().execute(new ApiCallbacks().resultCallback(new ResultListener() {
            @Override
            public void onResult(Result result) {
                // Only isSuccess 1 saves; other results leave the dialog state unchanged.
                if (result.getIsSuccess() == 1) {
                    DbInitializer.saveFollow(context, GuardsAPP.getUserName(context), follow.getUserName(), follow.getNickName(), follow.getFollowId(), follow.getStartTime(), follow.getEndTime(), follow.getAddress(), follow.getLatitude(), follow.getLongitude(), DbInitializer.STATE_PENDING);
                    // Set before the dismiss call below, so that dismiss skips its own check
                    // request and tip.
                    saved = true;
                    if (open) {
                        Intent intent = new Intent(context, FollowMeReceiveActivity.class);
                        intent.putExtra("username", follow.getUserName());
                        // Tells the tracking screen this is a live follow, not a history track.
                        intent.putExtra("ishistorytrack", false);
                        intent.putExtra("followid", follow.getFollowId());
                        context.startActivity(intent);
                        dismiss();
                    }
                }
            }

            @Override
            public void onRequestError(Call call, Exception e) {
                ToastUtil.showShortToast(context, e.toString());
            }
        }));
    }
}
