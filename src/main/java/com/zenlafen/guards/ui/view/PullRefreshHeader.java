/*
 * Header for pull-to-refresh: a bottom-aligned block with a state line and a second hint line,
 * inside a layout whose height starts at 0. A caller grows the block with setVisibleHeight as the
 * user pulls. setState moves it through normal, ready and refreshing and swaps the state text for
 * each. The three texts can be replaced, and a new text shows the next time its state is entered.
 */
package com.zenlafen.guards.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class PullRefreshHeader extends LinearLayout {
    RelativeLayout headerLayout;
    TextView hintText;
    private TextView stateText;
    /**
     * Starts as STATE_NORMAL, which matches the text set in initView, so an initial
     * setState(STATE_NORMAL) does nothing.
     */
    private RefreshState state = RefreshState.STATE_NORMAL;

    private String normalHint = "下拉获取更多消息";
    private String readyHint = "放开刷新";
    private String refreshingHint = "正在刷新…";

    public PullRefreshHeader(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        // Full width and height 0, so the header starts hidden until setVisibleHeight grows it.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT, 0);

        headerLayout = new RelativeLayout(context);

        RelativeLayout.LayoutParams textLayoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        textLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        LinearLayout textLayout = new LinearLayout(context);
        textLayout.setGravity(Gravity.CENTER);
        textLayout.setOrientation(LinearLayout.VERTICAL);
        textLayout.setLayoutParams(textLayoutParams);

        stateText = new TextView(context);
        stateText.setGravity(Gravity.CENTER);
        stateText.setText(normalHint);
        stateText.setTextColor(Color.BLACK);
        hintText = new TextView(context);
        hintText.setGravity(Gravity.CENTER);
        hintText.setTextColor(Color.WHITE);

        textLayout.addView(stateText);
        textLayout.addView(hintText);

        headerLayout.addView(textLayout);
        // Adding the layout to this LinearLayout turns these params into the LinearLayout kind
        // that setVisibleHeight casts to.
        addView(headerLayout, layoutParams);

        // Bottom gravity keeps the text at the lower edge while the height grows from 0.
        setGravity(Gravity.BOTTOM);
    }

    public void setState(RefreshState s) {
        // Repeating the current state returns early. A text replaced by a setter therefore shows
        // only when its state is next entered from a different one.
        if (s == this.state) {
            return;
        }

        switch (s) {
            case STATE_NORMAL:
                stateText.setText(normalHint);
                break;
            case STATE_READY:
                if (this.state != RefreshState.STATE_READY) {
                    stateText.setText(readyHint);
                }
                break;
            case STATE_REFRESHING:
                stateText.setText(refreshingHint);
                break;
            default:
                break;
        }
        this.state = s;
    }

    /**
     * Negative heights are clamped to 0; for example, a pull of -15 hides the header instead of
     * producing an invalid height.
     */
    public void setVisibleHeight(int height) {
        if (height < 0) {
            height = 0;
        }
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) headerLayout.getLayoutParams();
        lp.height = height;
        headerLayout.setLayoutParams(lp);
    }

    /**
     * Reads the laid-out height, so right after setVisibleHeight it still returns the old value
     * until the next layout pass.
     */
    public int getVisibleHeight() {
        return headerLayout.getHeight();
    }

    /**
     * The three setters only change the stored text; the shown text changes when setState next
     * enters that state.
     */
    public void setNormal(String normalHint) {
        this.normalHint = normalHint;
    }

    public void setReady(String readyHint) {
        this.readyHint = readyHint;
    }

    public void setRefreshing(String refreshingHint) {
        this.refreshingHint = refreshingHint;
    }

    /**
     * Colours only the state line; hintText stays white.
     */
    public void setTxtColor(int color) {
        this.stateText.setTextColor(color);
    }
}
