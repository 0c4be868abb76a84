/*
 * Shows a static about screen: inflates its layout and sets the about title, with no further
 * behavior.
 */
package com.zenlafen.guards.ui.activity;

import android.os.Bundle;

import com.zenlafen.guards.R;

public class AboutActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        setTitle(R.string.about_about);
    }
}
