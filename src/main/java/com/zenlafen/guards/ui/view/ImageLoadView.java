package com.zenlafen.guards.ui.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.zenlafen.guards.ui.activity.PicViewActivity;

/**
 * Chat picture: shows a local image file, dimmed while its message is still sending; a tap opens
 * it in PicViewActivity.
 */
public class ImageLoadView extends ImageView implements View.OnClickListener {
    private String path;
    private boolean clickDisabled;

    public ImageLoadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
    }

    /**
     * With scaled set, the picture is decoded at the power-of-two fraction that brings its longer
     * side to 600 px or less.
     */
    public void loadImage(String path, boolean scaled) {
        this.path = path;
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only outWidth and outHeight, without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inJustDecodeBounds = false;
        // Example: a 2000 x 1500 file gives 2000, then 1000, then 500, so inSampleSize ends at 4
        // and the bitmap is about 500 x 375.
        options.inSampleSize = 1;
        // If the file cannot be read, the sizes are -1. The loop then stops at 1 and decodeFile
        // returns null, leaving the view empty.
        while (scaled && Math.max(options.outWidth, options.outHeight) / options.inSampleSize > 600) {
            options.inSampleSize *= 2;
        }
        setImageBitmap(BitmapFactory.decodeFile(path, options));
    }

    public void setMessageInfo(int msgId, int countTime, int msgFrom) {
        // The picture needs nothing from its row beyond the path given to loadImage.
    }

    public void setOnClickType(boolean clickDisabled) {
        this.clickDisabled = clickDisabled;
    }

    public void showLoading() {
        setAlpha(0.5f);
    }

    public void hideLoading() {
        setAlpha(1f);
    }

    @Override
    public void onClick(View v) {
        // If no path has been loaded, the extra is null.
        if (!clickDisabled) {
            getContext().startActivity(new Intent(getContext(), PicViewActivity.class).putExtra("path", path));
        }
    }
}
