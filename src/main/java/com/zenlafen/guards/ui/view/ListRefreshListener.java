/*
 * Callbacks for a list's pull-down refresh and pull-up load-more actions.
 */
package com.zenlafen.guards.ui.view;

public interface ListRefreshListener {
    public void onRefresh();       //下拉刷新
    public void onLoadMore();     //上拉加载更多
}
