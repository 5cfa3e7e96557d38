/*
 * Typed access to five views of fragment_home: an icon, two linear layouts, the rvSetting list and
 * a text line. Static factories either inflate that layout or bind a view already inflated from
 * it. Every route ends in ViewDataBinding's inflateInternal or bind with R.layout.fragment_home
 * fixed. The overloads without a component argument substitute DataBindingUtil's default.
 */
package com.branezo.mdm.databinding;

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

import com.branezo.mdm.R;

/**
 * Binding for R.layout.fragment_home. Each field is a view with an id in that layout and is non-null
 * once the binding has been built.
 */
public abstract class FragmentHomeBinding extends ViewDataBinding {
    @NonNull
    public final ImageView ivIcon;
    @NonNull
    public final LinearLayout llHeader;
    @NonNull
    public final LinearLayout llImport;
    @NonNull
    public final RecyclerView rvSetting;
    @NonNull
    public final TextView tvLine;

    /**
     * A subclass must pass the five views in this order, icon, header, import row, list, text,
     * since each argument lands in the field of the same position; _localFieldCount is the number
     * of observable fields tracked.
     */
    protected FragmentHomeBinding(Object _bindingComponent, View _root, int _localFieldCount,
        ImageView ivIcon, LinearLayout llHeader, LinearLayout llImport, RecyclerView rvSetting,
        TextView tvLine) {
        super(_bindingComponent, _root, _localFieldCount);
        this.ivIcon = ivIcon;
        this.llHeader = llHeader;
        this.llImport = llImport;
        this.rvSetting = rvSetting;
        this.tvLine = tvLine;
    }

    @NonNull
    public static FragmentHomeBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot) {
        // root is used for layout parameters, and the tree joins it only when attachToRoot is
        // true.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static FragmentHomeBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        return ViewDataBinding.<FragmentHomeBinding>inflateInternal(inflater, R.layout.fragment_home, root, attachToRoot, component);
    }

    @NonNull
    public static FragmentHomeBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent, so the root's layout_ attributes stay unapplied until the view
        // is added to a container.
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static FragmentHomeBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable Object component) {
        return ViewDataBinding.<FragmentHomeBinding>inflateInternal(inflater, R.layout.fragment_home, null, false, component);
    }

    public static FragmentHomeBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static FragmentHomeBinding bind(@NonNull View view, @Nullable Object component) {
        // The cast relies on the lookup being made for the fragment_home layout id.
        return (FragmentHomeBinding)bind(component, view, R.layout.fragment_home);
    }
}
