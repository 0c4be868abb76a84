/*
 * Handles the nearby-help answer: it stores the digests and flags repeated users. It then either
 * fills the list through a NearHelpAdapter and hides the empty-state layout, or shows that layout
 * when nothing came back.
 */
package com.zenlafen.guards.ui.activity;

import android.view.View;

import com.zenlafen.guards.adapter.NearHelpAdapter;
import com.zenlafen.guards.model.Result;
import com.zenlafen.guards.net.ResultListener;

import okhttp3.Call;

class NearHelpActivity$3 implements ResultListener {
            final NearHelpActivity activity;

            NearHelpActivity$3(NearHelpActivity activity) {
                this.activity = activity;
            }

            @Override
            public void onResult(Result result) {
                activity.digests = result.getDigests();
                // Flags are computed before the adapter is built because NearHelpAdapter receives
                // the array. For an empty list the array has length 0; for a null list the earlier
                // value stays.
                activity.markDuplicateUsers();

                if (activity.digests != null && activity.digests.size() > 0) {
                    activity.adapter = new NearHelpAdapter(activity, activity.digests, activity.duplicateFlags);

                    activity.listView.setAdapter(activity.adapter);

                    activity.nullStateLayout.setVisibility(View.GONE);
                } else {
                    activity.nullStateLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onRequestError(Call call, Exception e) {

            }
        }
