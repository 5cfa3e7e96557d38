/*
 * Holds the selection-mode flag and six sort options for the file list screen, and runs its file
 * work. getFileList asks the loader registered on FileContent for a folder listing through an Rx
 * pipeline and hands the result, or null on failure, to a callback. As a side effect it stores
 * that folder in the shared FileConfiguration. deleteFile removes the chosen files and then calls
 * back. The sort choice reaches loading only through the field and direction codes written into
 * that shared configuration.
 */
package com.branezo.file.ui;

import android.app.Application;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;

import com.branezo.file.Function;
import com.branezo.file.Function1;
import com.branezo.file.R;
import com.branezo.file.content.FileBean;
import com.branezo.file.content.FileConfiguration;
import com.branezo.file.content.FileContent;
import com.branezo.file.content.SortBean;
import com.branezo.file.util.FileUtil;
import com.branezo.toolkit.ToolKitApp;
import com.branezo.toolkit.utils.LogUtils;
import com.branezo.toolkit.utils.RxJavaUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileListViewModel extends AndroidViewModel {
    /**
     * List order matters: the sort dialog reports a choice by its index in this list.
     */
    private final List<SortBean> sortList = new ArrayList<>();
    /**
     * True while items are being selected; it also picks the popup menu layout.
     */
    private boolean checkBoxShow = false;

    public FileListViewModel(@NonNull Application application) {
        super(application);
        // Six options form three pairs: name, date and size. Each pair pairs one sort field code
        // with each direction code. Only the first option is selected, which matches setDefaultSort.
        sortList.add(new SortBean(ToolKitApp.getApplication().getString(R.string.file_name_sort_asc), true,
                FileConfiguration.SORT_BY_NAME, FileConfiguration.SORT_ASC));
        sortList.add(new SortBean(ToolKitApp.getApplication().getString(R.string.file_name_sort_desc), false,
                FileConfiguration.SORT_BY_NAME, FileConfiguration.SORT_DESC));

        // For date and size, the entry labelled asc uses SORT_DESC and the one labelled desc uses
        // SORT_ASC, the opposite of the name pair.
        sortList.add(new SortBean(ToolKitApp.getApplication().getString(R.string.newest_date_sort_asc), false,
                FileConfiguration.SORT_BY_DATE, FileConfiguration.SORT_DESC));
        sortList.add(new SortBean(ToolKitApp.getApplication().getString(R.string.newest_date_sort_desc), false,
                FileConfiguration.SORT_BY_DATE, FileConfiguration.SORT_ASC));


        sortList.add(new SortBean(ToolKitApp.getApplication().getString(R.string.largest_sort_asc), false,
                FileConfiguration.SORT_BY_SIZE, FileConfiguration.SORT_DESC));
        sortList.add(new SortBean(ToolKitApp.getApplication().getString(R.string.largest_sort_desc), false,
                FileConfiguration.SORT_BY_SIZE, FileConfiguration.SORT_ASC));
    }

    /**
     * Exactly one callback runs; a null list counts as empty.
     */
    public void showDeleteDialog(ArrayList<FileBean> selectData, Function1 dataEmpty, Function1 dataNotEmpty) {
        if (selectData == null || selectData.size() == 0) {
            dataEmpty.invoke();
        } else {
            dataNotEmpty.invoke();
        }
    }

    public void getFileList(Context context, String path, Function function) {
        // The configuration path is set when the observable is subscribed, and the loader then
        // reads it back from the configuration rather than from the argument.
        Observable.create((ObservableOnSubscribe<List<FileBean>>) emitter -> {
                    FileConfiguration fileConfiguration = FileContent.getFileConfig();
                    fileConfiguration.setFilePath(path);

                    List<FileBean> fileBeanList = FileContent.getFileHelp().getFileLoadListener().getFileList(
                            context, fileConfiguration.getFilePath());
                    // RxJava 2 rejects a null item and routes it to onError, so a null listing
                    // also reaches the caller as null.
                    emitter.onNext(fileBeanList);
                })
                .compose(RxJavaUtils.applySchedulers())
                .subscribe(new Observer<List<FileBean>>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {

                    }

                    @Override
                    public void onNext(@NonNull List<FileBean> fileBeans) {
                        function.invoke(fileBeans);
                    }

                    // A failed load is handed on as no data, so the caller still ends its
                    // refresh and shows the folder as empty.
                    @Override
                    public void onError(@NonNull Throwable e) {
                        LogUtils.e("getFileList " + path + ": " + e.getMessage());
                        function.invoke(null);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    public void deleteFile(ArrayList<FileBean> selectData, Function1 function) {
        // No scheduler is applied, so the deletions run on the calling thread, one path after
        // another, and the callback fires in onComplete only after all of them.
        Observable.just(selectData).subscribe(new Observer<ArrayList<FileBean>>() {
            @Override
            public void onSubscribe(@NonNull Disposable d) {

            }

            @Override
            public void onNext(@NonNull ArrayList<FileBean> fileBeans) {
                for (FileBean fileBean : fileBeans) {
                    File file = new File(fileBean.getFilePath());
                    FileUtil.deleteFileOrFolder(file);
                }
            }

            @Override
            public void onError(@NonNull Throwable e) {

            }

            @Override
            public void onComplete() {
                function.invoke();
            }
        });
    }

    /**
     * Must match the first, preselected entry in sortList: name field with ascending direction.
     */
    public void setDefaultSort() {
        FileConfiguration fileConfiguration = FileContent.getFileConfig();
        fileConfiguration.setSortordBy(FileConfiguration.SORT_BY_NAME);
        fileConfiguration.setSortord(FileConfiguration.SORT_ASC);
    }

    /**
     * The second menu layout is the selection-mode one, with select all and upload.
     */
    public int getPopLayoutId() {
        return checkBoxShow ?
                R.layout.dialog_file_menu_2
                : R.layout.dialog_file_menu;
    }

    /**
     * Returns the live list; the activity changes its selected flags in place.
     */
    public List<SortBean> getSortList() {
        return sortList;
    }

    public boolean isCheckBoxShow() {
        return checkBoxShow;
    }

    public void setCheckBoxShow(boolean checkBoxShow) {
        this.checkBoxShow = checkBoxShow;
    }
}
