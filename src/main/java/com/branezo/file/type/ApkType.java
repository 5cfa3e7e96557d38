/*
 * Handles APK entries: opening one only shows a short toast with the file_open_custom_type string,
 * and the icon is always the bundled ic_file_other drawable, with no configured override.
 */
package com.branezo.file.type;

import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.branezo.file.R;
import com.branezo.file.common.FileType;

public class ApkType extends FileType {
    @Override
    public void openFile(String path, View v) {
        Toast.makeText(v.getContext(), v.getContext().getString(R.string.file_open_custom_type), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void loadingFile(String path, ImageView v) {
        v.setImageResource(R.drawable.ic_file_other);
    }
}
