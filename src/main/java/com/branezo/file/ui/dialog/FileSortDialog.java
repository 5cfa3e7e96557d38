/*
 * Shows a bottom-anchored, full-width sheet listing sort options in a RecyclerView through
 * SortAdapter. The option list must be given with setSortList before the view is created, because
 * initWindow hands the field to the adapter at that point. Tapping an option reports its position
 * to SortListener and then passes the same position to the adapter's refreshData. The close icon
 * dismisses the sheet.
 */
package com.branezo.file.ui.dialog;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.branezo.file.R;
import com.branezo.file.content.SortBean;
import com.branezo.file.ui.adapter.SortAdapter;

import java.util.List;

/**
 * 文件列表排序对话框
 */
public class FileSortDialog extends DialogFragment {
    /**
     * Must be set before any item is tapped, since the tap handler calls it directly.
     */
    private SortListener sortListener = null;
    private SortAdapter sortAdapter;
    private List<SortBean> sortList;

    public static FileSortDialog newInstance(SortListener sortListener) {
        FileSortDialog frg = new FileSortDialog();
        Bundle args = new Bundle();
        frg.setArguments(args);
        frg.setSortListener(sortListener);
        return frg;
    }


    /**
     * Anchors the window at the bottom, sets its width to the screen width in pixels, clears the
     * default background and applies the File_BottomDialog window animation style.
     */
    @Override
    public void onStart() {
        super.onStart();
        // 去掉背景边框
        Window window = getDialog().getWindow();
        window.setBackgroundDrawableResource(android.R.color.transparent);
        window.setWindowAnimations(R.style.File_BottomDialog);
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.BOTTOM;
        // 宽度为屏幕宽度
        wlp.width = getResources().getDisplayMetrics().widthPixels;
        window.setAttributes(wlp);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        return inflater.inflate(R.layout.fragment_dialog_file_sort, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initWindow(view);
    }

    private void initWindow(View view) {
        AppCompatImageView imgClose = view.findViewById(R.id.ivClose);
        RecyclerView recyclerView = view.findViewById(R.id.rvSort);
        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // sortList is read only once here; a later setSortList call does not reach this adapter.
        sortAdapter = new SortAdapter(getContext(), sortList);
        sortAdapter.setSortItemClickListener(new SortAdapter.SortItemClickListener() {
            @Override
            public void onClick(int position) {
                // The listener is told first, then the adapter updates with the same position.
                sortListener.sort(position);
                sortAdapter.refreshData(position);
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(sortAdapter);
    }

    public void setSortList(List<SortBean> sortList) {
        this.sortList = sortList;
    }

    /**
     * Returns this so calls can be chained.
     */
    public FileSortDialog setSortListener(SortListener sortListener) {
        this.sortListener = sortListener;
        return this;
    }

    public interface SortListener{
        /**
         * 排序
         */
        void sort(int position);
    }
}
