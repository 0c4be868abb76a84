/*
 * Displays the image file from the path extra, scaled so neither side exceeds 1024 pixels, and
 * closes on tap. On destroy it clears Glide's memory cache, and clears its disk cache on a
 * background thread.
 */
package com.zenlafen.guards.ui.activity;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;

import com.bumptech.glide.Glide;
import com.zenlafen.guards.R;
import com.zenlafen.guards.ui.view.ScaleImageView;

/**
 * 聊天中的图片查看界面
 */
public class PicViewActivity extends BaseActivity {
    /**
     * ImageView控件
     */
    private ScaleImageView photoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pic_view);
        setTitle(R.string.look);
        photoView = (ScaleImageView) findViewById(R.id.ima_ac_pic_view);
        String image = getIntent().getStringExtra("path");
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds set, decodeFile fills only outWidth and outHeight and decodes no
        // pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(image, options);
        int width = options.outWidth;
        int height = options.outHeight;
        //处理图片的长宽比，最长边限制为1024
        if (width > 1024) {
            height = 1024 * height / width;
            width = 1024;
        }
        if (height > 1024) {
            width = 1024 * width / height;
            height = 1024;
        }
        // If the file could not be read, the bounds stay non-positive and nothing is loaded,
        // though the tap-to-close listener is still set.
        if (width > 0 && height > 0) {
            //利用Glide加载图片
            Glide.with(this).load(image).override(width, height).into(photoView);
        }
        photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * 界面销毁后的操作
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        //清除图片的所有内存
        Glide.get(this).clearMemory();
        // Glide's clearDiskCache must not run on the main thread, hence the separate thread;
        // clearMemory above must run on it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                //清除图片的所有缓存
                Glide.get(PicViewActivity.this).clearDiskCache();
            }
        }).start();
    }
}
