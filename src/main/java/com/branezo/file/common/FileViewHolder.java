/*
 * Gives FileAdapter rows typed access to their child views by id, caching each lookup in a
 * SparseArray so rebinding a recycled row skips findViewById; the setters wrap common changes to
 * those views.
 */
package com.branezo.file.common;

import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Row holder of FileAdapter; finds each view by id once.
 */
public class FileViewHolder extends RecyclerView.ViewHolder {
    private final SparseArray<View> views = new SparseArray<>();

    public FileViewHolder(@NonNull View itemView) {
        super(itemView);
    }

    @SuppressWarnings("unchecked")
    public <V extends View> V getView(int id) {
        // A view missing from the row is cached as null, so it is searched again on the next call
        // and the setters then throw.
        View view = views.get(id);
        if (view == null) {
            view = itemView.findViewById(id);
            views.put(id, view);
        }
        // Unchecked cast: a wrong target type fails only where the result is used.
        return (V) view;
    }

    public void setText(int id, String text) {
        ((TextView) getView(id)).setText(text);
    }

    public void setBgColor(int id, int color) {
        getView(id).setBackgroundColor(color);
    }

    public void setVisibility(int id, boolean visible) {
        // Hidden views are GONE, so they take no space in the row.
        getView(id).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setImageRes(int id, int res) {
        ((ImageView) getView(id)).setImageResource(res);
    }

    public void setOnItemLongClickListener(OnLongClickListener listener) {
        // The listener's return value decides whether the long click is consumed.
        itemView.setOnLongClickListener(listener::onLongClick);
    }

    public interface OnLongClickListener {
        boolean onLongClick(View view);
    }
}
