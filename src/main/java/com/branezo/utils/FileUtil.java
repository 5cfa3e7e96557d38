package com.branezo.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * File helpers of the log capture: folders, copies, renames and zipping a folder. Failures are
 * answered with false, never thrown.
 */
public class FileUtil {

    public static boolean createDir(String path) {
        File dir = new File(path);
        return dir.isDirectory() || dir.mkdirs();
    }

    /** Deletes the folder with everything in it. */
    public static boolean deleteDir(String path) {
        return delete(new File(path));
    }

    private static boolean delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        return !file.exists() || file.delete();
    }

    public static boolean copyFile(String from, String to) {
        try {
            File target = new File(to);
            if (target.getParentFile() != null) {
                target.getParentFile().mkdirs();
            }
            Files.copy(new File(from).toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
            return true;
        } catch (IOException | SecurityException e) {
            return false;
        }
    }

    /** Renames dir/oldName to dir/newName. */
    public static boolean renameFile(String dir, String oldName, String newName) {
        return new File(dir, oldName).renameTo(new File(dir, newName));
    }

    /** Zips the folder (or file) at src, paths inside the zip relative to it, into zipPath. */
    public static boolean zipFileAtPath(String src, String zipPath) {
        File source = new File(src);
        if (!source.exists()) {
            return false;
        }
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(zipPath))) {
            zip(zip, source, source.isDirectory() ? "" : source.getName());
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private static void zip(ZipOutputStream zip, File file, String name) throws IOException {
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    zip(zip, child, name.isEmpty() ? child.getName() : name + "/" + child.getName());
                }
            }
            return;
        }
        zip.putNextEntry(new ZipEntry(name));
        try (InputStream in = new FileInputStream(file)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                zip.write(buffer, 0, read);
            }
        }
        zip.closeEntry();
    }
}
