/*
 * Fills each finished-upload row with the file's icon, name, size and completion time from an
 * UploadFileData item, reusing the item_transfer_completed layout shared with
 * TransferCompletedAdapter.
 */
package com.branezo.file.ui.adapter;

import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.branezo.file.R;
import com.branezo.file.common.FileTypeManage;
import com.branezo.toolkit.bean.UploadFileData;

import java.util.List;

public class UploadCompletedAdapter extends BaseQuickAdapter<UploadFileData, BaseViewHolder> {

    public UploadCompletedAdapter(List<UploadFileData> data) {
        super(R.layout.item_transfer_completed, data);
    }

    @Override
    public void convert(BaseViewHolder helper, UploadFileData uploadData) {
        final ImageView file_icon = helper.getView(R.id.itemTransferPic);
        // The icon is picked from the file name alone.
        FileTypeManage.getTypeManager().loadingFile(uploadData.getFileName(), file_icon);
        helper.setText(R.id.itemTransferName, uploadData.getFileName());
        helper.setText(R.id.itemFileSize, uploadData.getFileSize());
        helper.setText(R.id.itemFileTime, uploadData.getTransferCompletedTime());
    }
}
