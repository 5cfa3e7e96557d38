/*
 * Binds the webview_fragment layout, exposing its web container, back button and loading bar as
 * final fields. Each inflate overload ends in inflateInternal with R.layout.webview_fragment. The
 * overloads without a component pass DataBindingUtil's default component, and bind attaches to an
 * already inflated view. The concrete subclass supplies the looked-up views to the protected
 * constructor.
 */
package com.branezo.toolkit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.branezo.toolkit.R;

public abstract class WebviewFragmentBinding extends ViewDataBinding {
    /**
     * These three views are fixed at construction and marked non-null, so callers can use them
     * without checks.
     */
    @NonNull
    public final FrameLayout flWebroot;
    @NonNull
    public final ImageView ivBack;
    @NonNull
    public final ProgressBar pbLoad;

    protected WebviewFragmentBinding(Object _bindingComponent, View _root, int _localFieldCount,
        FrameLayout flWebroot, ImageView ivBack, ProgressBar pbLoad) {
        // The superclass keeps the component, the root and the count of observed local fields.
        super(_bindingComponent, _root, _localFieldCount);
        this.flWebroot = flWebroot;
        this.ivBack = ivBack;
        this.pbLoad = pbLoad;
    }

    @NonNull
    public static WebviewFragmentBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot) {
        // Same as the four-argument variant, using the default binding component.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static WebviewFragmentBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        return ViewDataBinding.<WebviewFragmentBinding>inflateInternal(inflater, R.layout.webview_fragment, root, attachToRoot, component);
    }

    @NonNull
    public static WebviewFragmentBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static WebviewFragmentBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable Object component) {
        // No parent is given and attachToRoot is false, so the returned root view is not attached
        // anywhere; the caller must add it.
        return ViewDataBinding.<WebviewFragmentBinding>inflateInternal(inflater, R.layout.webview_fragment, null, false, component);
    }

    public static WebviewFragmentBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static WebviewFragmentBinding bind(@NonNull View view, @Nullable Object component) {
        // Obtains the binding for an existing view of this layout and casts it to this type.
        return (WebviewFragmentBinding)bind(component, view, R.layout.webview_fragment);
    }
}
