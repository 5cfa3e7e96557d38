/*
 * Holds the three views of the transfer screen that have ids (a toolbar, a TabLayout and a
 * ViewPager) and provides the static ways to get one. The inflate overloads all end in
 * ViewDataBinding.inflateInternal with R.layout.activity_transfer_file, taking DataBindingUtil's
 * default component when none is passed. bind wraps a view that is already inflated. The fields
 * are final and set once, by the subclass through the protected constructor.
 */
package com.branezo.file.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.viewpager.widget.ViewPager;

import com.branezo.file.R;
import com.google.android.material.tabs.TabLayout;

/**
 * Binding for R.layout.activity_transfer_file. Each field is a view with an id in that layout and is
 * non-null once the binding has been built.
 */
public abstract class ActivityTransferFileBinding extends ViewDataBinding {
    @NonNull
    public final TabLayout tabLayout;
    @NonNull
    public final Toolbar toolBar;
    @NonNull
    public final ViewPager vp;

    /**
     * The parameters come in the order tabLayout, toolBar, vp, and a subclass must pass its views
     * in exactly that order, since these are the only assignments of the final fields.
     */
    protected ActivityTransferFileBinding(Object _bindingComponent, View _root, int _localFieldCount,
        TabLayout tabLayout,
        Toolbar toolBar,
        ViewPager vp) {
        super(_bindingComponent, _root, _localFieldCount);
        this.tabLayout = tabLayout;
        this.toolBar = toolBar;
        this.vp = vp;
    }

    @NonNull
    public static ActivityTransferFileBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot) {
        // Same as the four-argument form with DataBindingUtil's default component.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static ActivityTransferFileBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // root supplies layout parameters and, when attachToRoot is true, also becomes the parent
        // of the new views.
        return ViewDataBinding.<ActivityTransferFileBinding>inflateInternal(inflater, R.layout.activity_transfer_file, root, attachToRoot, component);
    }

    @NonNull
    public static ActivityTransferFileBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static ActivityTransferFileBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable Object component) {
        // Uses a null root and attachToRoot false, so the returned root view is not attached
        // anywhere until the caller adds it.
        return ViewDataBinding.<ActivityTransferFileBinding>inflateInternal(inflater, R.layout.activity_transfer_file, null, false, component);
    }

    public static ActivityTransferFileBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static ActivityTransferFileBinding bind(@NonNull View view, @Nullable Object component) {
        // The cast assumes the view was inflated from R.layout.activity_transfer_file.
        return (ActivityTransferFileBinding)bind(component, view, R.layout.activity_transfer_file);
    }
}
