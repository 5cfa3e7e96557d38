/*
 * Computes a file's MD5 digest by reading it in 8 KB chunks, and formats bytes as lower-case hex.
 */
package com.branezo.toolkit.utils;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class EncryptUtils {

    /** MD5 of the file's content as 32 lower-case hex digits; "" if it cannot be read. */
    public static String getFileMD5(String path) {
        try (InputStream in = new FileInputStream(path)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // Memory use stays at one 8 KB buffer, however large the file is.
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                digest.update(buffer, 0, read);
            }
            return toHex(digest.digest());
        } catch (IOException | NoSuchAlgorithmException e) {
            LogUtils.e("getFileMD5 " + path + ": " + e.getMessage());
            return "";
        }
    }

    public static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // Masking with 0xff turns a byte of -1 into 255, printed as "ff" without sign
            // extension; %02x pads 10 to "0a", so each byte gives two digits.
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
