/*
 * Downloads an update APK to StoragePaths.apkPath and reports progress in notification id 0.
 * onStartCommand reads the URL from the downLoadPath extra, sets up the notification and hands the
 * service to a DownloadTask on a new thread. downloadApk streams the file and redraws a progress
 * layout. The Handler turns message 0 into a tap-to-install notification and message 1 into a
 * failure notice, and both end the service. Progress and byte counters are fields, so they carry
 * over between downloadApk calls on one instance.
 */
package com.zenlafen.guards.server;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.zenlafen.guards.R;
import com.zenlafen.guards.app.StoragePaths;
import com.zenlafen.guards.ui.activity.AppActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UpdateService extends Service {
    private NotificationCompat.Builder notificationBuilder;
    private int status = 0;
    File cacheDir = null;
    File apkFile = null;
    private NotificationManager mNotificationManager = null;
    Notification notification = null;
    Intent homeIntent = null;
    PendingIntent contentIntent = null;
    String appName = "大卫兵";
    String downloadPath="";

    int lastPercent = 0;
    /**
     * When above zero, downloadApk sends a Range header asking for bytes from this offset onward.
     */
    int downloadedOffset = 0;
    /**
     * Cumulative byte count. downloadApk adds to it and returns it, and it is not reset on each
     * call.
     */
    long bytesDownloaded = 0;
    int totalLength = 0;



    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent starts no download and sets nothing up.
        if(intent==null) return super.onStartCommand(intent,flags,startId);
        downloadPath = intent.getStringExtra("downLoadPath");
        String state = Environment.getExternalStorageState();
        // cacheDir and apkFile are assigned only when external storage is mounted.
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            cacheDir = new File(StoragePaths.rootDirAlias);
            this.apkFile = new File(StoragePaths.apkPath);
        }

        this.mNotificationManager =  (NotificationManager) getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        this.notification = new Notification();
        this.homeIntent = new Intent(this, AppActivity.class);
        this.contentIntent = PendingIntent.getActivity(this,0,this.homeIntent, 0);
        this.notificationBuilder = new NotificationCompat.Builder(this);
        // Shows 0% before the download thread starts, so the notification exists while the first
        // bytes arrive.
        updateNotification(null,appName,"0%");
        new Thread(new DownloadTask(this)).start();
        return super.onStartCommand(intent, flags, startId);
    }

    final void updateNotification(String ticker,String title,String content){
        this.notificationBuilder.setContentText(content).
            setSmallIcon(R.mipmap.ic_launcher).setContentTitle(title).setOngoing(true).setContentIntent(contentIntent);
        if(ticker!=null)this.notificationBuilder.setTicker(ticker);
        // Every update is posted as ongoing under id 0, so it replaces the previous one and cannot
        // be swiped away.
        this.mNotificationManager.notify(0,this.notificationBuilder.build());
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Created on the thread that builds the service, so messages posted from the download thread
     * are handled there.
     */
    final Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what){
                case 0:
                    Uri uri = Uri.fromFile(apkFile);
                    Intent installIntent = new Intent(Intent.ACTION_VIEW);
                    installIntent.setDataAndType(uri, "application/vnd.android.package-archive");
                    // contentIntent is replaced before updateNotification, so tapping the finished
                    // notice opens the package installer for apkFile.
                    contentIntent = PendingIntent.getActivity(UpdateService.this, 0, installIntent, 0);
                    notification.defaults = Notification.DEFAULT_SOUND;//设置为默认的声音
                    updateNotification(null,appName,"下载完成,请点击安装");
                    stopSelf();
                    break;
                // Case 1 sets the failure text and then falls through to default, which stops the
                // service as any other code does.
                case 1:
                    updateNotification(null,appName,"下载失败");
                default:
                    stopSelf();
                    break;
            }
        }
    };

    public long downloadApk(String requestUrl, File targetFile)throws Exception{

        HttpURLConnection httpConnection=null;
        InputStream is = null;
        FileOutputStream os = null;
        try{
            java.net.URL url=new URL(requestUrl);

            httpConnection=(HttpURLConnection) url.openConnection();



            httpConnection.setRequestProperty("User-Agent", "PacificHttpClient");
            if(downloadedOffset>0)
                httpConnection.setRequestProperty("RANGE", new StringBuilder().append("bytes=").append(downloadedOffset).append("-").toString());
            // Waits up to 10 s to connect and up to 20 s between reads.
            httpConnection.setConnectTimeout(10000);
            httpConnection.setReadTimeout(20000);
            totalLength = httpConnection.getContentLength();
            // Only 404 is rejected here; any other status code goes on to read the body.
            if (httpConnection.getResponseCode() == HttpURLConnection.HTTP_NOT_FOUND) {
                throw new Exception("fail!");
            }

            is=httpConnection.getInputStream();
            os=new FileOutputStream(targetFile,false);
            byte buffer[]=new byte[4096];
            int readsize=0;

            while((readsize=is.read(buffer))>0){
                os.write(buffer,0,readsize);
                bytesDownloaded+=readsize;
                // For example, 1,000,000 of 4,000,000 bytes gives 25. The long product keeps large
                // files from overflowing int.
                int percent = (int)(bytesDownloaded*100/totalLength);
                // The shown percentage moves by one per chunk. With a real percent of 25 and
                // lastPercent at 1, 24 > 1, so it becomes 2. It keeps climbing one step per chunk
                // until it is within one of the real value.
                if(lastPercent==0 || (percent-1)>lastPercent){
                    lastPercent++;

                    notification = this.notificationBuilder.build();
                    // Each step rebuilds the notification with the custom progress layout, showing
                    // the bar at lastPercent out of 100.
                    notification.contentView = new RemoteViews(this.getPackageName(), R.layout.update_notification_item);
                    notification.contentView.setTextViewText(R.id.notificationTitle, "正在下载 " + appName);
                    notification.contentView.setImageViewBitmap(R.id.notificationImage, BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_launcher));
                    notification.contentView.setProgressBar(R.id.notificationProgress, 100, lastPercent, false);
                    notification.contentView.setTextViewText(R.id.notificationPercent, lastPercent + "%");
                    this.mNotificationManager.notify(0, notification);
                }
            }
            return bytesDownloaded;
        } finally {
            // Runs on success and on exceptions alike: it disconnects, then closes both streams.
            if(httpConnection!=null) httpConnection.disconnect();
            if(is!=null) is.close();
            if(os!=null) os.close();
        }
    }
}
