// Stand-in for icefireym's Pcm2Wav: writes a 44-byte RIFF/WAVE header (PCM, mono, 8000 Hz, 16 bit) followed by the raw samples.
package com.icefireym.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class Pcm2Wav {
    public void convertAudioFiles(String pcmPath, String wavPath) throws Exception {
        int size = (int) new File(pcmPath).length();
        ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        header.put("RIFF".getBytes("US-ASCII")).putInt(36 + size).put("WAVEfmt ".getBytes("US-ASCII"))
                .putInt(16).putShort((short) 1).putShort((short) 1).putInt(8000).putInt(16000)
                .putShort((short) 2).putShort((short) 16).put("data".getBytes("US-ASCII")).putInt(size);
        InputStream in = new FileInputStream(pcmPath);
        OutputStream out = new FileOutputStream(wavPath);
        try {
            out.write(header.array());
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        } finally {
            in.close();
            out.close();
        }
    }
}
