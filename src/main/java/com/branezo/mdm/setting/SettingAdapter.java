/*
 * Adapts a list of SettingItem rows to a RecyclerView and inflates one title-and-description view
 * per row. The adapter keeps the caller's own list instance, so later changes to that list appear
 * only after the caller notifies the adapter or sets a new one. Each bound row forwards taps to
 * its item's click consumer.
 */
package com.branezo.mdm.setting;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.branezo.mdm.R;
import com.branezo.mdm.bean.SettingItem;

import java.util.ArrayList;
import java.util.List;

public class SettingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The constructor replaces this initial empty list, so it is never read.
     */
    private List<SettingItem> mData = new ArrayList<>();
    private LayoutInflater mLayoutInflater;

    public SettingAdapter(Context context,@NonNull List<SettingItem> data) {
        mLayoutInflater = LayoutInflater.from(context);
        mData = data;
    }
    @Override
    public SettingViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new SettingViewHolder(mLayoutInflater.inflate(R.layout.setting_item_view, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        ((SettingViewHolder)viewHolder).bindItem(mData.get(i));
    }

    @Override
    public int getItemCount() {
        // Returns 0 for a null list, even though the constructor parameter is marked NonNull.
        if (mData != null) {
            return mData.size();
        }
        return 0;
    }

    class SettingViewHolder extends RecyclerView.ViewHolder {
        private final TextView tvTitle;
        private final TextView tvDesc;

        SettingViewHolder(View itemView) {
            super(itemView);
            tvTitle = itemView.findViewById(R.id.tvTitle);
            tvDesc = itemView.findViewById(R.id.tvDesc);
        }

        void bindItem(SettingItem settingItem) {
            tvTitle.setText(settingItem.getItemName());
            tvDesc.setText(settingItem.getDesc());
            // The listener is set again on every bind, so a recycled view always acts on the item
            // it currently shows.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (settingItem.getClickConsumer() != null) {
                        // The consumer receives null as its argument; items with no consumer
                        // ignore the tap.
                        settingItem.getClickConsumer().accept(null);
                    }
                }
            });
        }
    }
}
