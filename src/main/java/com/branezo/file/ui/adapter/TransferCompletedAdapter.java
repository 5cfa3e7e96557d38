/*
 * Fills each finished-transfer row with the file's icon, name, size and completion time from a
 * TransferData item, using the item_transfer_completed layout.
 */
package com.branezo.file.ui.adapter;

import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.branezo.file.R;
import com.branezo.file.common.FileTypeManage;
import com.branezo.toolkit.bean.TransferData;

import java.util.List;

public class TransferCompletedAdapter extends BaseQuickAdapter<TransferData, BaseViewHolder> {

    public TransferCompletedAdapter(List<TransferData> data) {
        super(R.layout.item_transfer_completed, data);
    }

    @Override
    public void convert(BaseViewHolder helper, TransferData transferData) {
        final ImageView file_icon = helper.getView(R.id.itemTransferPic);
        // The icon is chosen from the file name, as no path is passed.
        FileTypeManage.getTypeManager().loadingFile(transferData.getFileName(), file_icon);
        helper.setText(R.id.itemTransferName, transferData.getFileName());
        helper.setText(R.id.itemFileSize, transferData.getFileSize());
        helper.setText(R.id.itemFileTime, transferData.getTransferCompletedTime());
    }
}
