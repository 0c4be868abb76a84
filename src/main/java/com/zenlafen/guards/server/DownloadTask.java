package com.zenlafen.guards.server;

import android.os.Message;

import com.zenlafen.guards.tools.DebugLog;

/**
 * Downloads the update file.
 */
class DownloadTask implements Runnable {

    final UpdateService service;

    /**
     * The message sent to the service handler: 0 once the file was downloaded, 1 on failure.
     */
    Message message;

    /**
     *
     * @param service Caller service.
     */
    DownloadTask(UpdateService service) {
        this.service = service;
        this.message = service.handler.obtainMessage();
    }

    /**
     * Downloads the file into the save file.
     */
    @Override
    public void run() {
        message.what = 0;
        try {
            if (!service.saveDir.exists()) {
                service.saveDir.mkdirs();
            }
            if (!service.saveFile.exists()) {
                service.saveFile.createNewFile();
            }
            service.progress = 0;
            long downSize = service.downloadFile(service.downloadUrl, service.saveFile);
            DebugLog.logKeyValue("UpdateService", "downSize = " + downSize);
            if (downSize > 0) {
                service.handler.sendMessage(message);
            }
        } catch (Exception e) {
            e.printStackTrace();
            DebugLog.logKeyValue("UpdateService", "downSize = " + e.toString());
            message.what = 1;
            service.handler.sendMessage(message);
        }
    }
}
