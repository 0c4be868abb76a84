/*
 * Wraps every subclass layout in a shared page with a title bar. setContentView loads
 * activity_base, binds the back button, title text and content container, then inflates the
 * requested layout into that container. Subclasses must call setContentView before setTitleText or
 * setTitle, since the title view is bound only there. The class is also the click listener for the
 * back button, so subclasses that override onClick call super to keep back working.
 */
package com.zenlafen.guards.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenlafen.guards.R;
import com.zenlafen.guards.ui.comm.BaseActivityNoTitle;

/**
 * 页面父类(带标题栏)
 */

public class BaseActivity extends BaseActivityNoTitle implements View.OnClickListener {
    private TextView titleView;
    private RelativeLayout contentLayout, backButton, titleMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * 设置自己布局
     */
    @Override
    public void setContentView(int layoutResID) {
        // The subclass's layout id is not set directly; the base layout is set and the requested
        // one is nested inside it.
        super.setContentView(R.layout.activity_base);
        // Must run after the base layout is set, because these lookups search the view tree just
        // installed.
        initTitleBar();
        View lay = View.inflate(this, layoutResID, null);
        // Makes the inflated layout fill contentLayout; inflating with a null parent drops the
        // root's own layout parameters.
        lay.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        contentLayout.addView(lay);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * 设置内容部份标题内容
     */
    protected void setTitleText(String titleText) {
        titleView.setText(titleText);
    }

    /**
     * 设置内容部份右侧菜单图标
     */
    protected void setTitleMenuIcon(int id, View.OnClickListener menuDo) {
        // Looked up on every call. The icon and text variants share this container, so the
        // listener from the latest call is the one kept.
        titleMenu = (RelativeLayout) findViewById(R.id.rel_ac_view_title_menu);
        titleMenu.setVisibility(View.VISIBLE);
        ImageView imaMenu = (ImageView) findViewById(R.id.ima_view_title_menu);
        imaMenu.setVisibility(View.VISIBLE);
        titleMenu.setOnClickListener(menuDo);
        imaMenu.setBackgroundResource(id);
    }

    /**
     * 设置内容部份右侧菜单文字
     */
    protected void setTitleMenuText(String text, View.OnClickListener menuDo) {
        titleMenu = (RelativeLayout) findViewById(R.id.rel_ac_view_title_menu);
        titleMenu.setVisibility(View.VISIBLE);
        TextView txtMenu = (TextView) findViewById(R.id.txt_view_title_menu);
        txtMenu.setVisibility(View.VISIBLE);
        titleMenu.setOnClickListener(menuDo);
        txtMenu.setText(text);
    }

    @Override
    public void setTitle(int resId) {
        titleView.setText(getString(resId));
    }

    /**
     * 初始化自己控件
     */
    private void initTitleBar() {
        backButton = (RelativeLayout) findViewById(R.id.rel_ac_view_back);
        contentLayout = (RelativeLayout) findViewById(R.id.rel_ac_base_content);
        titleView = (TextView) findViewById(R.id.txt_ac_view_title);

        backButton.setOnClickListener(this);
    }

    /**
     * 后退点击处理
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rel_ac_view_back:
                // Back closes this activity and returns to whatever started it.
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void openActivity(Class<?> clazz) {
        // Starts the target with no extras or flags.
        Intent intent = new Intent(this, clazz);
        startActivity(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
