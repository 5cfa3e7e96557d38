/*
 * Stand-in for the device ROM's vendor system API (com.system.api): access to the reserved MDM
 * block of the FRP partition. The device's system image alone has it; this stand-in keeps the
 * block in a file of the app's private storage so what is written reads back. Called members only.
 */
package com.system.api;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class MdmApi {
    private static final int BLOCK_SIZE = 4096;
    private static MdmApi sInstance;
    private final File mBlock;

    private MdmApi(Context context) {
        mBlock = new File(context.getApplicationContext().getFilesDir(), "mdm_frp.bin");
    }

    public static synchronized MdmApi getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new MdmApi(context);
        }
        return sInstance;
    }

    /** Returns the number of bytes written, or -1 when the range is outside the block. */
    public synchronized int writeMdmData(int offset, byte[] data) {
        if (data == null || offset < 0 || offset + data.length > BLOCK_SIZE) {
            return -1;
        }
        try (RandomAccessFile file = new RandomAccessFile(mBlock, "rw")) {
            file.setLength(BLOCK_SIZE);
            file.seek(offset);
            file.write(data);
            return data.length;
        } catch (IOException e) {
            return -1;
        }
    }

    /** Returns len bytes from offset; bytes never written read as zero. */
    public synchronized byte[] readMdmData(int offset, int len) {
        if (offset < 0 || len < 0 || offset + len > BLOCK_SIZE) {
            return null;
        }
        byte[] data = new byte[len];
        if (!mBlock.exists()) {
            return data;
        }
        try (RandomAccessFile file = new RandomAccessFile(mBlock, "r")) {
            file.seek(offset);
            file.read(data);
            return data;
        } catch (IOException e) {
            return null;
        }
    }
}
