package com.zenlafen.guards.server;

import android.os.Message;

import com.zenlafen.guards.tools.DebugLog;

/**
 * Downloads the update file.
 */
class DownloadTask implements Runnable {

    /**
     * Holds the caller's handler, download path, target file and progress counters, all read and
     * reset from run().
     */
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
        // Obtained once, so each task can send at most one message; a second send of the same
        // Message would fail.
        this.message = service.handler.obtainMessage();
    }

    /**
     * Downloads the file into the save file.
     */
    @Override
    public void run() {
        message.what = 0;
        try {
            if (!service.cacheDir.exists()) {
                service.cacheDir.mkdirs();
            }
            if (!service.apkFile.exists()) {
                service.apkFile.createNewFile();
            }
            // Progress counters restart at zero so a repeated download does not add to the
            // previous totals.
            service.bytesDownloaded = service.lastPercent = 0;
            long downSize = service.downloadApk(service.downloadPath, service.apkFile);
            DebugLog.logKeyValue("UpdateService", "downSize = " + downSize);
            // When zero or fewer bytes come back and no exception is thrown, nothing is sent to
            // the handler.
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
