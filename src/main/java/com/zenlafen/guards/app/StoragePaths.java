package com.zenlafen.guards.app;

import android.os.Environment;

/**
 * Every path sits under one folder on external storage. Directory names end in "/" so file names
 * can be appended directly.
 */
public class StoragePaths {
    public static final String rootDir = Environment.getExternalStorageDirectory() + "/guards/";
    /**
     * Same string as rootDir. createAppDirs finds it already made and skips it.
     */
    public static final String rootDirAlias = rootDir;
    public static final String audioDir = rootDir + "audio/";
    public static final String headDir = rootDir + "head/";
    public static final String picDir = rootDir + "pic/";
    public static final String videoDir = rootDir + "video/";
    public static final String authenPicDir = rootDir + "authen/";
    public static final String takePhotoPath = rootDir + "photo.jpg";
    public static final String apkPath = rootDir + "guards.apk";
    public static final String serviceDocPath = rootDir + "service.docx";
    public static final String secretDocPath = rootDir + "secret.docx";
    public static final String downloadUrl = "http://app-server.example/guards/download";
    public static final int pollInterval = 5000;
}
