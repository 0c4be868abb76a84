/*
 * Shows the image at the file path passed in the "path" extra, loaded by Glide into a
 * ScaleImageView. The title-bar confirm icon returns RESULT_OK with an empty intent and closes the
 * screen. Leaving any other way returns Android's default RESULT_CANCELED, so the caller can tell
 * an accepted photo from a discarded one.
 */
package com.zenlafen.guards.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.bumptech.glide.Glide;
import com.zenlafen.guards.R;
import com.zenlafen.guards.ui.view.ScaleImageView;

public class TakePhotoPreViewActivity extends BaseActivity {
    private ScaleImageView imageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_take_photo_pre_view);
        setTitle(R.string.takephoto_preview);
        setTitleMenuIcon(R.drawable.login_commit, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        imageView = (ScaleImageView) findViewById(R.id.img_takephoto_preview);
        String path = getIntent().getStringExtra("path");
        Glide.with(this)
                .load(path)
                .into(imageView);

    }

}
