/*
 * Typed access to the explanation text, the Lottie animation view and the GlifLayout root of
 * activity_finalize. Static factories either inflate that layout or wrap a view already inflated
 * from it. Every route ends in ViewDataBinding's inflateInternal or bind with
 * R.layout.activity_finalize fixed, and the shorter overloads supply DataBindingUtil's default
 * component.
 */
package com.branezo.mdm.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.airbnb.lottie.LottieAnimationView;
import com.android.setupwizardlib.GlifLayout;

import com.branezo.mdm.R;

/**
 * Binding for R.layout.activity_finalize. Each field is a view with an id in that layout and is non-null
 * once the binding has been built.
 */
public abstract class ActivityFinalizeBinding extends ViewDataBinding {
    @NonNull
    public final TextView explanation;
    @NonNull
    public final LottieAnimationView lottieAnimationView;
    @NonNull
    public final GlifLayout setupWizardLayout;

    /**
     * The subclass passes in the views it located, in the order explanation, animation, root;
     * _localFieldCount is the number of observable fields being tracked.
     */
    protected ActivityFinalizeBinding(Object _bindingComponent, View _root, int _localFieldCount,
        TextView explanation,
        LottieAnimationView lottieAnimationView,
        GlifLayout setupWizardLayout) {
        super(_bindingComponent, _root, _localFieldCount);
        this.explanation = explanation;
        this.lottieAnimationView = lottieAnimationView;
        this.setupWizardLayout = setupWizardLayout;
    }

    @NonNull
    public static ActivityFinalizeBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot) {
        // root supplies layout parameters; with attachToRoot true the inflated tree is also added
        // to it.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static ActivityFinalizeBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        return ViewDataBinding.<ActivityFinalizeBinding>inflateInternal(inflater, R.layout.activity_finalize, root, attachToRoot, component);
    }

    @NonNull
    public static ActivityFinalizeBinding inflate(@NonNull LayoutInflater inflater) {
        // Passes a null parent and false, so the root's layout_ attributes wait until the view is
        // placed in a container.
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static ActivityFinalizeBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable Object component) {
        return ViewDataBinding.<ActivityFinalizeBinding>inflateInternal(inflater, R.layout.activity_finalize, null, false, component);
    }

    public static ActivityFinalizeBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static ActivityFinalizeBinding bind(@NonNull View view, @Nullable Object component) {
        // The cast holds because the lookup is made for the activity_finalize layout id.
        return (ActivityFinalizeBinding)bind(component, view, R.layout.activity_finalize);
    }
}
