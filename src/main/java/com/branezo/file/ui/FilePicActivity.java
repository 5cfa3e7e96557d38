/*
 * Shows one image file full screen. It loads the file named by the picFilePath extra through the
 * image loader registered on FileContent, and a tap on the image acts as back.
 */
package com.branezo.file.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.branezo.file.R;
import com.branezo.file.common.FileActivity;
import com.branezo.file.content.FileContent;

import java.io.File;

/**
 * 图片预览界面
 */
public class FilePicActivity extends FileActivity {
    private ImageView filePicShow;

    @Override
    public void init(Bundle savedInstanceState) {
        // The view must be found before the loader is given it.
        initView();
        FileContent.setStatusBarTransparent(this);
        // The launching intent must carry picFilePath; new File throws NullPointerException on a
        // null path.
        FileContent.getFileHelp().getImageLoadListener().loadImage(filePicShow,
                new File(getIntent().getStringExtra("picFilePath")));
        filePicShow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }


    @Override
    public int getContentView() {
        return R.layout.activity_file_pic;
    }

    private void initView() {
        filePicShow = findViewById(R.id.file_pic_show);
    }


}
