package com.zenlafen.guards.sensing;

import android.media.AmrInputStream;

import com.icefireym.utils.Pcm2Wav;
import com.zenlafen.guards.tools.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class PcmConverter {

	private String tag = "Pcm2AmrUtil";

	/**
	 * Turns a .pcm file into .amr through an intermediate .wav, then deletes the wav file, and the
	 * pcm file once the amr is written.
	 */
	public void convert(String pcmpath){
		File f = new File(pcmpath);
		// A missing source is silently ignored.
		if (!f.exists()) {
			return;
		}
		// 创建一个wav的文件名
		File wav = new File(pcmpath.replace(".pcm", ".wav"));
		try {
			wav.createNewFile();

			// 将pcm转换为wav
			pcmToWav(pcmpath, wav.getAbsolutePath());
			// 将wav转换为amr
			wavToAmr(wav.getAbsolutePath());
			// Only a finished conversion removes the pcm, so a failed one keeps the recording.
			FileUtils.deleteFile(pcmpath);
		} catch (IOException e) {
			e.printStackTrace();
		}
		FileUtils.deleteFile(wav.getAbsolutePath());
	}

	/**
	 * 将pcm文件转换成wav文件
	 */
	public void pcmToWav(String pcmFilePath, String toFilePath) throws IOException {
		Pcm2Wav pcm2Wav = new Pcm2Wav();
		try {
			pcm2Wav.convertAudioFiles(pcmFilePath, toFilePath);
		} catch (Exception e) {
			throw new IOException(e);
		}
	}
	/**
	 * 将wav转换为amr
	 *
	 * @param strFileName
	 *            wav
	 */
	public void wavToAmr(String strFileName) throws IOException {
		AmrInputStream amrStream;
		FileInputStream fi = new FileInputStream(strFileName);
		amrStream = new AmrInputStream(fi);

		String amrPath = strFileName.replace(".wav", ".amr");
		File amrFile = new File(amrPath);
		amrFile.createNewFile();
		OutputStream outputStream = new FileOutputStream(amrFile);
		byte[] buffer = new byte[1024];
		int i = 0;
        // AMR文件头 "#!AMR\n"
        outputStream.write(35);
        outputStream.write(33);
        outputStream.write(65);
        outputStream.write(77);
        outputStream.write(82);
        outputStream.write(10);
		// read returning 0 also ends the loop, not only -1.
		while ((i = amrStream.read(buffer)) > 0) {
			outputStream.write(buffer,0,i);
		}
		outputStream.close();
		amrStream.close();
	}
}
