/*
 * Extracts ZIP archives into a directory, builds an archive from a file or directory tree, opens
 * one entry as a stream, and lists entry names as File objects. Both extraction overloads read
 * entries in order from one ZipInputStream. Each entry is resolved against the target folder and
 * passed through isInsideFolder, so anything that would land outside it is not written.
 * Compression recurses through the tree and names each entry by its path relative to the source's
 * parent directory.
 */
package com.branezo.file.util;

import com.branezo.toolkit.utils.LogUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * 压缩、解压缩及列出压缩文件内容
 */
public class ZipUtils {
    public static final String TAG = "ZIP";

    /**
     * 解压缩
     *
     * @param zipFile 压缩文件
     * @param folder  解压缩后放置的目录
     */
    public static void unZipFolder(String zipFile, String folder) throws Exception {
        // 定义输出流对象
        OutputStream out = null;
        // 定义压缩输入流对象
        ZipInputStream in = new ZipInputStream(new FileInputStream(zipFile));
        // 定义一个ZIP条目
        ZipEntry entry = null;
        // 定义一个文件对象
        File outFile = null;
        // 定义一个缓冲区
        byte[] buffer = new byte[1024];
        int len = 0;
        try {
            // 开始循环遍历
            while ((entry = in.getNextEntry()) != null) {
                // 获取文件名
                String fileName = entry.getName();
                // 对文件类型做判断
                if (entry.isDirectory()) {
                    // 文件是文件夹，去掉最后面的字符'/'
                    String name = fileName.substring(0, fileName.length() - 1);
                    // Directory entry names end in '/', which the substring above drops, so
                    // "docs/img/" becomes folder + separator + "docs/img".
                    File dir = new File(folder + File.separator + name);
                    // 跳过指向目标目录之外的条目
                    if (isInsideFolder(folder, dir)) {
                        // 以文件名为文件夹名创建文件夹
                        dir.mkdirs();
                    }
                } else {
                    // Every file entry is logged at error level, before the containment check.
                    LogUtils.e(folder + File.separator + fileName);
                    // 文件是文件
                    outFile = new File(folder + File.separator + fileName);
                    // 跳过指向目标目录之外的条目
                    if (!isInsideFolder(folder, outFile)) {
                        // Skipping is enough here, because the next getNextEntry call moves past
                        // the unread data of this entry.
                        continue;
                    }
                    // Parents are created here because a file entry can arrive before its
                    // directory entry, or without one. An existing file is truncated and
                    // overwritten by FileOutputStream.
                    if (!outFile.exists()) {
                        LogUtils.e("Create the file:" + folder + File.separator + fileName);
                        // 如果文件夹不存在先创建文件夹
                        outFile.getParentFile().mkdirs();
                        // 创建对应文件
                        outFile.createNewFile();
                    }
                    // 实例化输出流
                    out = new FileOutputStream(outFile);
                    // 开始写入内容
                    while ((len = in.read(buffer)) != -1) {
                        // read returns -1 at the end of the current entry, not of the archive, so
                        // this loop copies exactly one entry's bytes.
                        out.write(buffer, 0, len);
                        out.flush();
                    }
                    // Each file gets its own stream. out still points to it afterwards, and
                    // closing an already closed stream again in finally has no effect.
                    out.close();
                }
            }
        } finally {
            // Closed on any error too, not only on normal completion.
            in.close();
            // out is null only when no file entry reached the output step.
            if (out != null) {
                out.close();
            }
        }
    }

    /**
     * 判断目标文件是否位于指定目录内
     */
    private static boolean isInsideFolder(String folder, File target) throws IOException {
        // getCanonicalPath resolves ".." and symbolic links. With folder /data/out, the entry
        // "../x" resolves to /data/x and is rejected.
        String base = new File(folder).getCanonicalPath();
        String path = target.getCanonicalPath();
        // Comparing against base plus separator stops a sibling such as /data/outer from passing
        // as inside /data/out.
        return path.equals(base) || path.startsWith(base + File.separator);
    }

    /**
     * 解压缩
     *
     * @param zipFile  压缩文件
     * @param folder   解压缩后放置的目录
     * @param fileName not used: each entry is written under its own name
     */
    public static void unZipFolder(String zipFile, String folder, String fileName) throws Exception {
        // 定义输出流对象
        OutputStream out = null;
        // 定义压缩输入流对象
        ZipInputStream in = new ZipInputStream(new FileInputStream(zipFile));
        // 定义一个ZIP条目
        ZipEntry entry = null;
        // 定义一个文件对象
        File outFile = null;
        // 定义一个缓冲区
        byte[] buffer = new byte[1024];
        // Same flow as the two-argument overload, and the fileName parameter is overwritten with
        // each entry's name.
        int len = 0;
        try {
            // 开始循环遍历
            while ((entry = in.getNextEntry()) != null) {
                // 获取文件名
                fileName = entry.getName();
                // 对文件类型做判断
                if (entry.isDirectory()) {
                    // 文件是文件夹，去掉最后面的字符
                    String name = fileName.substring(0, fileName.length() - 1);
                    // As above, the trailing '/' is removed before the directory path is built and
                    // checked.
                    File dir = new File(folder + File.separator + name);
                    // 跳过指向目标目录之外的条目
                    if (isInsideFolder(folder, dir)) {
                        // 以文件名为文件夹名创建文件夹
                        dir.mkdirs();
                    }
                } else {
                    LogUtils.e(folder + File.separator + fileName);
                    // 文件是文件
                    outFile = new File(folder + File.separator + fileName);
                    // 跳过指向目标目录之外的条目
                    if (!isInsideFolder(folder, outFile)) {
                        // Entries that resolve outside folder are skipped without being read, and
                        // getNextEntry moves past their data.
                        continue;
                    }
                    if (!outFile.exists()) {
                        LogUtils.e("Create the file:" + folder + File.separator + fileName);
                        // 如果文件夹不存在先创建文件夹
                        outFile.getParentFile().mkdirs();
                        // 创建对应文件
                        outFile.createNewFile();

                    }
                    // 实例化输出流
                    out = new FileOutputStream(outFile);
                    // 开始写入内容
                    while ((len = in.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                        out.flush();
                    }
                    out.close();
                }
            }
        } finally {
            // Runs on normal exit and on exceptions, closing the archive stream and the last
            // output stream.
            in.close();
            if (out != null) {
                out.close();
            }
        }
    }

    /**
     * 压缩
     * folderString      需要压缩的目录
     * fileString        压缩文件
     */
    public static void zipFolder(String folderString, String fileString) throws Exception {
        // 创建压缩对象
        ZipOutputStream zipOutputSteam = new ZipOutputStream(new FileOutputStream(fileString));
        // The path is split into parent and name. For "/sdcard/a" the base is "/sdcard/" and every
        // entry name starts with "a".
        File file = new File(folderString);
        LogUtils.d("---->" + file.getParent()+"==="+file.getAbsolutePath());
        // 执行压缩
        zipFiles(file.getParent() + File.separator, file.getName(), zipOutputSteam);
        // 结束,关闭
        zipOutputSteam.finish();
        zipOutputSteam.close();
    }

    /**
     * 执行压缩
     *
     * @param folderString    压缩起点的目录路径
     * @param fileString      要压缩的文件或文件夹相对 folderString 的路径，即条目名
     * @param zipOutputSteam  用于文件写入压缩对象
     */
    private static void zipFiles(String folderString, String fileString, ZipOutputStream
            zipOutputSteam) throws Exception {
        LogUtils.d("folderString:" + folderString + "\nfileString:" + fileString + "\n==========================");
        // A null stream makes the call return without writing anything.
        if (zipOutputSteam == null)
            return;
        // The on-disk path is always base plus the relative entry name, so recursion only grows
        // fileString.
        File file = new File(folderString + fileString);
        if (file.isFile()) {
            // The relative path doubles as the entry name, e.g. "a/b.txt".
            ZipEntry zipEntry = new ZipEntry(fileString);
            FileInputStream inputStream = new FileInputStream(file);
            // putNextEntry must come before the data writes, and closeEntry below ends the entry.
            zipOutputSteam.putNextEntry(zipEntry);

            // 写入数据
            int len;
            byte[] buffer = new byte[4096];

            while ((len = inputStream.read(buffer)) != -1) {
                zipOutputSteam.write(buffer, 0, len);
            }
            inputStream.close();
            zipOutputSteam.closeEntry();
        } else {
            // 文件夹
            String fileList[] = file.list();
            // 没有子文件和压缩
            if (fileList.length <= 0) {
                // An empty directory is stored as an entry whose name ends with the separator, '/'
                // on Android, so ZipEntry.isDirectory() reports it as a directory when it is read
                // back.
                ZipEntry zipEntry = new ZipEntry(fileString + File.separator);
                zipOutputSteam.putNextEntry(zipEntry);
                zipOutputSteam.closeEntry();
            }
            // 子文件和递归
            for (String string : fileList) {
                // Child names are joined with '/', the ZIP entry separator, so "a" and "b.txt"
                // give "a/b.txt".
                zipFiles(folderString, fileString + "/" + string, zipOutputSteam);
            }
        }
    }

    /**
     * 解压一个文件
     *
     * @param sourceZip zip文件
     * @param entryName sourceZip文件下的一个条目
     * @throws Exception
     */
    public static InputStream upZip(String sourceZip, String entryName) throws Exception {
        ZipFile zipfile = new ZipFile(sourceZip);
        ZipEntry zipEntry = zipfile.getEntry(entryName);
        // If entryName is absent, getEntry gives null and getInputStream throws.
        try {
            // Closing the returned stream closes the ZipFile as well.
            return new FilterInputStream(zipfile.getInputStream(zipEntry)) {
                @Override
                public void close() throws IOException {
                    // The entry stream is closed before the ZipFile that backs it.
                    super.close();
                    zipfile.close();
                }
            };
        } catch (Exception e) {
            // Any failure while opening the entry stream, including a missing entry, closes the
            // ZipFile before the exception is rethrown.
            zipfile.close();
            throw e;
        }
    }

    /**
     * 获取文件列表
     *
     * @param zipFile     zip文件
     * @param isGetDir    是否获取文件夹(false,不获取文件夹)
     * @param isGetFile   是否获取文件(false,不获取)
     */
    public static List<File> getFileList(String zipFile, boolean isGetDir, boolean isGetFile)
            throws Exception {
        ArrayList<File> fileList = new ArrayList<File>();
        // Entries are read in archive order and no data is extracted. Their names become relative
        // File objects that need not exist on disk.
        ZipInputStream inZip = new ZipInputStream(new FileInputStream(zipFile));
        ZipEntry zipEntry;
        String szName = "";
        while ((zipEntry = inZip.getNextEntry()) != null) {
            szName = zipEntry.getName();

            if (zipEntry.isDirectory()) {
                // 获取部件的文件夹名
                szName = szName.substring(0, szName.length() - 1);
                // The trailing '/' is removed, so "docs/" yields File("docs").
                File folder = new File(szName);
                // With both flags false the list comes back empty.
                if (isGetDir)
                    fileList.add(folder);
            } else {
                // 获取文件
                File file = new File(szName);
                if (isGetFile)
                    fileList.add(file);
            }
        }
        inZip.close();
        return fileList;
    }

}
