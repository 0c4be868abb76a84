/*
 * A list scroll listener that also receives view clicks through onViewClick.
 */
package com.zenlafen.guards.ui.view;

import android.view.View;
import android.widget.AbsListView;

public interface ViewClickListener extends AbsListView.OnScrollListener {

    void onViewClick(View view);

}
