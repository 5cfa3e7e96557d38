/*
 * Typed binding for the activity_settings layout, exposing its FrameLayout. The inflate overloads
 * without a component use DataBindingUtil's default component, and all of them go to
 * inflateInternal with this layout's id. bind takes a view that is already inflated and goes
 * through the mapper, which checks the view's layout tag. ActivitySettingsBindingImpl is the
 * concrete class that fills in frameMain.
 */
package com.branezo.settings.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.branezo.settings.R;

/**
 * Binding for R.layout.activity_settings. Each field is a view with an id in that layout and is non-null
 * once the binding has been built.
 */
public abstract class ActivitySettingsBinding extends ViewDataBinding {
    @NonNull
    public final FrameLayout frameMain;

    /**
     * _localFieldCount is the number of observed fields, which the subclass passes as 0; frameMain
     * must be the view with id frame_main.
     */
    protected ActivitySettingsBinding(Object _bindingComponent, View _root, int _localFieldCount,
        FrameLayout frameMain) {
        super(_bindingComponent, _root, _localFieldCount);
        this.frameMain = frameMain;
    }

    @NonNull
    public static ActivitySettingsBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot) {
        // With attachToRoot true the inflated view is added to root; with false, root only
        // supplies its layout parameters.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static ActivitySettingsBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        return ViewDataBinding.<ActivitySettingsBinding>inflateInternal(inflater, R.layout.activity_settings, root, attachToRoot, component);
    }

    @NonNull
    public static ActivitySettingsBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static ActivitySettingsBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable Object component) {
        // Inflates with no parent and without attaching, so the caller adds the root view itself.
        return ViewDataBinding.<ActivitySettingsBinding>inflateInternal(inflater, R.layout.activity_settings, null, false, component);
    }

    public static ActivitySettingsBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static ActivitySettingsBinding bind(@NonNull View view, @Nullable Object component) {
        // The cast relies on the mapper for R.layout.activity_settings; a view from another layout
        // variant fails on the mapper's tag check instead.
        return (ActivitySettingsBinding)bind(component, view, R.layout.activity_settings);
    }
}
