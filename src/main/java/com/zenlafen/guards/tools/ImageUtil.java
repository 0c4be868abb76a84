package com.zenlafen.guards.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.zenlafen.guards.app.StoragePaths;
import com.zenlafen.guards.net.HttpRequests;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import okhttp3.Call;

public class ImageUtil {
    // A failed download notifies too, so the marker still shows.
    public static void loadAvatar(Context context, String userName, final int index, final ValueListener listener) {
        // An avatar is cached by user name. An existing file is reported at once with no request.
        final File file = new File(StoragePaths.headDir + userName + ".jpg");
        if (file.exists()) {
            listener.notify(file.getPath(), index);
            return;
        }
        HttpRequests.getRequest("http://files.example/guards/avatar/" + userName + ".jpg")
                .build().execute(new FileCallBack(StoragePaths.headDir, userName + ".jpg") {
            @Override
            public void onResponse(File response) {
                // Reports the expected cache path. After an error that file may not exist, so
                // listeners must cope with a missing file.
                listener.notify(file.getPath(), index);
            }

            @Override
            public void inProgress(float progress, long total) {

            }

            @Override
            public void onError(Call call, Exception e) {
                listener.notify(file.getPath(), index);
            }
        });
    }

    public static void loadImage(Context context, String userName, int index, ValueListener listener) {
        loadAvatar(context, userName, index, listener);
    }

    /**
     * The first decode reads bounds only. The sample size doubles until both sides fit. For
     * example, 3000x2000 with max 800 goes 1, 2, 4 and gives 750x500. A file that cannot be
     * decoded leaves size 1, and save then skips the null bitmap.
     */
    public static void compress(String srcPath, String destPath, int maxWidth, int maxHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(srcPath, options);
        options.inSampleSize = 1;
        while (options.outWidth / options.inSampleSize > maxWidth || options.outHeight / options.inSampleSize > maxHeight) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        save(BitmapFactory.decodeFile(srcPath, options), destPath);
    }

    public static void compressImage(String srcPath, String destPath) {
        compress(srcPath, destPath, 800, 800);
    }

    public static void addWatermark(String path, Context context, String text) {
        Bitmap source = BitmapFactory.decodeFile(path);
        if (source == null) {
            return;
        }
        // decodeFile returns an immutable bitmap, so a mutable copy is needed before drawing.
        Bitmap bitmap = source.copy(Bitmap.Config.ARGB_8888, true);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        // Text size is 1/30 of the width. For example, 900x1200 gives size 30 and line height 36.
        // With two lines, the first is drawn at 1200-15-36 = 1149 and the second at 1185.
        paint.setTextSize(bitmap.getWidth() / 30f);
        paint.setShadowLayer(2, 1, 1, Color.BLACK);
        String[] lines = text.split("\n");
        float lineHeight = paint.getTextSize() * 1.2f;
        float y = bitmap.getHeight() - paint.getTextSize() / 2 - lineHeight * (lines.length - 1);
        Canvas canvas = new Canvas(bitmap);
        for (String line : lines) {
            canvas.drawText(line, paint.getTextSize() / 2, y, paint);
            y += lineHeight;
        }
        // Overwrites the source file as JPEG at quality 80.
        save(bitmap, path);
    }

    /**
     * A null bitmap is skipped. Write errors are only printed and never reach the caller.
     */
    private static void save(Bitmap bitmap, String path) {
        if (bitmap == null) {
            return;
        }
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static Bitmap viewToBitmap(View view) {
        // UNSPECIFIED lets the view take its natural size. A measured width or height of 0 makes
        // createBitmap throw.
        int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(spec, spec);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    public static Bitmap toBitmap(View view) {
        return viewToBitmap(view);
    }
}
