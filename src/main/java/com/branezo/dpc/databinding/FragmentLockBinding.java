/*
 * Produces the fragment_lock binding and the one view it exposes, the lock message text. Every
 * inflate overload routes to inflateInternal with this layout id, and the bind overloads wrap a
 * view that is already inflated. The forms without a component argument pass DataBindingUtil's
 * default component.
 */
package com.branezo.dpc.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.branezo.dpc.R;

/**
 * Binding for R.layout.fragment_lock. Each field is a view with an id in that layout and is non-null
 * once the binding has been built.
 */
public abstract class FragmentLockBinding extends ViewDataBinding {
    /**
     * Filled from the view with id tvLockMessage; the qualifier variants of the lock binding reuse
     * this field unchanged.
     */
    @NonNull
    public final TextView tvLockMessage;

    protected FragmentLockBinding(Object _bindingComponent, View _root, int _localFieldCount,
        TextView tvLockMessage) {
        super(_bindingComponent, _root, _localFieldCount);
        this.tvLockMessage = tvLockMessage;
    }

    @NonNull
    public static FragmentLockBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot) {
        // The root's layout params come from the given parent, and it is added to that parent only
        // if attachToRoot is true.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static FragmentLockBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        return ViewDataBinding.<FragmentLockBinding>inflateInternal(inflater, R.layout.fragment_lock, root, attachToRoot, component);
    }

    @NonNull
    public static FragmentLockBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates detached, with no parent, so the caller must attach the root itself.
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static FragmentLockBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable Object component) {
        return ViewDataBinding.<FragmentLockBinding>inflateInternal(inflater, R.layout.fragment_lock, null, false, component);
    }

    public static FragmentLockBinding bind(@NonNull View view) {
        // Uses the default component, as the short inflate forms do.
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static FragmentLockBinding bind(@NonNull View view, @Nullable Object component) {
        return (FragmentLockBinding)bind(component, view, R.layout.fragment_lock);
    }
}
