/*
 * Shows a news list that pages backward in time and hosts two buttons. onCreate requests the first
 * page using the current time as the cutoff, and later pages use the time of the oldest item
 * loaded so far. loadNews appends each page into the shared newsList and then either creates the
 * adapter or refreshes it. The settings button uses the host activity's click listener, and the
 * other button opens NearHelpActivity and logs an analytics event. onResume updates the host
 * activity's enabled flags.
 */
package com.zenlafen.guards.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.analytics.agent.Analytics;
import com.zenlafen.guards.R;
import com.zenlafen.guards.adapter.NewsAdapter;
import com.zenlafen.guards.net.ApiCallbacks;
import com.zenlafen.guards.net.HttpRequests;
import com.zenlafen.guards.net.ResultListener;
import com.zenlafen.guards.model.News;
import com.zenlafen.guards.model.Result;
import com.zenlafen.guards.ui.activity.AppActivity;
import com.zenlafen.guards.ui.activity.NearHelpActivity;
import com.zenlafen.guards.ui.comm.BaseFragment;
import com.zenlafen.guards.ui.view.ListRefreshListener;
import com.zenlafen.guards.ui.view.MyListView;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class MainFragment extends BaseFragment {

    private Button settingButton;
    private Button securityHotButton;

    MyListView noticeList;
    NewsAdapter newsAdapter;
    /**
     * Initialized at declaration and only appended to, so the adapter and loadNews always share
     * this one list.
     */
    List<News> newsList = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_main;
    }

    public static MainFragment newInstance() {
        return new MainFragment();
    }

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        settingButton = (Button) view.findViewById(R.id.btn_fm_main_setting);
        securityHotButton = (Button) view.findViewById(R.id.btn_fm_main_security_hot);
        noticeList = (MyListView) view.findViewById(R.id.lv_fm_main_notice);
        // Settings clicks are handled by the host activity's listener, not by this fragment.
        settingButton.setOnClickListener(((AppActivity)getActivity()).getClickListener());
        securityHotButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), NearHelpActivity.class);
                startActivity(intent);
                // Logs an analytics event named "around" after the screen is started.
                Analytics.onEvent(getActivity(), "around");
            }
        });

        setupList();
    }

    private void setupList() {
        // newsList is never null here, so an adapter is always set, possibly over an empty list;
        // loadNews then only refreshes it.
        if (newsList != null) {
            newsAdapter = new NewsAdapter(getActivity(), newsList);
            noticeList.setAdapter(newsAdapter);
        }
        // Only load-more is enabled, which is why onRefresh is left empty.
        noticeList.setPullRefreshEnable(false);
        noticeList.setPullLoadEnable(true);
        noticeList.setOnRefreshListener(new ListRefreshListener() {
            @Override
            public void onRefresh() {
            }

            @Override
            public void onLoadMore() {
                // With nothing loaded there is no time to page from, so the indicator is stopped
                // and no request is made.
                if (newsList.size() < 1) {
                    noticeList.stopLoadMore();
                    return;
                }
                // Page by the time of the oldest news item loaded so far.
                loadNews(newsList.get(newsList.size() - 1).getTime());
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate comes before the view is created in the fragment lifecycle; items from a page
        // that arrives while noticeList is still null are not added.
        loadNews("" + System.currentTimeMillis());
    }

    @Override
    public void onResume() {
        super.onResume();
        ((AppActivity)getActivity()).setGoOutEnabled(true);
        ((AppActivity)getActivity()).setMsgEnabled(true);
    }

    private void loadNews(String time) {
        HttpRequests.getRequest("http://server.example/api/getnews")
                .addParams("time", "" + time)
                .build()
                .execute(new ApiCallbacks().resultCallback(new ResultListener() {
                    @Override
                    public void onResult(Result result) {
                        // A page is used only when the success flag is 1 and the news list is
                        // non-null; new items are appended, never merged or de-duplicated.
                        if (result.getIsSuccess() == 1 && result.getNews() != null) {
                            if (noticeList != null) {
                                // The load-more indicator is stopped on every outcome, including
                                // request errors, so it never stays spinning.
                                noticeList.stopLoadMore();
                                newsList.addAll(result.getNews());
                                // The adapter is created here only if setupList has not made one
                                // yet; otherwise the same list is handed back and redrawn.
                                if (newsAdapter == null) {
                                    newsAdapter = new NewsAdapter(getActivity(), newsList);
                                    noticeList.setAdapter(newsAdapter);
                                } else {
                                    newsAdapter.setNews(newsList);
                                    newsAdapter.notifyDataSetChanged();
                                }
                            }
                        } else {
                            noticeList.stopLoadMore();
                        }
                    }
                    @Override
                    public void onRequestError(Call call, Exception e) {
                        noticeList.stopLoadMore();
                    }
                }));
    }
}
