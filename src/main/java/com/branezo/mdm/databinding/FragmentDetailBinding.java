/*
 * Typed access to the rvDetails list of fragment_detail. Static factories either inflate that
 * layout or bind a view already inflated from it. All of them go through ViewDataBinding's
 * inflateInternal or bind with R.layout.fragment_detail fixed, and the shorter overloads insert
 * DataBindingUtil's default component.
 */
package com.branezo.mdm.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.branezo.mdm.R;

/**
 * Binding for R.layout.fragment_detail. Each field is a view with an id in that layout and is non-null
 * once the binding has been built.
 */
public abstract class FragmentDetailBinding extends ViewDataBinding {
    @NonNull
    public final RecyclerView rvDetails;

    /**
     * The subclass passes the RecyclerView it located; _localFieldCount is the number of
     * observable fields tracked.
     */
    protected FragmentDetailBinding(Object _bindingComponent, View _root, int _localFieldCount,
        RecyclerView rvDetails) {
        super(_bindingComponent, _root, _localFieldCount);
        this.rvDetails = rvDetails;
    }

    @NonNull
    public static FragmentDetailBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot) {
        // root shapes the layout parameters; the list is attached to it only when attachToRoot is
        // true.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static FragmentDetailBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        return ViewDataBinding.<FragmentDetailBinding>inflateInternal(inflater, R.layout.fragment_detail, root, attachToRoot, component);
    }

    @NonNull
    public static FragmentDetailBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with a null parent and no attach, so the root's layout_ attributes take effect
        // only once it is placed in a container.
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static FragmentDetailBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable Object component) {
        return ViewDataBinding.<FragmentDetailBinding>inflateInternal(inflater, R.layout.fragment_detail, null, false, component);
    }

    public static FragmentDetailBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static FragmentDetailBinding bind(@NonNull View view, @Nullable Object component) {
        // The cast is valid because the binding is resolved for the fragment_detail layout id.
        return (FragmentDetailBinding)bind(component, view, R.layout.fragment_detail);
    }
}
