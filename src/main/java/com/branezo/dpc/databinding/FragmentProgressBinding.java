/*
 * Builds the fragment_progress binding, which exposes a progress bar and a hint text. Every
 * inflate overload ends in inflateInternal with this layout id, and bind wraps a view already
 * inflated from that layout. Overloads without a component use DataBindingUtil's default one. The
 * fields are final and are set once, in the constructor.
 */
package com.branezo.dpc.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.branezo.dpc.R;

/**
 * Binding for R.layout.fragment_progress. Each field is a view with an id in that layout and is non-null
 * once the binding has been built.
 */
public abstract class FragmentProgressBinding extends ViewDataBinding {
    @NonNull
    public final ProgressBar progressBar;
    @NonNull
    public final TextView tvHint;

    /**
     * The concrete subclass passes the two views in this parameter order, taking them from its own
     * slot array.
     */
    protected FragmentProgressBinding(Object _bindingComponent, View _root, int _localFieldCount,
        ProgressBar progressBar,
        TextView tvHint) {
        super(_bindingComponent, _root, _localFieldCount);
        this.progressBar = progressBar;
        this.tvHint = tvHint;
    }

    @NonNull
    public static FragmentProgressBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot) {
        // The root's layout params come from the parent, and it is added to the parent only if
        // attachToRoot is true.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static FragmentProgressBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        return ViewDataBinding.<FragmentProgressBinding>inflateInternal(inflater, R.layout.fragment_progress, root, attachToRoot, component);
    }

    @NonNull
    public static FragmentProgressBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static FragmentProgressBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable Object component) {
        // With no parent, the root gets no parent layout params and stays detached.
        return ViewDataBinding.<FragmentProgressBinding>inflateInternal(inflater, R.layout.fragment_progress, null, false, component);
    }

    public static FragmentProgressBinding bind(@NonNull View view) {
        // Uses the default component, as the short inflate forms do.
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static FragmentProgressBinding bind(@NonNull View view, @Nullable Object component) {
        return (FragmentProgressBinding)bind(component, view, R.layout.fragment_progress);
    }
}
