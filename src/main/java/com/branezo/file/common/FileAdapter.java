/*
 * Holds its rows in the datas list and leaves row layout and filling to subclasses; setDatas and
 * clear change that list and redraw every row, while getDatas hands the same list out.
 */
package com.branezo.file.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter whose rows are inflated from getLayoutID(viewType) and filled by bindView.
 */
public abstract class FileAdapter<T> extends RecyclerView.Adapter<FileViewHolder> {
    protected Context context;
    protected List<T> datas = new ArrayList<>();

    public FileAdapter(Context context) {
        this.context = context;
    }

    public abstract void bindView(FileViewHolder holder, T item, int position);

    public abstract int getLayoutID(int viewType);

    @NonNull
    @Override
    public FileViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated with the parent but not attached, so the row takes its layout parameters from
        // the parent and RecyclerView attaches it itself.
        return new FileViewHolder(LayoutInflater.from(context).inflate(getLayoutID(viewType), parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull FileViewHolder holder, int position) {
        bindView(holder, getItem(position), position);
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    public T getItem(int position) {
        return datas.get(position);
    }

    /**
     * Returns the live list, not a copy; changes made through it show only after a notify call.
     */
    public List<T> getDatas() {
        return datas;
    }

    public void setDatas(List<T> datas) {
        // Copies the given list, so later changes to the caller's list do not reach the adapter; a
        // null list throws.
        this.datas = new ArrayList<>(datas);
        notifyDataSetChanged();
    }

    public void clear() {
        datas.clear();
        notifyDataSetChanged();
    }
}
