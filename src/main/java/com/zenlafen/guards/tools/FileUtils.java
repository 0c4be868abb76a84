package com.zenlafen.guards.tools;

import android.content.Context;

import com.zenlafen.guards.app.StoragePaths;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {
    public static void createAppDirs() throws IOException {
        String[] dirs = {StoragePaths.rootDir, StoragePaths.rootDirAlias, StoragePaths.audioDir, StoragePaths.headDir,
                StoragePaths.picDir, StoragePaths.videoDir, StoragePaths.authenPicDir};
        for (String dir : dirs) {
            File file = new File(dir);
            // Existing directories are skipped. Creation failure throws, including when the path
            // exists as a plain file.
            if (!file.isDirectory() && !file.mkdirs()) {
                throw new IOException("cannot create " + dir);
            }
        }
    }

    /**
     * The raw resource stream is closed by copy.
     */
    public static void copyRawResource(Context context, int rawResId, String destPath) throws IOException {
        copy(context.getResources().openRawResource(rawResId), destPath);
    }

    public static void copyFile(String srcPath, String destPath) throws IOException {
        copy(new FileInputStream(srcPath), destPath);
    }

    private static void copy(InputStream in, String destPath) throws IOException {
        // Both streams close even on failure. The destination is overwritten, and a partial file
        // can remain if the copy throws.
        try (InputStream input = in; OutputStream out = new FileOutputStream(destPath)) {
            byte[] buffer = new byte[8192];
            int count;
            // read returns -1 at end of stream, which ends the loop.
            while ((count = input.read(buffer)) > 0) {
                out.write(buffer, 0, count);
            }
        }
    }

    public static void deleteFile(String path) {
        // The boolean result of delete is ignored, and a missing file is not an error.
        new File(path).delete();
    }
}
