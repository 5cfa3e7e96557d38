/*
 * Shows a full-width dialog with a transparent background where the user types a name for a new
 * folder under the directory path passed in the arguments Bundle. newInstance stores that path in
 * the arguments and the callback in a field. onStart sizes the window, onCreateView inflates the
 * layout, and onViewCreated wires the name field and the clear, cancel and create controls.
 * Pressing create checks the trimmed name, asks FileUtil.createDir to make the directory, and
 * reports the outcome through CreateFolderListener, closing the dialog only on success.
 */
package com.branezo.file.ui.dialog;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.DialogFragment;

import com.branezo.file.R;
import com.branezo.file.util.FileUtil;
import com.branezo.toolkit.utils.LogUtils;

/**
 * 新增文件夹对话框
 */
public class CreateFolderDialog extends DialogFragment {
    /**
     * Receives every validation and creation outcome; while it is null the create button does
     * nothing at all.
     */
    private CreateFolderListener createFolderListener = null;

    /**
     * Stores filePath under the "filePath" key that initWindow reads back; the listener is set
     * directly on the instance, not in the arguments.
     */
    public static CreateFolderDialog newInstance(String filePath,CreateFolderListener createFolderListener) {
        CreateFolderDialog frg = new CreateFolderDialog();
        Bundle args = new Bundle();
        args.putString("filePath",filePath);
        frg.setArguments(args);
        frg.setCreateFolderListener(createFolderListener);
        return frg;
    }


    /**
     * Stretches the window to the full display width while keeping its current height, removes the
     * default window background, and stops a touch outside from closing the dialog.
     */
    @Override
    public void onStart() {
        super.onStart();
        //设置对话框尺寸
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        getDialog().getWindow().setLayout(dm.widthPixels,
                getDialog().getWindow().getAttributes().height);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().setCanceledOnTouchOutside(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        return inflater.inflate(R.layout.fragment_dialog_create_folder, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initWindow(view);
    }

    /**
     * The parent path and the views are captured once here by the listeners below.
     */
    private void initWindow(View view) {
        String filePath = getArguments().getString("filePath");
        AppCompatEditText etFolderName = view.findViewById(R.id.etFolderName);
        AppCompatImageView imgClearFolderName = view.findViewById(R.id.imgClearFolderName);
        AppCompatTextView tvCancel = view.findViewById(R.id.btnCancel);
        AppCompatTextView tvCreate = view.findViewById(R.id.btnCreate);
        // Focuses the name field as soon as the dialog opens.
        etFolderName.requestFocus();
        etFolderName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            // Shows the clear icon only while the field holds at least one character; the
            // setText("") in the clear handler also lands here with length 0.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                LogUtils.i(s.toString());
                if (s.length()>0){
                    imgClearFolderName.setVisibility(View.VISIBLE);
                }else {
                    imgClearFolderName.setVisibility(View.GONE);
                }
            }
            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Empties the field and hides the clear icon.
        imgClearFolderName.setOnClickListener(v -> {
            etFolderName.setText("");
            imgClearFolderName.setVisibility(View.GONE);
        });

        tvCancel.setOnClickListener(v->{
            dismiss();
        });
        // Checks run in order: blank after trim fails with folder_empty, a name containing '/'
        // fails with no_support_diagonal_line, then the directory is created. For example "  docs
        // " is trimmed to "docs" and the target becomes filePath + "/docs".
        tvCreate.setOnClickListener(v->{
            if (createFolderListener!=null){
                Editable editable = etFolderName.getText();
                if(editable!=null){
                    String content = editable.toString().trim();
                    if(content.isEmpty()){
                        createFolderListener.createFail(R.string.folder_empty);
                        return;
                    }
                    // A slash would make the name span more than one path segment.
                    if(content.contains("/")){
                        createFolderListener.createFail(R.string.no_support_diagonal_line);
                        return;
                    }
                    // 2: 已存在, 1: 创建成功
                    int result = FileUtil.createDir(filePath+"/"+content);
                    // An existing folder gets its own callback with no message id, and the dialog
                    // stays open so the name can be changed.
                    if(result==FileUtil.FLAG_EXISTS){
                        createFolderListener.fileAlreadyExist();
                        return;
                    }
                    // Only success dismisses the dialog; any other result code is reported as
                    // folder_create_fail with the dialog still open.
                    if(result==FileUtil.FLAG_SUCCESS){
                        createFolderListener.createSuccess(R.string.new_folder_added);
                        dismiss();
                    }else{
                        createFolderListener.createFail(R.string.folder_create_fail);
                    }
                }
            }


        });
    }

    public void setCreateFolderListener(CreateFolderListener createFolderListener) {
        this.createFolderListener = createFolderListener;
    }

    /**
     * Callbacks carry string resource ids, so the host decides how to show each message.
     */
    public interface CreateFolderListener{
        /**
         * 文件夹创建成功监听
         * @param id 提示语id
         */
        void createSuccess(int id);

        /**
         * 文件夹创建失败监听
         * @param id 提示语id
         */
        void createFail(int id);

        /**
         * 文件已经存在
         */
        void fileAlreadyExist();


    }
}
