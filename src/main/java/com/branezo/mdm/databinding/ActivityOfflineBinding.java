/*
 * Typed access to activity_offline, which exposes only its GlifLayout root. The static factories
 * either inflate that layout or bind a view already inflated from it. Each one ends in
 * ViewDataBinding's inflateInternal or bind with R.layout.activity_offline fixed, and the
 * overloads without a component pass DataBindingUtil's default.
 */
package com.branezo.mdm.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.android.setupwizardlib.GlifLayout;

import com.branezo.mdm.R;

/**
 * Binding for R.layout.activity_offline. Each field is a view with an id in that layout and is non-null
 * once the binding has been built.
 */
public abstract class ActivityOfflineBinding extends ViewDataBinding {
    @NonNull
    public final GlifLayout setupWizardLayout;

    /**
     * The subclass supplies the GlifLayout it found; _localFieldCount is the number of observable
     * fields tracked.
     */
    protected ActivityOfflineBinding(Object _bindingComponent, View _root, int _localFieldCount,
        GlifLayout setupWizardLayout) {
        super(_bindingComponent, _root, _localFieldCount);
        this.setupWizardLayout = setupWizardLayout;
    }

    @NonNull
    public static ActivityOfflineBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot) {
        // root provides layout parameters, and the tree is added to it only when attachToRoot is
        // true.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static ActivityOfflineBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        return ViewDataBinding.<ActivityOfflineBinding>inflateInternal(inflater, R.layout.activity_offline, root, attachToRoot, component);
    }

    @NonNull
    public static ActivityOfflineBinding inflate(@NonNull LayoutInflater inflater) {
        // No parent is given, so the root's layout_ attributes are not applied until it joins a
        // container.
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static ActivityOfflineBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable Object component) {
        return ViewDataBinding.<ActivityOfflineBinding>inflateInternal(inflater, R.layout.activity_offline, null, false, component);
    }

    public static ActivityOfflineBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static ActivityOfflineBinding bind(@NonNull View view, @Nullable Object component) {
        // The cast holds because the lookup is for the activity_offline layout id.
        return (ActivityOfflineBinding)bind(component, view, R.layout.activity_offline);
    }
}
