/*
 * Builds the fragment_single binding, which exposes two buttons, a progress bar and two texts.
 * Every inflate overload ends in inflateInternal with this layout id, and bind wraps a view
 * already inflated from that layout. Overloads without a component use DataBindingUtil's default
 * one. The fields are final, so the views a binding exposes never change after it is built.
 */
package com.branezo.dpc.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.branezo.dpc.R;

/**
 * Binding for R.layout.fragment_single. Each field is a view with an id in that layout and is non-null
 * once the binding has been built.
 */
public abstract class FragmentSingleBinding extends ViewDataBinding {
    @NonNull
    public final Button btnKIOSK;
    @NonNull
    public final Button btnNetworkSettings;
    @NonNull
    public final ProgressBar progressBar;
    @NonNull
    public final TextView tvMessage;
    @NonNull
    public final TextView tvRetry;

    /**
     * The parameter order is btnKIOSK, btnNetworkSettings, progressBar, tvMessage, tvRetry, and
     * the subclass reads these from slots 4, 5, 1, 2 and 3, so both sides must change together.
     */
    protected FragmentSingleBinding(Object _bindingComponent, View _root, int _localFieldCount,
        Button btnKIOSK,
        Button btnNetworkSettings,
        ProgressBar progressBar,
        TextView tvMessage,
        TextView tvRetry) {
        super(_bindingComponent, _root, _localFieldCount);
        this.btnKIOSK = btnKIOSK;
        this.btnNetworkSettings = btnNetworkSettings;
        this.progressBar = progressBar;
        this.tvMessage = tvMessage;
        this.tvRetry = tvRetry;
    }

    @NonNull
    public static FragmentSingleBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot) {
        // The parent supplies the layout params, and attachToRoot decides whether the root is
        // added to it.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static FragmentSingleBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        return ViewDataBinding.<FragmentSingleBinding>inflateInternal(inflater, R.layout.fragment_single, root, attachToRoot, component);
    }

    @NonNull
    public static FragmentSingleBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates detached and without a parent, so the caller attaches the root.
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static FragmentSingleBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable Object component) {
        return ViewDataBinding.<FragmentSingleBinding>inflateInternal(inflater, R.layout.fragment_single, null, false, component);
    }

    public static FragmentSingleBinding bind(@NonNull View view) {
        // Uses the default component, as the short inflate forms do.
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static FragmentSingleBinding bind(@NonNull View view, @Nullable Object component) {
        // The layout id selects the binding type, and the result is cast to this class.
        return (FragmentSingleBinding)bind(component, view, R.layout.fragment_single);
    }
}
