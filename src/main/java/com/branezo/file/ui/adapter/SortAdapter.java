/*
 * Shows a list of sort options, each with a name and a mark that is visible only on the selected
 * one. Row taps are reported by position to the registered SortItemClickListener. The adapter does
 * not change the selection on a tap; the mark moves only when refreshData is called.
 */
package com.branezo.file.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.branezo.file.R;
import com.branezo.file.content.SortBean;

import java.util.List;

public class SortAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private LayoutInflater mLayoutInflater;
    private Context context;
    private List<SortBean> mData;

    public SortAdapter(Context context, List<SortBean> datas) {
        this.context=context;
        mLayoutInflater = LayoutInflater.from(context);
        mData = datas;
    }

    @Override
    public SortViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mLayoutInflater.inflate(R.layout.view_item_sort_name, parent, false);
        return new SortViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        ((SortViewHolder) holder).bindItem(position);
    }


    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return mData != null ? mData.size() : 0;
    }

    /**
     * Marks the bean at position as selected and all others as not, then redraws every row; a
     * position outside the list leaves none selected.
     */
    public void refreshData(int position) {
        for (int i = 0; i < mData.size(); i++) {
            SortBean sortBean = mData.get(i);
            if (position == i) {
                sortBean.setSelected(true);
            } else {
                sortBean.setSelected(false);
            }
        }
        notifyDataSetChanged();
    }


    class SortViewHolder extends RecyclerView.ViewHolder {

        private final AppCompatTextView tvTitle;
        private final AppCompatImageView imgIcon;
        public SortViewHolder(View itemView) {
            super(itemView);
            tvTitle = itemView.findViewById(R.id.tvSortName);
            imgIcon = itemView.findViewById(R.id.imgSort);
        }

        void bindItem(final int position) {
            final SortBean sortBean = mData.get(position);
            // Unselected rows hide the icon with GONE.
            imgIcon.setVisibility(sortBean.isSelected() ? View.VISIBLE : View.GONE);
            tvTitle.setText(sortBean.getSortName());

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the position captured at bind time; nothing happens when no listener
                    // is set.
                    if (sortItemClickListener!=null)
                        sortItemClickListener.onClick(position);
                }
            });
        }
    }


    public interface SortItemClickListener{
        void onClick(int position);
    }

    private SortItemClickListener sortItemClickListener;

    public void setSortItemClickListener(SortItemClickListener listener){
        sortItemClickListener=listener;
    }

}
