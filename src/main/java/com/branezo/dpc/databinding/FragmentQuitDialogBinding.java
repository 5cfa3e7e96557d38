/*
 * Builds the fragment_quit_dialog binding, which exposes a cancel button, a quit button and a
 * password field. Every inflate overload reaches inflateInternal with this layout id, and bind
 * wraps a view already inflated from that layout. Overloads without a component argument use
 * DataBindingUtil's default component, and the deprecated overloads take the component as a plain
 * Object.
 */
package com.branezo.dpc.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.branezo.dpc.R;

/**
 * Binding for R.layout.fragment_quit_dialog. Each field is a view with an id in that layout and is non-null
 * once the binding has been built.
 */
public abstract class FragmentQuitDialogBinding extends ViewDataBinding {
    @NonNull
    public final Button btnCancel;
    @NonNull
    public final Button btnQuit;
    @NonNull
    public final EditText etPassword;

    /**
     * The parameter order is cancel, quit, password, and the subclass pulls these from slots 2, 3
     * and 1, so a reorder here must be matched there.
     */
    protected FragmentQuitDialogBinding(Object _bindingComponent, View _root, int _localFieldCount,
        Button btnCancel,
        Button btnQuit,
        EditText etPassword) {
        super(_bindingComponent, _root, _localFieldCount);
        this.btnCancel = btnCancel;
        this.btnQuit = btnQuit;
        this.etPassword = etPassword;
    }

    @NonNull
    public static FragmentQuitDialogBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot) {
        // The parent supplies the layout params, and the root joins the parent only if
        // attachToRoot is true.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static FragmentQuitDialogBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        return ViewDataBinding.<FragmentQuitDialogBinding>inflateInternal(inflater, R.layout.fragment_quit_dialog, root, attachToRoot, component);
    }

    @NonNull
    public static FragmentQuitDialogBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static FragmentQuitDialogBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable Object component) {
        // Inflates detached, with no parent layout params.
        return ViewDataBinding.<FragmentQuitDialogBinding>inflateInternal(inflater, R.layout.fragment_quit_dialog, null, false, component);
    }

    public static FragmentQuitDialogBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static FragmentQuitDialogBinding bind(@NonNull View view, @Nullable Object component) {
        // The layout id selects the binding type for the view, and the result is cast to this
        // class.
        return (FragmentQuitDialogBinding)bind(component, view, R.layout.fragment_quit_dialog);
    }
}
