package com.branezo.utils;

import com.branezo.file.util.ZipUtils;
import com.branezo.toolkit.utils.LogUtils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Path-based file steps of the log capture; folders are made, removed and zipped by the file
 * module's FileUtil and ZipUtils.
 */
public class FileUtil {

    public static void createDir(String path) {
        com.branezo.file.util.FileUtil.createDir(path);
    }

    public static void deleteDir(String path) {
        com.branezo.file.util.FileUtil.deleteFileOrFolder(new File(path));
    }

    public static boolean copyFile(String src, String dst) {
        try {
            // Overwrites dst. A missing source or a missing target folder makes Files.copy throw,
            // and the method returns false.
            Files.copy(new File(src).toPath(), new File(dst).toPath(), StandardCopyOption.REPLACE_EXISTING);
            return true;
        } catch (IOException e) {
            LogUtils.e("copyFile " + src + " -> " + dst + ": " + e.getMessage());
            return false;
        }
    }

    /** Renames a file inside {@code dir}; each name may start with a separator or not. */
    public static boolean renameFile(String dir, String oldName, String newName) {
        // renameTo gives only false on failure; the cause is not reported.
        return new File(dir, oldName).renameTo(new File(dir, newName));
    }

    /** Zips the folder (entries start with its name) into zipPath; false if that failed. */
    public static boolean zipFileAtPath(String srcDir, String zipPath) {
        try {
            // Every exception, runtime ones included, is logged and turned into false.
            ZipUtils.zipFolder(srcDir, zipPath);
            return true;
        } catch (Exception e) {
            LogUtils.e("zipFileAtPath " + srcDir + ": " + e.getMessage());
            return false;
        }
    }
}
