package com.branezo.dpc.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.branezo.dpc.R;

/**
 * Binding for R.layout.fragment_apps. Each field is a view with an id in that layout and is non-null
 * once the binding has been built.
 */
public abstract class FragmentAppsBinding extends ViewDataBinding {
    @NonNull
    public final RecyclerView cvApps;
    @NonNull
    public final ImageView imgBattery;
    @NonNull
    public final ImageView imgWifi;
    @NonNull
    public final Toolbar toolbarApps;

    protected FragmentAppsBinding(Object _bindingComponent, View _root, int _localFieldCount,
        RecyclerView cvApps,
        ImageView imgBattery,
        ImageView imgWifi,
        Toolbar toolbarApps) {
        super(_bindingComponent, _root, _localFieldCount);
        this.cvApps = cvApps;
        this.imgBattery = imgBattery;
        this.imgWifi = imgWifi;
        this.toolbarApps = toolbarApps;
    }

    @NonNull
    public static FragmentAppsBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static FragmentAppsBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        return ViewDataBinding.<FragmentAppsBinding>inflateInternal(inflater, R.layout.fragment_apps, root, attachToRoot, component);
    }

    @NonNull
    public static FragmentAppsBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static FragmentAppsBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable Object component) {
        return ViewDataBinding.<FragmentAppsBinding>inflateInternal(inflater, R.layout.fragment_apps, null, false, component);
    }

    public static FragmentAppsBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static FragmentAppsBinding bind(@NonNull View view, @Nullable Object component) {
        return (FragmentAppsBinding)bind(component, view, R.layout.fragment_apps);
    }
}
