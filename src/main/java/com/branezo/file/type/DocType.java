/*
 * Routes DOC files to openDOC on the shared open listener, the same callback DOCX uses, and sets
 * the icon by passing the configured DOC resource and the bundled ic_file_doc to getRes.
 */
package com.branezo.file.type;

import android.view.View;
import android.widget.ImageView;

import com.branezo.file.R;
import com.branezo.file.common.FileType;
import com.branezo.file.content.FileContent;

public class DocType extends FileType {
    @Override
    public void openFile(String path, View v) {
        FileContent.getFileHelp().getFileOpenListener().openDOC(path, v);
    }

    @Override
    public void loadingFile(String path, ImageView v) {
        v.setImageResource(getRes(FileContent.getFileConfig().getResources().getDocRes(), R.drawable.ic_file_doc));
    }
}
