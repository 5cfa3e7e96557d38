/*
 * Typed access to the three views of activity_do, with static factories that either inflate that
 * layout or attach to a view already inflated from it. Every factory funnels into
 * ViewDataBinding's inflateInternal or bind with the layout id fixed. The overloads without a
 * component argument fill in DataBindingUtil's default component.
 */
package com.branezo.mdm.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.android.setupwizardlib.GlifLayout;

import com.branezo.mdm.R;

/**
 * Binding for R.layout.activity_do. Each field is a view with an id in that layout and is non-null
 * once the binding has been built.
 */
public abstract class ActivityDoBinding extends ViewDataBinding {
    @NonNull
    public final Button btnNormal;
    @NonNull
    public final Button btnSetDo;
    @NonNull
    public final GlifLayout setupWizardLayout;

    /**
     * Called by the concrete subclass with views already found in the layout; _localFieldCount is
     * the number of observable fields the binding tracks.
     */
    protected ActivityDoBinding(Object _bindingComponent, View _root, int _localFieldCount,
        Button btnNormal,
        Button btnSetDo,
        GlifLayout setupWizardLayout) {
        super(_bindingComponent, _root, _localFieldCount);
        this.btnNormal = btnNormal;
        this.btnSetDo = btnSetDo;
        this.setupWizardLayout = setupWizardLayout;
    }

    @NonNull
    public static ActivityDoBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot) {
        // The parent is used for layout parameters; only when attachToRoot is true are the new
        // views also added to root.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static ActivityDoBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        return ViewDataBinding.<ActivityDoBinding>inflateInternal(inflater, R.layout.activity_do, root, attachToRoot, component);
    }

    @NonNull
    public static ActivityDoBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent, the layout_ attributes on the root view are not turned into layout
        // parameters until the view is added somewhere.
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static ActivityDoBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable Object component) {
        return ViewDataBinding.<ActivityDoBinding>inflateInternal(inflater, R.layout.activity_do, null, false, component);
    }

    public static ActivityDoBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static ActivityDoBinding bind(@NonNull View view, @Nullable Object component) {
        // The cast relies on the lookup being made for the activity_do layout id.
        return (ActivityDoBinding)bind(component, view, R.layout.activity_do);
    }
}
