/*
 * Footer for a list's load-more row: a centred hint text and a progress bar placed in one relative
 * layout. setState shows the hint for the normal and ready states, and only the progress bar while
 * loading. The row can be collapsed and restored, and its bottom margin set and read, all through
 * footerLayout's layout params.
 */
package com.zenlafen.guards.ui.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class LoadMoreFooter extends LinearLayout {
    RelativeLayout footerLayout;
    private View progressBar;
    private TextView hintText;
    /**
     * Shown at first and in the normal state; setRefreshing replaces it.
     */
    private String pullUpHint = "上拉查看更多";

    public LoadMoreFooter(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        footerLayout = new RelativeLayout(context);
        footerLayout.setPadding(10, 10, 10, 10);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        footerLayout.setLayoutParams(lp);
        // The same centred params serve both the progress bar and the text, so the two overlap in
        // the middle and setState keeps just one visible.
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rlp.addRule(RelativeLayout.CENTER_IN_PARENT);
        progressBar = new ProgressBar(context);
        progressBar.setLayoutParams(rlp);
        hintText = new TextView(context);
        hintText.setLayoutParams(rlp);
        hintText.setText(pullUpHint);
        hintText.setGravity(Gravity.CENTER);

        footerLayout.addView(progressBar);
        footerLayout.addView(hintText);
        addView(footerLayout);
    }

    public void setState(LoadMoreState state) {
        // Hides both children first so that exactly one shows afterwards; a null or normal state
        // falls through to the last branch.
        hintText.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.INVISIBLE);
        if (state == LoadMoreState.STATE_READY) {
            hintText.setVisibility(View.VISIBLE);
            hintText.setText("松开载入更多");
        } else if (state == LoadMoreState.STATE_LOADING) {
            progressBar.setVisibility(View.VISIBLE);
        } else {
            hintText.setVisibility(View.VISIBLE);
            hintText.setText(pullUpHint);
        }
    }

    /**
     * Negative heights are ignored and the margin stays as it was.
     */
    public void setBottomMargin(int height) {
        if (height < 0) return;
        // The cast to LinearLayout params works because footerLayout was added to this
        // LinearLayout, which gives its children that kind of params.
        LayoutParams lp = (LayoutParams) footerLayout
                .getLayoutParams();
        lp.bottomMargin = height;
        footerLayout.setLayoutParams(lp);
    }

    public int getBottomMargin() {
        LayoutParams lp = (LayoutParams) footerLayout
                .getLayoutParams();
        return lp.bottomMargin;
    }

    /**
     * Height 0 collapses the row without removing it; showFooter restores wrap_content.
     */
    public void hideFooter() {
        LayoutParams lp = (LayoutParams) footerLayout
                .getLayoutParams();
        lp.height = 0;
        footerLayout.setLayoutParams(lp);
    }

    public void showFooter() {
        LayoutParams lp = (LayoutParams) footerLayout
                .getLayoutParams();
        lp.height = LayoutParams.WRAP_CONTENT;
        footerLayout.setLayoutParams(lp);
    }

    /**
     * Only stores the text. It appears at the next setState to the normal state, not immediately.
     */
    public void setRefreshing(String refreshHint) {
        this.pullUpHint = refreshHint;
    }
}
