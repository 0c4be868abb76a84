/*
 * Title-bar map button on NearHelpActivity: opens AroundMapListActivity with the current digests
 * and their duplicate flags.
 */
package com.zenlafen.guards.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import java.io.Serializable;

class NearHelpActivity$2 implements View.OnClickListener {
            final NearHelpActivity activity;

            NearHelpActivity$2(NearHelpActivity activity) {
                this.activity = activity;
            }

            @Override
            public void onClick(View v) {
                // Both fields must be set, which happens only after a non-null answer has reached
                // markDuplicateUsers. Before that, duplicateFlags is still null and the tap does
                // nothing.
                if (activity.digests != null && activity.duplicateFlags != null) {
                    Intent intent = new Intent(activity, AroundMapListActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("digests", (Serializable) activity.digests);
                    // The flags go under the key "timeouts", so the receiving screen must read
                    // that key.
                    bundle.putBooleanArray("timeouts", activity.duplicateFlags);
                    intent.putExtras(bundle);
                    activity.startActivity(intent);
                }
            }
        }
