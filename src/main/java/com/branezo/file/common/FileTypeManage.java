/*
 * One shared instance fills a table of eighteen suffixes to their FileType objects when the class
 * loads; getFileType picks one by the suffix of the path, and loadingFile and openFile hand the
 * path on to that type. Paths without a known suffix share a single OtherType.
 */
package com.branezo.file.common;

import android.view.View;
import android.widget.ImageView;

import com.branezo.file.type.ApkType;
import com.branezo.file.type.BmpType;
import com.branezo.file.type.DocType;
import com.branezo.file.type.DocxType;
import com.branezo.file.type.JpegType;
import com.branezo.file.type.JpgType;
import com.branezo.file.type.Mp3Type;
import com.branezo.file.type.Mp4Type;
import com.branezo.file.type.OtherType;
import com.branezo.file.type.PdfType;
import com.branezo.file.type.PngType;
import com.branezo.file.type.PptType;
import com.branezo.file.type.PptxType;
import com.branezo.file.type.SvgType;
import com.branezo.file.type.TxtType;
import com.branezo.file.type.XlsType;
import com.branezo.file.type.XlsxType;
import com.branezo.file.type.XmlType;
import com.branezo.file.type.ZipType;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Maps a file path or name to its FileType by the suffix after the last dot, ignoring case; a
 * name without a known suffix is OtherType.
 */
public final class FileTypeManage {
    /**
     * Created when the class loads, so the table is full before any caller gets the manager.
     */
    private static final FileTypeManage TYPE_MANAGER = new FileTypeManage();

    private final Map<String, FileType> types = new HashMap<>();
    /**
     * Shared fallback for a null path, a name with no dot and an unknown suffix.
     */
    private final FileType other = new OtherType();

    private FileTypeManage() {
        types.put("apk", new ApkType());
        types.put("bmp", new BmpType());
        types.put("doc", new DocType());
        types.put("docx", new DocxType());
        types.put("jpeg", new JpegType());
        types.put("jpg", new JpgType());
        types.put("mp3", new Mp3Type());
        types.put("mp4", new Mp4Type());
        types.put("pdf", new PdfType());
        types.put("png", new PngType());
        types.put("ppt", new PptType());
        types.put("pptx", new PptxType());
        types.put("svg", new SvgType());
        types.put("txt", new TxtType());
        types.put("xls", new XlsType());
        types.put("xlsx", new XlsxType());
        types.put("xml", new XmlType());
        types.put("zip", new ZipType());
    }

    public static FileTypeManage getTypeManager() {
        return TYPE_MANAGER;
    }

    public FileType getFileType(String path) {
        if (path == null) {
            return other;
        }
        // Cuts to the name after the last slash, so a dot in a folder name is not taken for the
        // suffix; with no slash lastIndexOf gives -1 and the whole path stays.
        String name = path.substring(path.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        // Example: "/sdcard/A.Report.PDF" gives the name "A.Report.PDF", suffix "PDF", lowered to
        // "pdf", so PdfType; "notes." gives an empty suffix and OtherType. Locale.ROOT keeps the
        // lowering the same whatever the device locale.
        FileType type = dot < 0 ? null : types.get(name.substring(dot + 1).toLowerCase(Locale.ROOT));
        return type != null ? type : other;
    }

    public void loadingFile(String path, ImageView v) {
        getFileType(path).loadingFile(path, v);
    }

    public void openFile(String path, View v) {
        getFileType(path).openFile(path, v);
    }
}
