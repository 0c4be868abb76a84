/*
 * Wraps one MediaRecorder for a single recording. start writes AMR narrowband audio from the
 * microphone to a time-stamped file under StoragePaths.audioDir. stop ends and releases the
 * recorder, then keeps or deletes the file by its size, reporting rejections to the
 * RecordErrorListener by code. Because stop also nulls the recorder, each instance records once,
 * and a later stop returns null.
 */
package com.zenlafen.guards.ui.view.chatbar;

import android.media.MediaRecorder;

import com.zenlafen.guards.app.StoragePaths;

import java.io.File;
import java.io.IOException;

public class VoiceRecorder {
    private MediaRecorder recorder = new MediaRecorder();
    private String filePath;
    private int minSizeKb = 1;// 最小录音文件大小（KB）
    /**
     * Files larger than this many KB, counted with integer division, are deleted as too large.
     */
    private static int maxSizeKb = 100;
    /**
     * RecordBar's timer ends a recording once its duration reaches this many seconds.
     */
    public static int maxDurationSec=61;
    public static int stepSeconds=1;
    private boolean recording = false;
    private RecordErrorListener listener;

    public VoiceRecorder(RecordErrorListener l){
        listener=l;
    }

    public void start(){
        // IOException and IllegalStateException are both caught here, so a failed start is noticed
        // only in stop, where a missing or empty file leads to code 18.
        try {
            // The millisecond timestamp gives each recording its own file name; no extension is
            // added.
            filePath = StoragePaths.audioDir + "record" + System.currentTimeMillis() ;
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);// 设置录音的声音来源
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);// 设置录制的声音输出格式（必须在设置声音编码格式之前设置）
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);// 设置声音编码格式
            recorder.setAudioSamplingRate(8000);// 最终输出的音频的抽样率（赫兹）
            recorder.getMaxAmplitude();
            File file = new File(filePath);
            // Any existing file with the same name is removed before recording starts.
            if (file.exists()) {
                file.delete();
            }
            recorder.setOutputFile(filePath);
            recorder.prepare();//开始准备录制
            recorder.start();
        }
        catch ( IOException e)
        {
        }
        catch (IllegalStateException ex){
            ex.printStackTrace();
        }
    }




    /**
     * With post false, the file is deleted and null is returned. Otherwise, using the size in
     * whole KB: 0 bytes gives code 18, over 100 KB gives 16 and under 1 KB gives 17, each deleting
     * the file and returning null; any other size returns the path. Example: 150,000 bytes is 146
     * KB, giving 16; 700 bytes is 0 KB, giving 17.
     */
    public String stop(boolean post)//是否记录文件
    {
        String resultPath=null;
        if (recorder != null) {
            try {
                recorder.stop();
            }catch (Exception e){
                e.printStackTrace();
            }
            // Released even when stop throws, so the microphone is given back at once.
            recorder.release();
            recorder = null;
           File file = new File(filePath);
           if (!post){
               file.delete();
               filePath=null;
            }else if (file.length() / 1024 > maxSizeKb||file.length()==0) {
               boolean empty = file.length()==0;
               file.delete();
               filePath=null;
                //文件过大
               if (empty){
                   listener.onRecordError(18);
               }else {
                   listener.onRecordError(16);
               }
            } else if (file.length() == 0) {
                file.delete();
               filePath=null;
            } else if (file.length() / 1024 < minSizeKb) {
               file.delete();
               filePath=null;
               listener.onRecordError(17);
            }else {
               resultPath=filePath;
           }
        }
        return resultPath;
    }


    /**
     * Returns MediaRecorder's peak amplitude since the previous call, or 0 once stop has run or
     * the call throws.
     */
    public double getAmplitude() {
        if (recorder != null){
            try {
                return recorder.getMaxAmplitude();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        return 0;
    }
}
