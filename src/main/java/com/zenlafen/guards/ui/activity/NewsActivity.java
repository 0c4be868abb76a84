/*
 * Shows the page named by the url extra in a zoomable WebView, keeping followed links inside it,
 * and overlays a loading panel with the current percentage until progress reaches 100.
 */
package com.zenlafen.guards.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenlafen.guards.R;

/**
 * 新闻详情活动
 */
public class NewsActivity extends com.zenlafen.guards.ui.activity.BaseActivity {
    /**
     * 资讯详情
     */
    private WebView webView;
    /**
     * 提示框
     */
    RelativeLayout loadingLayout;
    /**
     * 具体提示
     */
    TextView loadingText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news);
        setTitle(R.string.hot);
        //初始化控件
        initViews();
        //初始化网页
        initWebView();
    }

    //初始化控件
    private void initViews() {
        webView = (WebView) findViewById(R.id.webView_ac_news);
        loadingLayout = (RelativeLayout)findViewById(R.id.rel_ac_news_load);
        loadingText = (TextView)findViewById(R.id.txt_ac_news_load);
    }


    /**
     * 初始化网页
     */
    private void initWebView() {
        // Zoom support plus built-in controls enable pinch zoom, and the wide viewport lets pages
        // use their declared viewport width.
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setUseWideViewPort(true);

        //加载需要显示的网页
        webView.loadUrl(getIntent().getStringExtra("url"));
        //设置web视图客户端：局部内部
        webView.setWebViewClient(new WebViewClient() {

            //覆写shouldOverrideUrlLoading实现内部显示网页
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Each followed link is loaded in this same WebView, so navigation stays inside
                // the activity instead of leaving it.
                view.loadUrl(url);
                return false;
            }
        });
        webView.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // At 100 the panel is hidden; any lower value shows it and formats the number into
                // the load string, so 42 fills its placeholder with 42.
                if(newProgress==100){
                    loadingLayout.setVisibility(View.GONE);

                }else{
                    loadingLayout.setVisibility(View.VISIBLE);
                    loadingText.setText(String.format(getString(R.string.load), newProgress));
                }
            }
        });
    }


}
