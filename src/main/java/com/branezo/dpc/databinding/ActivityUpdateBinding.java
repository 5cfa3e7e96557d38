package com.branezo.dpc.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.branezo.dpc.R;

/**
 * Binding for R.layout.activity_update. Each field is a view with an id in that layout and is non-null
 * once the binding has been built.
 */
public abstract class ActivityUpdateBinding extends ViewDataBinding {
    @NonNull
    public final Button btnCancel;
    @NonNull
    public final Button btnOK;
    @NonNull
    public final TextView tvMessage;

    protected ActivityUpdateBinding(Object _bindingComponent, View _root, int _localFieldCount,
        Button btnCancel,
        Button btnOK,
        TextView tvMessage) {
        super(_bindingComponent, _root, _localFieldCount);
        this.btnCancel = btnCancel;
        this.btnOK = btnOK;
        this.tvMessage = tvMessage;
    }

    @NonNull
    public static ActivityUpdateBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static ActivityUpdateBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        return ViewDataBinding.<ActivityUpdateBinding>inflateInternal(inflater, R.layout.activity_update, root, attachToRoot, component);
    }

    @NonNull
    public static ActivityUpdateBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static ActivityUpdateBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable Object component) {
        return ViewDataBinding.<ActivityUpdateBinding>inflateInternal(inflater, R.layout.activity_update, null, false, component);
    }

    public static ActivityUpdateBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static ActivityUpdateBinding bind(@NonNull View view, @Nullable Object component) {
        return (ActivityUpdateBinding)bind(component, view, R.layout.activity_update);
    }
}
