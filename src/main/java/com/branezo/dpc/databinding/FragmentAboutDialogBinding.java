package com.branezo.dpc.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.branezo.dpc.R;

/**
 * Binding for R.layout.fragment_about_dialog: the confirm button plus five String variables, each
 * shown in its own text view.
 */
public abstract class FragmentAboutDialogBinding extends ViewDataBinding {
    @NonNull
    public final Button btnConfirm;

    @Bindable
    protected String mModel;

    @Bindable
    protected String mAversion;

    @Bindable
    protected String mBuildNumber;

    @Bindable
    protected String mMVersion;

    @Bindable
    protected String mDeviceId;

    protected FragmentAboutDialogBinding(Object _bindingComponent, View _root, int _localFieldCount,
        Button btnConfirm) {
        super(_bindingComponent, _root, _localFieldCount);
        this.btnConfirm = btnConfirm;
    }

    public abstract void setModel(@Nullable String model);

    @Nullable
    public String getModel() {
        return mModel;
    }

    public abstract void setAversion(@Nullable String aversion);

    @Nullable
    public String getAversion() {
        return mAversion;
    }

    public abstract void setBuildNumber(@Nullable String buildNumber);

    @Nullable
    public String getBuildNumber() {
        return mBuildNumber;
    }

    public abstract void setMVersion(@Nullable String mVersion);

    @Nullable
    public String getMVersion() {
        return mMVersion;
    }

    public abstract void setDeviceId(@Nullable String deviceId);

    @Nullable
    public String getDeviceId() {
        return mDeviceId;
    }

    @NonNull
    public static FragmentAboutDialogBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static FragmentAboutDialogBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        return ViewDataBinding.<FragmentAboutDialogBinding>inflateInternal(inflater, R.layout.fragment_about_dialog, root, attachToRoot, component);
    }

    @NonNull
    public static FragmentAboutDialogBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static FragmentAboutDialogBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable Object component) {
        return ViewDataBinding.<FragmentAboutDialogBinding>inflateInternal(inflater, R.layout.fragment_about_dialog, null, false, component);
    }

    public static FragmentAboutDialogBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static FragmentAboutDialogBinding bind(@NonNull View view, @Nullable Object component) {
        return (FragmentAboutDialogBinding)bind(component, view, R.layout.fragment_about_dialog);
    }
}
