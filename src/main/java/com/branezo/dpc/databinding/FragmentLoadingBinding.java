/*
 * Turns fragment_loading into its binding. Every inflate overload ends in inflateInternal with
 * that layout id, and both bind overloads return the binding of a view that is already inflated.
 * The short forms fill in DataBindingUtil's default binding component.
 */
package com.branezo.dpc.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.branezo.dpc.R;

/**
 * Binding for R.layout.fragment_loading. Each field is a view with an id in that layout and is non-null
 * once the binding has been built.
 */
public abstract class FragmentLoadingBinding extends ViewDataBinding {
    /**
     * No view fields are held here, so only the root and the count of observed fields reach the
     * base class.
     */
    protected FragmentLoadingBinding(Object _bindingComponent, View _root, int _localFieldCount) {
        super(_bindingComponent, _root, _localFieldCount);
    }

    @NonNull
    public static FragmentLoadingBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot) {
        // The root's layout params come from the given parent, and it is added to that parent only
        // when attachToRoot is true.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static FragmentLoadingBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        return ViewDataBinding.<FragmentLoadingBinding>inflateInternal(inflater, R.layout.fragment_loading, root, attachToRoot, component);
    }

    @NonNull
    public static FragmentLoadingBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent, the inflated root stays detached and gets no layout params from a
        // parent.
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static FragmentLoadingBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable Object component) {
        return ViewDataBinding.<FragmentLoadingBinding>inflateInternal(inflater, R.layout.fragment_loading, null, false, component);
    }

    public static FragmentLoadingBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static FragmentLoadingBinding bind(@NonNull View view, @Nullable Object component) {
        // Returns the binding for a view inflated from fragment_loading; the layout id selects the
        // binding type, and the result is cast to this class.
        return (FragmentLoadingBinding)bind(component, view, R.layout.fragment_loading);
    }
}
