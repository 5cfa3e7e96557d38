/*
 * Routes JPEG files to the open listener's openImage callback, which JPG and PNG share, and sets
 * the icon by passing the configured JPEG resource and the bundled ic_file_jpeg to getRes.
 */
package com.branezo.file.type;

import android.view.View;
import android.widget.ImageView;

import com.branezo.file.R;
import com.branezo.file.common.FileType;
import com.branezo.file.content.FileContent;

public class JpegType extends FileType {
    @Override
    public void openFile(String path, View v) {
        FileContent.getFileHelp().getFileOpenListener().openImage(path, v);
    }

    @Override
    public void loadingFile(String path, ImageView v) {
        v.setImageResource(getRes(FileContent.getFileConfig().getResources().getJpegRes(), R.drawable.ic_file_jpeg));
    }
}
