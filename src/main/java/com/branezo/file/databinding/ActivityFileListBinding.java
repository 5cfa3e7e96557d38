/*
 * Holds the nine views of the file-list screen that have ids: a toolbar with a title, menu, delete
 * and cloud labels, a pull-to-refresh wrapper around the list, and an empty-state layout with its
 * picture. It also offers the static ways to get one. Every inflate overload ends in
 * ViewDataBinding.inflateInternal with R.layout.activity_file_list, using DataBindingUtil's
 * default component when none is given. bind wraps a view that is already inflated. The concrete
 * subclass fills the final fields once, by passing the views to the protected constructor.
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
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.branezo.file.R;

/**
 * Binding for R.layout.activity_file_list. Each field is a view with an id in that layout and is
 * non-null once the binding has been built.
 */
public abstract class ActivityFileListBinding extends ViewDataBinding {
    @NonNull
    public final TextView cloud;
    @NonNull
    public final TextView delete;
    @NonNull
    public final LinearLayout fileListEmptyLayout;
    @NonNull
    public final ImageView fileListEmptyPic;
    @NonNull
    public final RecyclerView fileListListRecyclerView;
    @NonNull
    public final SwipeRefreshLayout fileListRefreshLayout;
    @NonNull
    public final Toolbar fileListToolBar;
    @NonNull
    public final TextView menu;
    @NonNull
    public final TextView toolbarTitle;

    /**
     * The views arrive in the parameter order shown, and this is the only place the final fields
     * are set. A subclass must pass each view to its own parameter: several of them are TextViews,
     * so a swap would still compile. _localFieldCount goes straight to the base class as the
     * number of observed fields.
     */
    protected ActivityFileListBinding(Object _bindingComponent, View _root, int _localFieldCount,
        TextView cloud,
        TextView delete,
        LinearLayout fileListEmptyLayout,
        ImageView fileListEmptyPic,
        RecyclerView fileListListRecyclerView,
        SwipeRefreshLayout fileListRefreshLayout,
        Toolbar fileListToolBar,
        TextView menu,
        TextView toolbarTitle) {
        super(_bindingComponent, _root, _localFieldCount);
        this.cloud = cloud;
        this.delete = delete;
        this.fileListEmptyLayout = fileListEmptyLayout;
        this.fileListEmptyPic = fileListEmptyPic;
        this.fileListListRecyclerView = fileListListRecyclerView;
        this.fileListRefreshLayout = fileListRefreshLayout;
        this.fileListToolBar = fileListToolBar;
        this.menu = menu;
        this.toolbarTitle = toolbarTitle;
    }

    @NonNull
    public static ActivityFileListBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot) {
        // Same as the four-argument form with DataBindingUtil's default component.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static ActivityFileListBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // As with LayoutInflater, root supplies layout parameters and, when attachToRoot is true,
        // becomes the parent of the inflated views.
        return ViewDataBinding.<ActivityFileListBinding>inflateInternal(inflater, R.layout.activity_file_list, root, attachToRoot, component);
    }

    @NonNull
    public static ActivityFileListBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static ActivityFileListBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable Object component) {
        // Inflates with a null root and attachToRoot false, so the caller must add the returned
        // root view to a parent itself.
        return ViewDataBinding.<ActivityFileListBinding>inflateInternal(inflater, R.layout.activity_file_list, null, false, component);
    }

    public static ActivityFileListBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static ActivityFileListBinding bind(@NonNull View view, @Nullable Object component) {
        // Gets the binding for a view inflated from R.layout.activity_file_list. The cast assumes
        // the result is of this type.
        return (ActivityFileListBinding)bind(component, view, R.layout.activity_file_list);
    }
}
