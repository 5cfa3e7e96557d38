/*
 * Static file-system helpers with no shared state. Opening a file and clearing the stored path are
 * handed to other classes. Directory creation, entry counting and recursive deletion use
 * java.io.File directly, and createDir reports its result as one of the three FLAG constants
 * instead of throwing.
 */
package com.branezo.file.util;

import android.view.View;

import com.branezo.file.common.FileTypeManage;
import com.branezo.file.content.FileContent;
import com.branezo.toolkit.utils.LogUtils;

import java.io.File;

public final class FileUtil {
    /** 创建文件夹成功标志 */
    public static final int FLAG_SUCCESS = 1;
    /** 文件夹已存标志 */
    public static final int FLAG_EXISTS = 2;
    /** 创建文件夹失败标志 */
    public static final int FLAG_FAILED = 3;
    private static final String TAG = "FileUtil";

    /**
     * 打开文件
     * @param path        路径
     * @param containerId 视图
     */
    public static void openFile(String path, View containerId) {
        FileTypeManage.getTypeManager().openFile(path, containerId);
    }

    /**
     * 重置所有文件配置信息
     */
    public static void resetAll() {
        FileContent.getFileConfig().setFilePath("");
    }


    /**
     * 创建文件夹
     * @param path 文件夹路径
     *
     * @return int {@link #FLAG_EXISTS}表示已存
     */
    public static int createDir(String path) {
        File file = new File(path);
        // A regular file at the path also counts as existing, so FLAG_EXISTS comes back without
        // any check that the path is a directory.
        if(file.exists()) {
            LogUtils.w("The directory [ "+path+" ] has already exists");
            return FLAG_EXISTS;
        }

        // The File was already built above, so the added separator changes only the logged text.
        if(!path.endsWith(File.separator)) {
            path += File.separator;
        }

        // 创建文件夹
        if(file.mkdirs()) {
            LogUtils.d("create directory [ "+path+" ] success");
            return FLAG_SUCCESS;
        }

        LogUtils.e("create directory [ "+path+" ] failed");
        return FLAG_FAILED;
    }

    /**
     * 查看文件夹下内容数
     * @param path 目录路径
     * @return String
     */
    public static String getFileSizeForDir(String path) {
        File file = new File(path);
        File[] files = file.listFiles();
        // listFiles gives null for a missing, non-directory or unreadable path, and all of these
        // report "0". Otherwise only direct children count: two files and one subfolder give "3".
        if(files == null) {
            return "0";
        }
        return String.valueOf(files.length);
    }


    /**
     * 递归删除文件
     * @param file 文件或文件夹
     */
    public static void deleteFileOrFolder(File file) {
        // Null or missing input does nothing.
        if(file != null && file.exists()) {

            if(file.isFile()) {
                file.delete();
                return;
            }

            File[] files = file.listFiles();
            if(files != null) {
                // Delete results are ignored, so a child that cannot be removed stays, and the
                // final delete of its non-empty parent then returns false silently.
                for(File f : files) {
                    if(f.isFile()) {
                        f.delete();
                    } else if(f.isDirectory()) {
                        deleteFileOrFolder(f);
                    }
                }
            }
            file.delete();
        }
    }

}
