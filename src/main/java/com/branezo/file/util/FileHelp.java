package com.branezo.file.util;

import com.branezo.file.common.FileType;
import com.branezo.file.common.FileTypeManage;
import com.branezo.file.content.FileContent;
import com.branezo.toolkit.utils.FileUtils;

public final class FileHelp {
    /**
     * 获取文件大小
     * @param path 文件绝对路径
     * @return String
     */
    public static String getFileSize(String path) {
        // The byte length of the file is formatted into a readable size string.
        return FileUtils.getFileSize(FileContent.toFile(path).length());
    }

    /**
     * 获取文件类型
     * @param path 文件绝对路径
     * @return FileType
     */
    public static FileType getFileType(String path) {
        return FileTypeManage.getTypeManager().getFileType(path);
    }

    /**
     * 通过文件后缀 获取相应的文件类型
     * @param suffix 后缀
     * @return String
     */
    public static String getFileTypeBySuffix(String suffix) {
        // Returns a type name as a String, unlike getFileType, which returns a FileType.
        return FileContent.getFileType(suffix);
    }
}
