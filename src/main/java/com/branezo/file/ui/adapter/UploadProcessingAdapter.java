/*
 * Fills each upload row from an UploadFileData, then wires two callbacks that share a
 * folder-plus-name path as their key. A click pauses or restarts the upload through the
 * UploadManager singleton. A progress listener, which UploadManager looks up by that path, pushes
 * live size, speed and progress into the row. The status read at bind time picks both the action
 * icon and the progress bar style.
 */
package com.branezo.file.ui.adapter;

import android.widget.ProgressBar;

import androidx.core.content.ContextCompat;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.branezo.file.R;
import com.branezo.file.common.FileTypeManage;
import com.branezo.toolkit.bean.UploadFileData;
import com.branezo.toolkit.download.UploadManager;
import com.branezo.toolkit.upload.ProgressRequestListener;

import java.util.List;

/**
 * Rows for uploads in progress, like TransferProcessingAdapter for downloads: status 1 uploading
 * (tap pauses), 2 paused (tap resumes), any other failed (tap retries).
 */
public class UploadProcessingAdapter extends BaseQuickAdapter<UploadFileData, BaseViewHolder> {

    public UploadProcessingAdapter(List<UploadFileData> data) {
        super(R.layout.item_transfer_processing, data);
    }

    @Override
    protected void convert(BaseViewHolder holder, UploadFileData uploadData) {
        FileTypeManage.getTypeManager().loadingFile(uploadData.getFileName(), holder.getView(R.id.itemTransferPic));
        holder.setText(R.id.itemTransferName, uploadData.getFileName());
        holder.setText(R.id.itemTransferSize, uploadData.getTransferSize());
        holder.setText(R.id.itemTransferSpeed, uploadData.getTransferSpeed());
        ProgressBar progressBar = holder.getView(R.id.itemTransferProgress);
        progressBar.setProgress(uploadData.getTransferProgress());
        // Read once per bind and captured by the click listener below, so a tap acts on the status
        // as of the last bind, not on any later change.
        int status = uploadData.getTransferStatus();
        holder.setImageResource(R.id.itemTransferOperate, status == UploadManager.UPLOAD_STATUS_UPLOADING
                ? R.drawable.ic_transfer_file_puase
                : status == UploadManager.UPLOAD_STATUS_PAUSE ? R.drawable.ic_transfer_file_download : R.drawable.ic_transfer_file_restart);
        // Uploading and paused share the normal bar; every other status gets the error bar.
        progressBar.setProgressDrawable(ContextCompat.getDrawable(getContext(), status == UploadManager.UPLOAD_STATUS_UPLOADING
                || status == UploadManager.UPLOAD_STATUS_PAUSE ? R.drawable.file_progress_bg_normal : R.drawable.file_progress_bg_error));

        // A folder "/docs" and a name "a.txt" give "/docs/a.txt", the key shared by cancel,
        // reStart and the listener map.
        String filePath = uploadData.getFolder() + "/" + uploadData.getFileName();
        holder.getView(R.id.itemTransferOperate).setOnClickListener(v -> {
            // When transferAllowed returns false the tap does nothing at all.
            if (!TransferProcessingAdapter.transferAllowed(getContext())) {
                return;
            }
            // Cancelling passes UPLOAD_STATUS_PAUSE as the target status; any status other than
            // uploading, paused or failed, goes to reStart.
            if (status == UploadManager.UPLOAD_STATUS_UPLOADING) {
                UploadManager.instance().cancel(filePath, UploadManager.UPLOAD_STATUS_PAUSE, uploadData.getFolder(),
                        uploadData.getFileName(), "transfer_file_upload_processing");
            } else {
                UploadManager.instance().reStart(filePath);
            }
        });
        // Putting under filePath means a later bind for the same path replaces this listener with
        // one tied to the newer holder.
        UploadManager.instance().getListenerHashMap().put(filePath, new ProgressRequestListener() {
            @Override
            public void start() {
            }

            /** UploadManager hands on the size and speed texts it also stores for the row. */
            @Override
            public void onRequestProgress(int progress, String sizeText, String speedText, boolean finish) {
                holder.setText(R.id.itemTransferSize, sizeText);
                holder.setText(R.id.itemTransferSpeed, speedText);
                progressBar.setProgress(progress);
            }
        });
    }
}
