/*
 * Holds the views of the download screen, which has two sections, processing and completed. Each
 * section has a header layout, a count label, an expand image and its own RecyclerView. Every
 * inflate overload ends in ViewDataBinding.inflateInternal with R.layout.fragment_download,
 * filling in DataBindingUtil's default component when none is given. bind wraps a view that is
 * already inflated. The subclass sets the eight final fields once, through the protected
 * constructor.
 */
package com.branezo.file.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.branezo.file.R;

/**
 * Binding for R.layout.fragment_download. Each field is a view with an id in that layout and is
 * non-null once the binding has been built.
 */
public abstract class FragmentDownloadBinding extends ViewDataBinding {
    @NonNull
    public final ImageView imgCompletedExpand;
    @NonNull
    public final ImageView imgProcessingExpand;
    @NonNull
    public final LinearLayout llcCompleted;
    @NonNull
    public final LinearLayout llcProcessing;
    @NonNull
    public final RecyclerView rvCompleted;
    @NonNull
    public final RecyclerView rvProcessing;
    @NonNull
    public final TextView tvCompletedCount;
    @NonNull
    public final TextView tvProcessingCount;

    /**
     * The parameters list each completed view before its processing counterpart. A subclass must
     * pass each section's views to the right parameter: the two sections use the same view types,
     * so swapping them would compile and silently show one section's data in the other.
     */
    protected FragmentDownloadBinding(Object _bindingComponent, View _root, int _localFieldCount,
        ImageView imgCompletedExpand,
        ImageView imgProcessingExpand,
        LinearLayout llcCompleted,
        LinearLayout llcProcessing,
        RecyclerView rvCompleted,
        RecyclerView rvProcessing,
        TextView tvCompletedCount,
        TextView tvProcessingCount) {
        super(_bindingComponent, _root, _localFieldCount);
        this.imgCompletedExpand = imgCompletedExpand;
        this.imgProcessingExpand = imgProcessingExpand;
        this.llcCompleted = llcCompleted;
        this.llcProcessing = llcProcessing;
        this.rvCompleted = rvCompleted;
        this.rvProcessing = rvProcessing;
        this.tvCompletedCount = tvCompletedCount;
        this.tvProcessingCount = tvProcessingCount;
    }

    @NonNull
    public static FragmentDownloadBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot) {
        // Same as the four-argument form with DataBindingUtil's default component.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static FragmentDownloadBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // root supplies layout parameters and, when attachToRoot is true, becomes the parent of
        // the inflated views.
        return ViewDataBinding.<FragmentDownloadBinding>inflateInternal(inflater, R.layout.fragment_download, root, attachToRoot, component);
    }

    @NonNull
    public static FragmentDownloadBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static FragmentDownloadBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable Object component) {
        // Uses a null root and attachToRoot false, so the caller must attach the returned root
        // view itself.
        return ViewDataBinding.<FragmentDownloadBinding>inflateInternal(inflater, R.layout.fragment_download, null, false, component);
    }

    public static FragmentDownloadBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static FragmentDownloadBinding bind(@NonNull View view, @Nullable Object component) {
        // The cast assumes the view was inflated from R.layout.fragment_download.
        return (FragmentDownloadBinding)bind(component, view, R.layout.fragment_download);
    }
}
