package com.branezo.file.content;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.branezo.file.Function1;
import com.branezo.file.R;
import com.branezo.file.ui.FilePicActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Shared state and helpers of the file screens: the one FileConfiguration, and (through
 * getFileHelp()) how folders are listed, files opened and pictures loaded.
 */
public final class FileContent {
    /**
     * The one configuration shared by all file screens. The listing reads its sort fields each
     * time it runs, so a new choice takes effect on the next load.
     */
    private static final FileConfiguration FILE_CONFIG = new FileConfiguration();
    private static final FileContent FILE_HELP = new FileContent();
    /** Colour of the divider under each row. */
    private static final int LINE_COLOR = 0xFFE5E5E5;

    /**
     * Only pictures get a viewer. Every other kind falls through to the interface defaults, which
     * show the no-preview toast.
     */
    private final FileOpenListener fileOpenListener = new FileOpenListener() {
        @Override
        public void openImage(String path, View v) {
            Intent intent = new Intent(v.getContext(), FilePicActivity.class);
            // The picture screen has to read the path under this same key.
            intent.putExtra("picFilePath", path);
            v.getContext().startActivity(intent);
        }
    };
    private final FileLoadListener fileLoadListener = (context, path) -> {
        List<FileBean> list = new ArrayList<>();
        // listFiles() gives null when the path is not a folder or cannot be read. That case
        // returns an empty list instead of failing.
        File[] files = new File(path).listFiles();
        if (files == null) {
            return list;
        }
        for (File file : files) {
            // Hidden entries never appear in the list.
            if (!file.isHidden()) {
                list.add(new FileBean(file));
            }
        }
        list.sort(comparator(FILE_CONFIG.getSortordBy(), FILE_CONFIG.getSortord()));
        return list;
    };
    /**
     * Glide.with(imageView) ties the load to the screen that holds the view. into() cancels any
     * earlier load into the same view.
     */
    private final ImageLoadListener imageLoadListener = (imageView, file) ->
            Glide.with(imageView).load(file).into(imageView);

    private FileContent() {
    }

    public static FileConfiguration getFileConfig() {
        return FILE_CONFIG;
    }

    public static FileContent getFileHelp() {
        return FILE_HELP;
    }

    public FileOpenListener getFileOpenListener() {
        return fileOpenListener;
    }

    public FileLoadListener getFileLoadListener() {
        return fileLoadListener;
    }

    public ImageLoadListener getImageLoadListener() {
        return imageLoadListener;
    }

    /**
     * Folders come before files; within each, entries go by the field code (name ignoring case,
     * last-modified time, or bytes) in the direction code, and equal keys by name.
     */
    static Comparator<FileBean> comparator(int sortordBy, int sortord) {
        Comparator<FileBean> byName = Comparator.comparing(FileBean::getFileName, String.CASE_INSENSITIVE_ORDER);
        Comparator<FileBean> key;
        if (sortordBy == FileConfiguration.SORT_BY_DATE) {
            key = Comparator.comparingLong(FileBean::getLastModified);
        } else if (sortordBy == FileConfiguration.SORT_BY_SIZE) {
            key = Comparator.comparingLong(FileBean::getOriginalSize);
        } else {
            // Any other field code sorts by name.
            key = byName;
        }
        if (sortord == FileConfiguration.SORT_DESC) {
            // Only the chosen key is reversed. Folders still come first, and the final name
            // tie-break stays A to Z.
            key = key.reversed();
        }
        // isFile is false for folders, and false sorts first. Two files of 1024 bytes named
        // "b.txt" and "A.txt" end up A.txt then b.txt in either direction.
        return Comparator.comparing(FileBean::isFile).thenComparing(key).thenComparing(byName);
    }

    public static int getEmptyRes() {
        return R.drawable.file_empty;
    }

    public static int getFolderRes() {
        return R.drawable.ic_file_folder;
    }

    public static int getLineColor() {
        return LINE_COLOR;
    }

    public static void toast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * Pull-to-refresh runs onRefresh.
     */
    public static void property(SwipeRefreshLayout refreshLayout, Function1 onRefresh) {
        refreshLayout.setColorSchemeResources(R.color.file_accent);
        // Each pull runs onRefresh. The spinner keeps turning until something calls
        // setRefreshing(false).
        refreshLayout.setOnRefreshListener(onRefresh::invoke);
    }

    /**
     * Lets the content draw under a transparent status bar.
     */
    public static void setStatusBarTransparent(Activity activity) {
        activity.getWindow().setStatusBarColor(Color.TRANSPARENT);
        // LAYOUT_FULLSCREEN draws content under the status bar, and LAYOUT_STABLE keeps the insets
        // steady as bars show or hide. These flags replace any set before.
        activity.getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }

    public static File toFile(String path) {
        return new File(path);
    }

    /**
     * The MIME type of a file suffix, or null when it is unknown.
     */
    public static String getFileType(String suffix) {
        // Lower-cased with Locale.ROOT so "JPG" finds the same type as "jpg" under any device
        // language. A null suffix throws.
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(suffix.toLowerCase(Locale.ROOT));
    }

    /**
     * Opens a file of each kind. Only pictures have a viewer here (FilePicActivity); the other
     * kinds say that they cannot be previewed.
     */
    public interface FileOpenListener {
        void openImage(String path, View v);

        default void openDOC(String path, View v) {
            noPreview(v);
        }

        default void openAudio(String path, View v) {
            noPreview(v);
        }

        default void openVideo(String path, View v) {
            noPreview(v);
        }

        default void openPDF(String path, View v) {
            noPreview(v);
        }

        default void openPPT(String path, View v) {
            noPreview(v);
        }

        default void openTXT(String path, View v) {
            noPreview(v);
        }

        default void openXLS(String path, View v) {
            noPreview(v);
        }

        default void openZIP(String path, View v) {
            noPreview(v);
        }

        default void openOther(String path, View v) {
            noPreview(v);
        }

        static void noPreview(View v) {
            toast(v.getContext(), v.getContext().getString(R.string.no_support_preview));
        }
    }

    /**
     * Lists the entries of a folder, sorted as the configuration says.
     */
    public interface FileLoadListener {
        List<FileBean> getFileList(Context context, String path);
    }

    public interface ImageLoadListener {
        void loadImage(ImageView imageView, File file);
    }
}
