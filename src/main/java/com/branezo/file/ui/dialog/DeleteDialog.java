/*
 * Asks the user to confirm deleting a list of FileBean entries passed in the arguments Bundle as a
 * Serializable under "delete_data". initWindow builds the title from that list with
 * getDeleteTitle. Pressing delete builds a completion message with getDeleteCompleteContent, hands
 * it to DeleteFileListener and then dismisses. No file is touched here. Both message builders
 * classify each entry by checking its path on the file system at the moment they are called.
 */
package com.branezo.file.ui.dialog;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.DialogFragment;

import com.branezo.file.R;
import com.branezo.file.content.FileBean;

import java.io.File;
import java.util.ArrayList;

/**
 * 删除对话框
 */
public class DeleteDialog extends DialogFragment {
    /**
     * Gets the completion message when delete is pressed; if null, pressing delete only closes the
     * dialog.
     */
    private DeleteFileListener deleteFileListener = null;

    /**
     * The list goes into the arguments while the listener is set on the instance only.
     */
    public static DeleteDialog newInstance(DeleteFileListener deleteFileListener, ArrayList<FileBean> data) {
        DeleteDialog frg = new DeleteDialog();
        Bundle args = new Bundle();
        args.putSerializable("delete_data",data);
        frg.setArguments(args);
        frg.setDeleteFileListener(deleteFileListener);
        return frg;
    }


    /**
     * Same window setup as the create folder dialog: full display width, current height,
     * transparent background, no cancel on an outside touch.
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
        return inflater.inflate(R.layout.fragment_dialog_delete, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initWindow(view);
    }

    private void initWindow(View view) {
        AppCompatTextView title = view.findViewById(R.id.title);
        AppCompatTextView content = view.findViewById(R.id.content);
        AppCompatTextView tvCancel = view.findViewById(R.id.btnCancel);
        AppCompatTextView tvDelete = view.findViewById(R.id.btnDelete);
        // Without arguments the title and content keep whatever text the layout defines.
        if(getArguments()!=null){
            title.setText(getDeleteTitle((ArrayList<FileBean>) getArguments().getSerializable("delete_data")));
            content.setText(getString(R.string.delete_warn_content));
        }


        tvCancel.setOnClickListener(v->{
            dismiss();
        });
        // The dialog is dismissed whether or not a listener is set.
        tvDelete.setOnClickListener(v->{
            if (deleteFileListener!=null){
                deleteFileListener.delete(getDeleteCompleteContent((ArrayList<FileBean>) getArguments().getSerializable("delete_data")));
            }
            dismiss();
        });
    }

    /**
     * With one entry the title depends on whether its path is a directory or a file; a path that
     * is neither leaves the title empty. With several entries it counts files and folders. For
     * example two files and one folder select delete_multiple_file_and_single_folder with
     * folder=1, file=2. An empty list, or entries that all exist as neither, gives zero counts and
     * an empty title.
     */
    public String getDeleteTitle(ArrayList<FileBean> data){
        String title = "";
        if(data.size()==1){
            File file = new File(data.get(0).getFilePath());
            if(file.isDirectory()){
                title = getString(R.string.delete_single_folder,data.size());
            }else if(file.isFile()){
                title = getString(R.string.delete_single_file,data.size());
            }
            return title;
        }
        // An entry raises at most one counter, since a path is not both a file and a directory; a
        // missing path raises neither.
        int file =0;
        int folder = 0;
        for (FileBean fileBean : data) {
            File temp =  new File(fileBean.getFilePath());
            if(temp.isFile()){
                file++;
            }
            if(temp.isDirectory()){
                folder++;
            }
        }
        // In the single-type cases the count shown is data.size(), which also includes entries
        // that exist as neither.
        if(file==0&&folder!=0){
            title = getString(R.string.delete_multiple_folder,data.size());
        }
        if(file!=0&&folder==0){
            title = getString(R.string.delete_multiple_file,data.size());
        }
        // Mixed case: the format arguments are always folder count then file count, and the
        // singular or plural wording is chosen per count.
        if(file!=0&&folder!=0){
            if(file==1&&folder==1){
                title = getString(R.string.delete_single_file_and_folder,folder,file);
            }else if(file==1&&folder!=1){
                title = getString(R.string.delete_single_file_and_multiple_folder,folder,file);
            }else if (file!=1&&folder==1){
                title = getString(R.string.delete_multiple_file_and_single_folder,folder,file);
            }else {
                title = getString(R.string.delete_multiple_file_and_multiple_folder,folder,file);
            }
        }
        return title;
    }

    /**
     * Uses the same classification as getDeleteTitle but only tells folders, files or both apart.
     * For example three folders give folders_deleted with 3, and one file plus two folders give
     * files_and_folders_deleted with folder=2, file=1. It is evaluated before the listener is
     * called, so the paths are checked as they stand at that moment.
     */
    public String getDeleteCompleteContent(ArrayList<FileBean> data){
        String deleteCompleteContent = "";
        if(data.size()==1){
            File file = new File(data.get(0).getFilePath());
            if(file.isDirectory()){
                deleteCompleteContent = getString(R.string.folders_deleted,data.size());
            }else if(file.isFile()){
                deleteCompleteContent = getString(R.string.files_deleted,data.size());
            }
            return deleteCompleteContent;
        }
        int file =0;
        int folder = 0;
        for (FileBean fileBean : data) {
            File temp =  new File(fileBean.getFilePath());
            if(temp.isFile()){
                file++;
            }
            if(temp.isDirectory()){
                folder++;
            }
        }
        if(file==0&&folder!=0){
            deleteCompleteContent = getString(R.string.folders_deleted,data.size());
        }
        if(file!=0&&folder==0){
            deleteCompleteContent = getString(R.string.files_deleted,data.size());
        }
        if(file!=0&&folder!=0){
            deleteCompleteContent = getString(R.string.files_and_folders_deleted,folder,file);
        }
        return deleteCompleteContent;
    }


    public void setDeleteFileListener(DeleteFileListener deleteFileListener) {
        this.deleteFileListener = deleteFileListener;
    }

    /**
     * Receives the already formatted completion text rather than the list of entries.
     */
    public interface DeleteFileListener{
        /**
         * 文件夹删除完成通知
         */
        void delete(String deleteCompleteContent);
    }
}
