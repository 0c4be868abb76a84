/*
 * Shows a user's avatar, stored as username.jpg, in an ImageView. It reads the file from
 * StoragePaths.headDir when it is there, and otherwise downloads it there first. The view's tag
 * records which file the view should show. The download callback compares the received file name
 * with the tag, so a view reused for another user is not given a stale picture. Names that are not
 * plain file names are rejected before any file access or request.
 */
package com.zenlafen.guards.media;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.zenlafen.guards.app.StoragePaths;
import com.zenlafen.guards.net.HttpRequests;
import com.zenlafen.guards.tools.DebugLog;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.File;

import okhttp3.Call;

public class AvatarLoader {
    private static AvatarLoader instance;

    public static AvatarLoader getInstance(){
        if(instance == null) instance = new AvatarLoader();
        return instance;
    }

    public void showAvatar(final ImageView view, final String username){
        // The tag is set before validation. Even a rejected name replaces the tag, so any pending
        // download for the previous user no longer applies to this view.
        view.setTag(username+".jpg");
        if(!isPlainFileName(username+".jpg")){
            DebugLog.logMessage(AvatarLoader.class,"invalid name");
            return;
        }
        final File file = new File(StoragePaths.headDir+username+".jpg");
        if(file.exists()){
            try {
                Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
                view.setImageBitmap(bitmap);
            } catch (OutOfMemoryError oom){
            }
        } else {
            HttpRequests.getRequest("http://files.example/guards/avatar/"+username+".jpg")
                    .build().execute(new FileCallBack(StoragePaths.headDir, username+".jpg"){
                @Override
                public void onResponse(File response) {
                    onFile(response);
                }

                @Override
                public void inProgress(float progress, long total) {

                }

                @Override
                public void onError(Call call, Exception e) {
                    DebugLog.logMessage(AvatarLoader.class,"error");
                }

                public void onFile(File file) {
                    DebugLog.logMessage(AvatarLoader.class,"success");
                    if (file != null) {
                        // 只在视图仍显示该用户头像时更新
                        String imageName = (String) view.getTag();
                        String fileName = file.getName();
                        // This matches because FileCallBack saved the file as username.jpg, the
                        // same string that was placed in the tag.
                        if(fileName.equals(imageName)){
                            Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
                            view.setImageBitmap(bitmap);
                        }
                    }
                }
            });
        }
    }

    /**
     * Accepts a name only if it has no backslash and File.getName() returns it unchanged. For
     * example, ../x.jpg gives x.jpg and is rejected, while bob.jpg passes.
     */
    private static boolean isPlainFileName(String name){
        return name.indexOf('\\') < 0 && name.equals(new File(name).getName());
    }
}
