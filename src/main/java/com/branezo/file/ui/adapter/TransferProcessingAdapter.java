/*
 * Shows transfers in progress and lets the user pause or resume each one. For each row, convert
 * fills in the name, size, speed and progress, then picks the operate icon and progress style from
 * the transfer status. Tapping the operate button first checks transferAllowed, then builds a
 * DownloadTask from the item and cancels it if the row was downloading or enqueues it otherwise.
 * If DownloadManager holds a speed listener for the item, that listener is pointed at this row so
 * live size, speed and progress updates land in it.
 */
package com.branezo.file.ui.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.liulishuo.okdownload.DownloadTask;
import com.branezo.file.R;
import com.branezo.file.common.FileTypeManage;
import com.branezo.system.core.PrefManager;
import com.branezo.toolkit.ToolKitApp;
import com.branezo.toolkit.bean.TransferData;
import com.branezo.toolkit.download.DownloadManager;
import com.branezo.toolkit.download.DownloadSpeedListener;
import com.branezo.toolkit.utils.NetworkUtils;

import java.util.List;

public class TransferProcessingAdapter extends BaseQuickAdapter<TransferData, BaseViewHolder> {

    public TransferProcessingAdapter(List<TransferData> data) {
        super(R.layout.item_transfer_processing, data);
    }

    @Override
    public void convert(final BaseViewHolder baseViewHolder, final TransferData transferData) {
        final ImageView file_icon = baseViewHolder.getView(R.id.itemTransferPic);
        FileTypeManage.getTypeManager().loadingFile(transferData.getFileName(), file_icon);
        baseViewHolder.setText(R.id.itemTransferName, transferData.getFileName());
        baseViewHolder.setText(R.id.itemTransferSize, transferData.getTransferSize());
        baseViewHolder.setText(R.id.itemTransferSpeed, transferData.getTransferSpeed());
        final ProgressBar file_progress = baseViewHolder.getView(R.id.itemTransferProgress);
        file_progress.setProgress(transferData.getTransferProgress());
        final int transferStatus = transferData.getTransferStatus();
        if (transferStatus == DownloadManager.DOWNLOAD_STATUS_DOWNLOADING) {//下载中
            baseViewHolder.setImageResource(R.id.itemTransferOperate, R.drawable.ic_transfer_file_puase);
            file_progress.setProgressDrawable(ContextCompat.getDrawable(ToolKitApp.getApplication(), R.drawable.file_progress_bg_normal));
        } else if (transferStatus == DownloadManager.DOWNLOAD_STATUS_PAUSE) {//暂停
            baseViewHolder.setImageResource(R.id.itemTransferOperate, R.drawable.ic_transfer_file_download);
            file_progress.setProgressDrawable(ContextCompat.getDrawable(ToolKitApp.getApplication(), R.drawable.file_progress_bg_normal));
        } else {//失败
            baseViewHolder.setImageResource(R.id.itemTransferOperate, R.drawable.ic_transfer_file_restart);
            file_progress.setProgressDrawable(ContextCompat.getDrawable(ToolKitApp.getApplication(), R.drawable.file_progress_bg_error));
        }

        baseViewHolder.getView(R.id.itemTransferOperate).setOnClickListener(v -> {
            if (!transferAllowed(getContext())) {
                return;
            }
            // The task is rebuilt on every tap from the item's url, folder, name and md5.
            DownloadTask downloadTask = DownloadManager.instance().createTask(transferData.getFileUrl(), transferData.getFolder(), transferData.getFileName(), transferData.getFileMd5(), 5, 0L);
            // transferStatus is the value read at bind time, so the action follows what the row
            // shows; pausing also hides the speed text.
            if (transferStatus == DownloadManager.DOWNLOAD_STATUS_DOWNLOADING) {
                baseViewHolder.setVisible(R.id.itemTransferSpeed, false);
                DownloadManager.instance().cancel(downloadTask);
            } else {
                DownloadManager.instance().enqueue(downloadTask);
            }
        });

        // Listeners are looked up by the file url joined directly to the folder, with no
        // separator.
        DownloadSpeedListener mSpeedListener = DownloadManager.instance().getListenersManager().get(transferData.getFileUrl() + transferData.getFolder());
        if (mSpeedListener != null) {
            // Each update shows the speed text again and casts the progress value to int before it
            // reaches the bar.
            mSpeedListener.setTransferProgressListener((downLoadTask, sizeText, speedText, progress) -> {
                baseViewHolder.setVisible(R.id.itemTransferSpeed, true);
                baseViewHolder.setText(R.id.itemTransferSize, sizeText);
                baseViewHolder.setText(R.id.itemTransferSpeed, speedText);
                file_progress.setProgress((int) progress);
            });
        }
    }

    /**
     * Whether a transfer may be started or paused now; if not, says why (transfer turned off, or
     * no network).
     */
    static boolean transferAllowed(Context context) {
        // The preference is checked before the network, so with transfer turned off that message
        // is shown even when offline.
        if (!PrefManager.getInstance().getFileTransferState()) {
            Toast.makeText(context, R.string.sync_files_disable_tips, Toast.LENGTH_SHORT).show();
            return false;
        }
        if (!NetworkUtils.isNetworkOnline(ToolKitApp.getApplication())) {
            Toast.makeText(context, R.string.invalid_network, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }
}
