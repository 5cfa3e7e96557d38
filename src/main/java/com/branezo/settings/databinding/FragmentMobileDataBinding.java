/*
 * Gives typed access to the views of the mobile-data page. The inflate overloads build the view
 * tree from R.layout.fragment_mobile_data, and bind wraps a tree that is already inflated. Either
 * way the data binding library picks the concrete binding and passes the views it found to the
 * protected constructor. Overloads without a component argument pass
 * DataBindingUtil.getDefaultComponent() on to the ones that take it.
 */
package com.branezo.settings.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.branezo.settings.R;

/**
 * Binding for R.layout.fragment_mobile_data. Each field is a view with an id in that layout and is non-null
 * once the binding has been built.
 */
public abstract class FragmentMobileDataBinding extends ViewDataBinding {
    @NonNull
    public final ImageView ivBack;
    @NonNull
    public final ImageView ivMobileDataSwitch;
    @NonNull
    public final LinearLayout llMobile;

    /**
     * A subclass calls this once its views have been looked up. _localFieldCount is the number of
     * observable fields that subclass tracks, and the three views must arrive in this parameter
     * order.
     */
    protected FragmentMobileDataBinding(Object _bindingComponent, View _root, int _localFieldCount,
        ImageView ivBack,
        ImageView ivMobileDataSwitch,
        LinearLayout llMobile) {
        super(_bindingComponent, _root, _localFieldCount);
        this.ivBack = ivBack;
        this.ivMobileDataSwitch = ivMobileDataSwitch;
        this.llMobile = llMobile;
    }

    @NonNull
    public static FragmentMobileDataBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot) {
        // Same as the four-argument form with the default component; when attachToRoot is true the
        // inflated layout is added to root as a child.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static FragmentMobileDataBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // inflateInternal inflates the layout and returns its binding, cast to this type by the
        // type argument.
        return ViewDataBinding.<FragmentMobileDataBinding>inflateInternal(inflater, R.layout.fragment_mobile_data, root, attachToRoot, component);
    }

    @NonNull
    public static FragmentMobileDataBinding inflate(@NonNull LayoutInflater inflater) {
        // No parent is given, so the returned root view is detached and the caller must add
        // binding.getRoot() to a hierarchy itself.
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static FragmentMobileDataBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable Object component) {
        return ViewDataBinding.<FragmentMobileDataBinding>inflateInternal(inflater, R.layout.fragment_mobile_data, null, false, component);
    }

    public static FragmentMobileDataBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static FragmentMobileDataBinding bind(@NonNull View view, @Nullable Object component) {
        // The view must be the root of an inflated fragment_mobile_data tree, because the layout
        // id decides which binding the base class builds and the cast assumes it is this type.
        return (FragmentMobileDataBinding)bind(component, view, R.layout.fragment_mobile_data);
    }
}
